package com.ns.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ns.db.StoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The local database is made at version 4, and an older one is brought to the same tables. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Robolectric's application context, which owns the database file that every test deletes and
     * reopens by the same name.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                // Index 1 of a table_info row is the column name; index 0 is its position.
                names.add(cursor.getString(1));
            }
        }
        // Columns added by an upgrade come last, so only the set of names is compared.
        Collections.sort(names);
        return names;
    }

    /**
     * The five tables a version 4 database must hold; the upgrade test compares them in this order
     * against a fresh install.
     */
    private static final String[] TABLES = {"tbl_wa_status", "tbl_insta_post", "tbl_iss_user_info", "tbl_iss_users", "tbl_iss_story"};

    @Test
    public void freshInstallCreatesVersionFourTables() {
        // Removing the file makes Database create the schema from nothing rather than reuse what
        // an earlier test left.
        context.deleteDatabase("NorthwindPrices.db");
        SQLiteDatabase db = new Database(context).getDatabase();
        assertEquals(4, db.getVersion());
        for (String table : TABLES) {
            // A missing table gives no table_info rows, so an empty list means Database did not
            // create that table.
            assertTrue(table, !columns(db, table).isEmpty());
        }
        db.close();
    }

    @Test
    public void versionOneDatabaseIsUpgradedToTheSameTablesAndKeepsItsRows() {
        context.deleteDatabase("NorthwindPrices.db");
        // A fresh install gives the reference column set for each table; the file is then deleted
        // so the old-format file can be written under the same name.
        SQLiteDatabase fresh = new Database(context).getDatabase();
        List<List<String>> expected = new ArrayList<>();
        for (String table : TABLES) {
            expected.add(columns(fresh, table));
        }
        fresh.close();
        context.deleteDatabase("NorthwindPrices.db");

        // Opened without Database, so the file holds only the version 1 table, with no later
        // columns or tables.
        SQLiteDatabase old = context.openOrCreateDatabase("NorthwindPrices.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE tbl_wa_status (id INTEGER PRIMARY KEY AUTOINCREMENT, original_file_name VARCHAR, user_given_file_name VARCHAR)");
        ContentValues row = new ContentValues();
        row.put("original_file_name", "a.jpg");
        row.put("user_given_file_name", "beach");
        old.insert("tbl_wa_status", null, row);
        // Marking the file as version 1 means the next open through Database must bring it forward
        // to version 4.
        old.setVersion(1);
        old.close();

        SQLiteDatabase upgraded = new Database(context).getDatabase();
        assertEquals(4, upgraded.getVersion());
        for (int i = 0; i < TABLES.length; i++) {
            assertEquals(TABLES[i], expected.get(i), columns(upgraded, TABLES[i]));
        }
        // The row written before the upgrade must still be found by its original file name with
        // its user-given name intact.
        try (Cursor cursor = upgraded.rawQuery("SELECT user_given_file_name FROM tbl_wa_status WHERE original_file_name = ?", new String[]{"a.jpg"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("beach", cursor.getString(0));
        }
        upgraded.close();
    }

    @Test
    public void instaPostsSavedBeforeVersionFourReadAsInstagramPosts() {
        context.deleteDatabase("NorthwindPrices.db");
        SQLiteDatabase old = context.openOrCreateDatabase("NorthwindPrices.db", Context.MODE_PRIVATE, null);
        // A version 2 post table that has no post_type column; the upgrade must add it.
        old.execSQL("CREATE TABLE tbl_insta_post (id INTEGER PRIMARY KEY AUTOINCREMENT, albumId VARCHAR, authorName VARCHAR, caption VARCHAR, photoId VARCHAR, profilePhoto VARCHAR, type VARCHAR, url VARCHAR, videoUrl VARCHAR)");
        ContentValues row = new ContentValues();
        row.put("photoId", "p1");
        old.insert("tbl_insta_post", null, row);
        old.setVersion(2);
        old.close();

        SQLiteDatabase upgraded = new Database(context).getDatabase();
        try (Cursor cursor = upgraded.rawQuery("SELECT post_type FROM tbl_insta_post WHERE photoId = ?", new String[]{"p1"})) {
            assertTrue(cursor.moveToFirst());
            // A post saved before the column existed must read back with post_type -1, the value
            // that Instagram posts carry in the post tests.
            assertEquals(-1, cursor.getInt(0));
        }
        upgraded.close();
    }

    @Test
    public void deletingAStoryWithNoDatabaseOpenRemovesNothing() {
        // With the static field cleared, StoryDao has no database to delete from and must report 0
        // rows deleted, not throw.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "database", null);
        assertEquals(0, new StoryDao().deleteByImageUrl("https://i.instagram.com/media/alice/alice_1.jpg"));
    }
}
