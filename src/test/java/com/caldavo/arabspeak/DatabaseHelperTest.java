/*
 * Checks that DatabaseHelper sets up the installed ArabSpeak.db on first open as a version 8
 * database with five lessons, and that it replaces an installed file that has an older version or
 * is not a database at all. Each test opens a helper, reads through it and closes it, and the
 * count helper reads one COUNT(*) from a named table.
 */
package com.caldavo.arabspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the single row and column of COUNT(*). The try-with-resources closes the cursor even
     * if an assertion later fails.
     */
    private static int count(SQLiteDatabase db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void copiesTheAssetOnFirstOpen() {
        File installed = context.getDatabasePath("ArabSpeak.db");
        // This holds only because Robolectric gives each test fresh app storage, so no earlier
        // test's file is still there.
        assertFalse(installed.exists());
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        assertTrue(installed.exists());
        assertEquals(8, db.getVersion());
        assertEquals(5, count(db, "lessons"));
        helper.close();
    }

    @Test
    public void recopiesOverAnOlderOrUnreadableFile() throws Exception {
        File installed = context.getDatabasePath("ArabSpeak.db");
        installed.getParentFile().mkdirs();
        // A version 7 file with an empty lessons table: finding five lessons afterwards shows the
        // helper replaced the file rather than keeping the old table.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(installed, null)) {
            old.execSQL("CREATE TABLE lessons (id INTEGER)");
            old.setVersion(7);
        }
        DatabaseHelper helper = new DatabaseHelper(context);
        assertEquals(5, count(helper.getReadableDatabase(), "lessons"));
        helper.close();

        // Overwrites the file with plain bytes, so the next open has to recover by installing the
        // version 8 database again.
        try (FileOutputStream garbage = new FileOutputStream(installed)) {
            garbage.write("not a database".getBytes());
        }
        helper = new DatabaseHelper(context);
        assertEquals(8, helper.getWritableDatabase().getVersion());
        helper.close();
    }
}
