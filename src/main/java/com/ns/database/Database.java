/*
 * Opens the app's SQLite database file through a nested SQLiteOpenHelper at schema version 4,
 * caches the writable connection, and builds parameterized WHERE clauses. A fresh install gets
 * five tables created directly. An upgrade instead replays one XML asset script per version step
 * through XmlScriptRunner.
 */
package com.ns.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ns.data.database.QueryBuilder;

public final class Database implements QueryBuilder {
    /**
     * Set in the constructor; it stays null if building the helper throws.
     */
    private OpenHelper helper;
    /**
     * Writable connection, filled lazily by getDatabase and reused afterwards.
     */
    private SQLiteDatabase database;

    public Database(Context context) {
        try {
            this.helper = new OpenHelper(context, "NorthwindPrices.db", null, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the cached connection or opens it. If opening throws, the error is printed, null is
     * returned and the field stays null, so the next call tries again.
     */
    public final SQLiteDatabase getDatabase() {
        if (this.database != null) {
            return this.database;
        } else {
            try {
                this.database = this.helper.getWritableDatabase();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return this.database;
        }
    }

    /**
     * Joins each key as key=? with the given connector between them, e.g. {"a","b"} with "AND"
     * gives "a=? AND b=?". A null array gives null. At least one key is expected, because the
     * single-key branch reads index 0.
     */
    public final String buildWhereClause(String[] p_keys, String p_whereClauseType) {
        String retVal = null;
        if (p_keys != null) {
            StringBuffer buf = new StringBuffer();
            if (p_keys.length > 1) {
                int i = 0;

                // Writes every key but the last with a trailing connector, so the final key closes
                // the clause without one.
                for (int loopTo = p_keys.length - 1; i < loopTo; ++i) {
                    buf.append(p_keys[i]);
                    buf.append("=? " + p_whereClauseType + " ");
                }

                buf.append(p_keys[p_keys.length - 1]);
                buf.append("=?");
            } else {
                buf.append(p_keys[0]);
                buf.append("=?");
            }

            retVal = buf.toString();
        }

        return retVal;
    }

    public static final class OpenHelper extends SQLiteOpenHelper {
        private Context context;

        public OpenHelper(Context p_context, String p_name, SQLiteDatabase.CursorFactory p_factory, int p_version) {
            super(p_context, p_name, p_factory, p_version);
            this.context = p_context;
        }

        /**
         * SQLiteOpenHelper calls this when the database file is first created. IF NOT EXISTS keeps
         * each statement harmless if a table already exists.
         */
        @Override
        public void onCreate(SQLiteDatabase p_database) {
            p_database.execSQL("CREATE TABLE IF NOT EXISTS tbl_wa_status (id INTEGER PRIMARY KEY AUTOINCREMENT, original_file_name VARCHAR, user_given_file_name VARCHAR)");
            p_database.execSQL("CREATE TABLE IF NOT EXISTS tbl_insta_post (id INTEGER PRIMARY KEY AUTOINCREMENT, post_type INTEGER, albumId VARCHAR, authorName VARCHAR, caption VARCHAR, photoId VARCHAR, profilePhoto VARCHAR, type VARCHAR, url VARCHAR, videoUrl VARCHAR)");
            p_database.execSQL("CREATE TABLE IF NOT EXISTS tbl_iss_user_info (has_anonymous_profile_picture INTEGER,pk VARCHAR,profile_pic_url VARCHAR,user_name VARCHAR,cookie VARCHAR)");
            p_database.execSQL("CREATE TABLE IF NOT EXISTS tbl_iss_users (id VARCHAR,pk VARCHAR,full_name VARCHAR,profile_pic_id VARCHAR,profile_pic_url VARCHAR,user_name VARCHAR)");
            p_database.execSQL("CREATE TABLE IF NOT EXISTS tbl_iss_story (id VARCHAR,user_name VARCHAR,profile_pic_url VARCHAR,media_type INTEGER,image_url VARCHAR,video_url VARCHAR)");
        }

        /**
         * With oldVersion 2 and newVersion 4, this runs upgradeScriptsForLocalDbVersion3.xml and
         * then upgradeScriptsForLocalDbVersion4.xml from assets. onCreate's tables are not rebuilt
         * here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            XmlScriptRunner scriptRunner = new XmlScriptRunner(this.context);
            int i = oldVersion + 1;
            // Apply each version's upgrade script in order up to the new version
            if (i <= newVersion) {
                while (true) {
                    scriptRunner.runScript(database, "upgradeScriptsForLocalDbVersion" + i + ".xml");
                    // The check comes after the script runs, so the script for newVersion itself
                    // is included.
                    if (i == newVersion) {
                        break;
                    }

                    ++i;
                }
            }

        }
    }
}
