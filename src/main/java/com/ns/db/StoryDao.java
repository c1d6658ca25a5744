/*
 * Maps StoryVo objects to and from rows of tbl_iss_story and supports lookups by id or image URL,
 * filtered reads, inserts and deletes. Reads go through cursorToStory and writes through
 * toContentValues, and both use the same six columns with id included, so a stored id reads back
 * unchanged. Each public method takes the shared database from DatabaseManager when it runs.
 */
package com.ns.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ns.database.DatabaseManager;
import com.ns.data.database.QueryBuilder;
import com.ns.whasappstatus.uimodel.StoryVo;

import java.util.ArrayList;

/**
 * Data access object for iss_story table
 */
public final class StoryDao {

    /**
     * Reads all six columns by name, so the cursor passed in must contain each of them.
     */
    private final StoryVo cursorToStory(Cursor cursor) {
        StoryVo storyVo = new StoryVo();

        String id = cursor.getString(cursor.getColumnIndex("id"));
        storyVo.setId(id);
        String userName = cursor.getString(cursor.getColumnIndex("user_name"));
        storyVo.setUserName(userName);
        String profilePicUrl = cursor.getString(cursor.getColumnIndex("profile_pic_url"));
        storyVo.setProfilePicUrl(profilePicUrl);
        storyVo.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
        String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        storyVo.setImageUrl(imageUrl);
        String videoUrl = cursor.getString(cursor.getColumnIndex("video_url"));
        storyVo.setVideoUrl(videoUrl);

        return storyVo;
    }

    /**
     * Writes the id supplied by the caller along with the other five fields.
     */
    private final ContentValues toContentValues(StoryVo storyVo) {
        ContentValues values = new ContentValues();

        values.put("id", storyVo.getId());
        values.put("user_name", storyVo.getUserName());
        values.put("profile_pic_url", storyVo.getProfilePicUrl());
        values.put("media_type", storyVo.getMediaType());
        values.put("image_url", storyVo.getImageUrl());
        values.put("video_url", storyVo.getVideoUrl());

        return values;
    }

    /**
     * A null URL returns false with no query. The count query has no try block, so a database
     * error goes to the caller.
     */
    public final boolean hasImageUrl(String imageUrl){
        if (imageUrl == null) {
            return false;
        }
        return DatabaseUtils.queryNumEntries(DatabaseManager.Companion.getDatabase(),
                "tbl_iss_story", "image_url=?" , new String[]{imageUrl}) > 0;
    }

    /**
     * Builds its query the same way as the other read methods but returns rows in reverse cursor
     * order. For example, with orderBy "id ASC" and ids a, b, c, the list comes back as c, b, a.
     * On an empty result moveToLast returns false, which gives an empty list. On an exception the
     * error is printed and the rows read so far are returned.
     */
    public final ArrayList<StoryVo> getStories(String[] columns, String[] where, String[] whereArgs, String groupBy, String having, String orderBy) {
        ArrayList<StoryVo> list = new ArrayList<StoryVo>();

        try {
            Cursor cursor = null;
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();

            if (db != null) {
                QueryBuilder helper = DatabaseManager.Companion.getHelper();
                cursor = db.query("tbl_iss_story", columns, helper != null ? helper.buildWhereClause(where, "AND") : null, whereArgs, groupBy, having, orderBy);
            }
            if (cursor != null) {

                // rows are read from the last one back to the first
                if( cursor.moveToLast() ) {

                    list.add(cursorToStory(cursor));

                    while(cursor.moveToPrevious()) {
                        list.add(cursorToStory(cursor));
                    }
                }
                cursor.close();
            }
        } catch(Throwable tr) {
            tr.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the number of rows removed, or 0 when deletion throws or no database is open.
     */
    public final int deleteByImageUrl(String imageUrl) {

        Integer result = 0;

        try {
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if( db != null) {
                result = db.delete("tbl_iss_story", "image_url=?", new String[]{imageUrl});
            } else {
                result = null;
            }
        } catch( Throwable tr) {
            tr.printStackTrace();
        }
        // Turns the null left by a missing database into 0, so this delete method never returns
        // null.
        return result != null ? result : 0;
    }

    /**
     * Returns the row id, -1 when the insert reports an error or throws, or null when no database
     * is open.
     */
    public final Long insert(StoryVo storyVo) {

        Long result = -1l;

        try {
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if (db != null) {
                result = db.insert("tbl_iss_story", null, toContentValues(storyVo));
            } else {
                result = null;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return result;
    }

    /**
     * True when any story row has this id. A null id returns false without a query.
     */
    public final boolean hasId(String id){
        if (id == null) {
            return false;
        }
        return DatabaseUtils.queryNumEntries(DatabaseManager.Companion.getDatabase(),
                "tbl_iss_story", "id=?" , new String[]{id}) > 0;
    }
}
