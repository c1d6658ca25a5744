/*
 * Holds one process-wide Database and its writable connection in static fields, shared through the
 * instance singleton. init must run before getHelper or getDatabase return anything non-null. It
 * is synchronized so concurrent first calls create the helper once.
 */
package com.ns.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseManager {
    public static final DatabaseManager instance = new DatabaseManager();
    public static final DatabaseManager Companion = instance;
    private static SQLiteDatabase database;
    private static Database helper;

    private DatabaseManager() {
    }

    public final Database getHelper() {
        return helper;
    }

    public final SQLiteDatabase getDatabase() {
        return database;
    }

    public final synchronized void init(Context p_context) {
        try {
            if (helper == null) {

                helper = new Database(p_context);

                database = helper.getDatabase();

            }

            // Retries opening when an earlier attempt left the connection null, for example when
            // the first open failed.
            if (database == null) {
                database = helper.getDatabase();

            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
}
