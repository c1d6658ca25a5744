/*
 * Maps a user profile, held in the User inner object of UserInfoResponse, to and from rows of
 * tbl_iss_user_info, and returns the stored cookie. Reads build a fresh UserInfoResponse with a
 * new User and fill it from the cursor. Writes take the same five fields back out of the User.
 * Each public method gets the shared database from DatabaseManager when it runs, and getCookie
 * queries the table directly instead of going through getUserInfos.
 */
package com.ns.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ns.database.DatabaseManager;
import com.ns.data.database.QueryBuilder;
import com.ns.whasappstatus.uimodel.UserInfoResponse;

import java.util.ArrayList;

/**
 * Data access object for user_info table
 */
public final class UserInfoDao {

    private UserInfoResponse cursorToUserInfo(Cursor cursor) {
        UserInfoResponse userInfoResponse = new UserInfoResponse();

        // User is an inner class, so it is created through this response instance. Because the
        // user is always set here, each null check below passes.
        userInfoResponse.setUser(userInfoResponse.new User());

        UserInfoResponse.User user =  userInfoResponse.getUser();
        if(user != null) {
            // Only a stored 1 becomes true; 0 or any other number reads as false.
            user.setHasAnonymousProfilePicture(cursor.getInt(cursor.getColumnIndex("has_anonymous_profile_picture")) == 1);
        }
        if( user != null) {
            user.setPk(cursor.getString(cursor.getColumnIndex("pk")));
        }
        if(user != null) {
            user.setProfilePicUrl(cursor.getString(cursor.getColumnIndex("profile_pic_url")));
        }

        if( user != null) {
            user.setUsername(cursor.getString(cursor.getColumnIndex("user_name")));
        }
        if(user != null) {
            user.setCookie(cursor.getString(cursor.getColumnIndex("cookie")));
        }
        return userInfoResponse;
    }

    /**
     * A response with no User still produces a row in which all five values are null.
     */
    private final ContentValues toContentValues(UserInfoResponse userInfoResponse) {
        ContentValues values = new ContentValues();
        UserInfoResponse.User user = userInfoResponse.getUser();

        values.put("has_anonymous_profile_picture", user != null ? user.getHasAnonymousProfilePicture() : null);
        values.put("pk", user != null ? user.getPk() : null);
        values.put("profile_pic_url", user != null ? user.getProfilePicUrl() : null);
        values.put("user_name", user != null ? user.getUsername() : null);
        values.put("cookie", user != null? user.getCookie() : null);

        return values;
    }

    /**
     * A null pk returns false without a query. Otherwise the result is true when at least one row
     * has this pk. The query is outside any try block, so its errors reach the caller.
     */
    public final Boolean hasPk( String pk ) {
       if( pk == null ){
           return false;
       }
        return 0 < DatabaseUtils.queryNumEntries(DatabaseManager.Companion.getDatabase(),
                "tbl_iss_user_info",
                "pk=?",
                new String[]{pk});
    }

    /**
     * Returns one UserInfoResponse per matching row, in cursor order. The list is empty when there
     * is no database, no match or an exception before the first row. Without a helper the
     * selection is null, so all rows come back.
     */
    public final ArrayList<UserInfoResponse> getUserInfos(String[] columns, String[] where, String[] whereArgs, String groupBy, String having, String orderBy) {
        ArrayList<UserInfoResponse> list = new ArrayList<UserInfoResponse>();

        try {
            Cursor cursor = null;
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if ( db != null) {
                QueryBuilder helper = DatabaseManager.Companion.getHelper();
                cursor = db.query("tbl_iss_user_info" ,
                        columns,
                        helper != null ? helper.buildWhereClause(where, "AND") : null, whereArgs, groupBy, having, orderBy);
            }
            if (cursor != null ) {
                while (cursor.moveToNext()) {
                    list.add(cursorToUserInfo(cursor));
                }
                cursor.close();
            }
        } catch(Throwable tr) {
            tr.printStackTrace();
        }

        return list;
    }

    /**
     * Does not check hasPk first. Returns the row id, -1 when the insert reports an error or
     * throws, or null when no database is open.
     */
    public final Long insert(UserInfoResponse userInfoResponse) {
        Long result = -1l;
        try {
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if (db != null) {
                result = db.insert("tbl_iss_user_info", null, toContentValues(userInfoResponse));
            } else {
                result = null;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the cookie from the first row of an unordered query, or an empty string when there
     * is no database or the table has no rows. Nothing here is wrapped in a try block, so query
     * errors reach the caller.
     */
    public final String getCookie() {
        String result = "";

        SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
        Cursor cursor = null;

        if( db != null) {
            cursor = db.rawQuery("SELECT cookie FROM tbl_iss_user_info", null);
        }
        if( cursor != null && cursor.moveToNext() ) {
            result = cursor.getString(cursor.getColumnIndex("cookie"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Removes every row with this pk and returns how many were removed. Returns 0 if the delete
     * throws and null when no database is open.
     */
    public final Integer deleteByPk(String pk) {

        Integer result = 0;

        try {
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if (db != null) {
                result = db.delete("tbl_iss_user_info", "pk=?", new String[]{pk});
            } else {
                result = null;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return result;
    }
}
