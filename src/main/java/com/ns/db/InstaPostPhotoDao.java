/*
 * Maps InstaPostPhoto objects to and from rows of tbl_insta_post, and runs existence checks,
 * filtered reads, inserts and deletes on that table. Each public method fetches the shared
 * database from DatabaseManager when it runs and does not keep it. Writes go through
 * toContentValues and reads go through cursorToPhoto, so the two must name the same columns.
 * Errors inside the try blocks are printed and swallowed, so the caller learns what happened only
 * from the return value: an empty list, -1, 0 or null.
 */
package com.ns.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ns.database.DatabaseManager;
import com.ns.data.database.QueryBuilder;
import com.ns.whasappstatus.uimodel.InstaPostPhoto;

import java.util.ArrayList;

/**
 * Data access object for insta post  table
 */
public final class InstaPostPhotoDao  {

    /**
     * Reads every column by name, so the cursor passed in must contain each column listed here.
     */
    private final InstaPostPhoto cursorToPhoto(Cursor cursor) {
        InstaPostPhoto instaPostPhoto = new InstaPostPhoto();

        instaPostPhoto.setId(cursor.getInt(cursor.getColumnIndex("id")));
        instaPostPhoto.setPostType(cursor.getInt(cursor.getColumnIndex("post_type")));
        String albumId = cursor.getString(cursor.getColumnIndex("albumId"));
        instaPostPhoto.setAlbumId(albumId);
        String authorName = cursor.getString(cursor.getColumnIndex("authorName"));
        instaPostPhoto.setAuthorName(authorName);
        instaPostPhoto.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
        String photoId = cursor.getString(cursor.getColumnIndex("photoId"));
        instaPostPhoto.setPhotoId(photoId);
        // Posts are not stored in the table, so every photo read back has its posts set to null.
        instaPostPhoto.setPosts(null);
        String profilePhoto = cursor.getString(cursor.getColumnIndex("profilePhoto"));
        instaPostPhoto.setProfilePhoto(profilePhoto);
        String type = cursor.getString(cursor.getColumnIndex("type"));
        instaPostPhoto.setType(type);
        String url = cursor.getString(cursor.getColumnIndex("url"));
        instaPostPhoto.setUrl(url);
        String videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
        instaPostPhoto.setVideoUrl(videoUrl);

        return instaPostPhoto;
    }

    /**
     * Leaves out id and posts, so any id set on the object is never written on insert.
     */
    private final ContentValues toContentValues(InstaPostPhoto instaPostPhoto) {
        ContentValues values = new ContentValues();

        values.put("post_type", instaPostPhoto.getPostType());
        values.put("albumId", instaPostPhoto.getAlbumId());
        values.put("authorName", instaPostPhoto.getAuthorName());
        values.put("caption", instaPostPhoto.getCaption());
        values.put("photoId", instaPostPhoto.getPhotoId());
        values.put("profilePhoto", instaPostPhoto.getProfilePhoto());
        values.put("type", instaPostPhoto.getType());
        values.put("url", instaPostPhoto.getUrl());
        values.put("videoUrl", instaPostPhoto.getVideoUrl());

        return values;
    }

    /**
     * A null photoId returns false without touching the database. The count query sits outside any
     * try block, so its exceptions reach the caller, unlike the other public methods here.
     */
    public final boolean hasPhotoId(String photoId){
        if (photoId == null) {
            return false;
        }
        return DatabaseUtils.queryNumEntries(DatabaseManager.Companion.getDatabase(), "tbl_insta_post", "photoId=?", new String[]{photoId}) > 0;
    }
    
    /**
     * Returns matching rows in cursor order. The list is empty when there is no database, no match
     * or an exception at the start; after an exception part way through, it holds only the rows
     * read before it. When DatabaseManager has no helper, the selection is null, so the query has
     * no filter and returns every row.
     */
    public final ArrayList<InstaPostPhoto> getPhotos(String[] columns, String[] where, String[] whereArgs, String groupBy, String having, String orderBy) {

        ArrayList<InstaPostPhoto> list = new ArrayList<InstaPostPhoto>();

        try {
            Cursor cursor = null;
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();

            if (db != null) {
                QueryBuilder helper = DatabaseManager.Companion.getHelper();
                cursor = db.query("tbl_insta_post", columns, helper != null ? helper.buildWhereClause(where, "AND") : null, whereArgs, groupBy, having, orderBy);
            }
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    list.add(cursorToPhoto(cursor));
                }
                cursor.close();
            }
        } catch(Throwable tr) {
            tr.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, -1 when the insert reports an error or
     * throws, and null when no database is open.
     */
    public final Long insert(InstaPostPhoto instaPostPhoto) {

        Long result = -1l;

        try {
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if (db != null) {
                result = db.insert("tbl_insta_post", null, toContentValues(instaPostPhoto));
            } else {
                result = null;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return result;
    }

    /**
     * Removes every row with this photoId and returns how many were removed. Returns 0 when the
     * delete throws and null when no database is open.
     */
    public final Integer deleteByPhotoId(String photoId) {

        Integer result = 0;

        try {
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if( db != null) {
                result = db.delete("tbl_insta_post", "photoId=?", new String[]{photoId});
            } else {
                result = null;
            }
        } catch( Throwable tr) {
            tr.printStackTrace();
        }
        return result;
    }
}
