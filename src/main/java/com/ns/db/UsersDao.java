/*
 * Maps UsersVo objects to and from rows of tbl_iss_users. Supports reads in reverse order,
 * existence checks by id, inserts, updates and deletes by pk. cursorToUser and toContentValues
 * share the same six columns, so every field that is written reads back. Each public method gets
 * the shared database from DatabaseManager when called. A row's existence is checked by id, while
 * rows are deleted by pk.
 */
package com.ns.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ns.database.DatabaseManager;
import com.ns.data.database.QueryBuilder;
import com.ns.whasappstatus.uimodel.UsersVo;

import java.util.ArrayList;

/**
 * Data access object for user table
 */
public final class UsersDao {

    /**
     * Reads all six columns by name, so the cursor must contain each of them.
     */
    private final UsersVo cursorToUser(Cursor cursor) {
        UsersVo usersVo = new UsersVo();

        String id = cursor.getString(cursor.getColumnIndex("id"));
        usersVo.setId(id);
        String pk = cursor.getString(cursor.getColumnIndex("pk"));
        usersVo.setPk(pk);
        usersVo.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
        usersVo.setProfilePicId(cursor.getString(cursor.getColumnIndex("profile_pic_id")));
        String profilePicUrl = cursor.getString(cursor.getColumnIndex("profile_pic_url"));
        usersVo.setProfilePicUrl(profilePicUrl);
        usersVo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));

        return usersVo;
    }

    /**
     * Writes id and pk as well, so an update also sets the key columns of every matched row to the
     * model's values.
     */
    private final ContentValues toContentValues(UsersVo usersVo) {
        ContentValues values = new ContentValues();

        values.put("id", usersVo.getId());
        values.put("pk", usersVo.getPk());
        values.put("full_name", usersVo.getFullName());
        values.put("profile_pic_id", usersVo.getProfilePicId());
        values.put("profile_pic_url", usersVo.getProfilePicUrl());
        values.put("user_name", usersVo.getUserName());

        return values;
    }

    /**
     * Returns matching rows from last to first. For example, with orderBy "full_name ASC" over the
     * names Ann, Bob and Cy, the list is Cy, Bob, Ann. No database, no rows or an exception before
     * the first read gives an empty list. An exception part way through leaves the rows read
     * before it.
     */
    public final ArrayList<UsersVo> getUsers(String[] columns, String[] where, String[] whereArgs, String groupBy, String having, String orderBy) {
        ArrayList<UsersVo> list = new ArrayList<UsersVo>();

        try {
            Cursor cursor = null;
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();

            if (db != null) {
                QueryBuilder helper = DatabaseManager.Companion.getHelper();
                cursor = db.query("tbl_iss_users", columns, helper != null ? helper.buildWhereClause(where, "AND") : null, whereArgs, groupBy, having, orderBy);
            }
            if (cursor != null) {

                // rows are read from the last one back to the first
                if( cursor.moveToLast() ) {

                    list.add(cursorToUser(cursor));

                    while(cursor.moveToPrevious()) {
                        list.add(cursorToUser(cursor));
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
     * A null id returns false with no query. Any count above zero means the id is already stored.
     */
    public final boolean hasId(String id){
        if (id == null) {
            return false;
        }
        return DatabaseUtils.queryNumEntries(DatabaseManager.Companion.getDatabase(),
                "tbl_iss_users", "id=?" , new String[]{id}) > 0;
    }

    /**
     * Returns the new row id, -1 when the insert reports an error or throws, or null when no
     * database is open.
     */
    public final Long insert(UsersVo usersVo) {
        Long result = -1l;
        try {
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if (db != null) {
                result = db.insert("tbl_iss_users", null, toContentValues(usersVo));
            } else {
                result = null;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return result;
    }

    /**
     * Writes all six columns, nulls included, to rows that match the AND clause the helper builds,
     * or to every row when there is no helper. Returns the number of rows changed, 0 if the update
     * throws, or null when no database is open.
     */
    public final Integer update(UsersVo usersVo, String[] where, String[] whereArgs) {
        Integer result = 0;
        try {
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if (db != null) {
                ContentValues values = toContentValues(usersVo);
                QueryBuilder helper = DatabaseManager.Companion.getHelper();
                result = db.update("tbl_iss_users",
                        values,
                        helper != null ? helper.buildWhereClause(where, "AND") : null,
                        whereArgs);
            } else {
                result = null;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes every row with this pk and returns the count. Returns 0 if the delete throws and
     * null when no database is open.
     */
    public final Integer deleteByPk(String pk) {

        Integer result = 0;
        try {
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if (db != null) {
                result = db.delete("tbl_iss_users", "pk=?", new String[]{pk});
            } else {
                result = null;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return result;
    }
}
