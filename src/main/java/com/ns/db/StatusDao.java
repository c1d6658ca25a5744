/*
 * Stores the name a user gave a status file against the file's original name in tbl_wa_status, and
 * looks that name up, updates it, checks for it and deletes it. Each method gets the shared
 * database from DatabaseManager when it is called. insert and update share toContentValues, so
 * both of them write both name columns every time.
 */
package com.ns.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ns.database.DatabaseManager;
import com.ns.data.database.QueryBuilder;
import com.ns.whasappstatus.uimodel.StatusDbModel;

public final class StatusDao {

    /**
     * Only the two name columns are written, so on update a null name in the model replaces the
     * stored name with null.
     */
    private final ContentValues toContentValues(StatusDbModel statusDbModel) {
        ContentValues values = new ContentValues();

        values.put("original_file_name", statusDbModel.getOriginalFileName());
        values.put("user_given_file_name", statusDbModel.getUserGivenFileName());

        return values;
    }

    /**
     * Returns the new row id, -1 when the insert reports an error or throws, or null when no
     * database is open. It does not call hasOriginalFileName first.
     */
    public final Long insert(StatusDbModel statusDbModel){

        Long result = -1l;

        try{
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if (db != null) {
                result = db.insert("tbl_wa_status", null, toContentValues(statusDbModel));
            } else {
                result = null;
            }
        } catch ( Throwable tr) {
            tr.printStackTrace();
        }
        return result;
    }


    /**
     * Takes user_given_file_name from the first matching row only, and returns null when there is
     * no database or no match. There is no try block here, so query errors reach the caller.
     */
    public final String getUserGivenFileName(String originalFileName) {

        String result = null;
        String selectQuery ="SELECT * FROM tbl_wa_status WHERE original_file_name = ?";
        SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
        Cursor cursor = null;
        if( db != null) {
            cursor = db.rawQuery(selectQuery, new String[]{originalFileName});
        }

        if( cursor != null && cursor.moveToNext() ) {
            result = cursor.getString(cursor.getColumnIndex("user_given_file_name"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return result;
    }


    /**
     * Writes both name columns to every row that matches the conditions, which the helper joins
     * with AND. With no helper the where clause is null and every row is updated. Returns the
     * count of updated rows, 0 if the update throws, or null if no database is open.
     */
    public final Integer update(StatusDbModel statusDbModel, String[] where, String[] whereArgs) {
        Integer result = 0;

        try {
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if (db != null) {
                ContentValues values = toContentValues(statusDbModel);
                QueryBuilder helper = DatabaseManager.Companion.getHelper();
                result = db.update("tbl_wa_status",
                        values,
                        helper != null ? helper.buildWhereClause(where, "AND") : null,
                        whereArgs);
            } else {
                result = null;
            }
        } catch ( Throwable tr) {
            tr.printStackTrace();
        }
        return result;
    }

    /**
     * A null name returns false before any query is run. Otherwise the result is true when at
     * least one row holds that original name.
     */
    public final Boolean hasOriginalFileName(String originalFileName) {
        if(originalFileName == null) {
            return false;
        }
        return 0 < DatabaseUtils.queryNumEntries(DatabaseManager.Companion.getDatabase(),
                "tbl_wa_status", "original_file_name=?",
                new String[]{originalFileName});
    }

    /**
     * Removes every row with this original name and returns the count, 0 on a thrown error, or
     * null when no database is open.
     */
    public final Integer deleteByOriginalFileName(String originalFileName) {

        Integer result = 0;

        try {
            SQLiteDatabase db = DatabaseManager.Companion.getDatabase();
            if (db != null) {
                result = db.delete("tbl_wa_status",
                        "original_file_name=?",
                        new String[]{originalFileName});
            } else {
                result = null;
            }
        }catch (Throwable tr ) {
            tr.printStackTrace();
        }
        return result;
    }
}
