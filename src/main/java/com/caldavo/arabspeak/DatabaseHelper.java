/*
 * Opens the app's content database as a prebuilt file shipped in assets, not one created by SQL
 * statements. Both getReadableDatabase and getWritableDatabase first run copyDatabaseIfNeeded,
 * which copies the asset over the local file when that file is missing, cannot be read, or reports
 * a version below DATABASE_VERSION. Only after that check does SQLiteOpenHelper open the file.
 * onCreate is empty because the schema always comes with the copied file.
 */
package com.caldavo.arabspeak;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    private static final String DATABASE_NAME = "ArabSpeak.db";
    /**
     * Compared with the installed file's stored version; raising it makes every device recopy the
     * asset on the next open, replacing the local file.
     */
    private static final int DATABASE_VERSION = 8;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Keeping the application context means the helper does not hold on to whatever activity
        // created it.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Overwrites the local database file with the same-named asset. The parent directory is
     * created first because FileOutputStream cannot create missing directories.
     */
    private void installDatabaseFromAssets() {
        File database = context.getDatabasePath(DATABASE_NAME);
        File databaseDirectory = database.getParentFile();

        if (databaseDirectory != null && !databaseDirectory.exists()) {
            databaseDirectory.mkdirs();
        }

        try (InputStream input = context.getAssets().open(DATABASE_NAME);
             OutputStream output = new FileOutputStream(database)) {

            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }

            output.flush();

        } catch (IOException e) {
            // The copy failure surfaces as an unchecked exception, so the caller's open call fails
            // at this point.
            throw new RuntimeException("Could not copy ArabSpeak database from assets", e);
        }
    }

    private void copyDatabaseIfNeeded() {
        File database = context.getDatabasePath(DATABASE_NAME);

        if (!database.exists()) {
            installDatabaseFromAssets();
            return;
        }

        // Opened read-only just to read its version; it is closed before any overwrite, and
        // try-with-resources closes it otherwise.
        try (SQLiteDatabase installedDatabase = SQLiteDatabase.openDatabase(
                database.getPath(),
                null,
                SQLiteDatabase.OPEN_READONLY
        )) {
            // getVersion reads SQLite's user_version. For example, an installed file at 7 with
            // DATABASE_VERSION 8 gets replaced, while a file at 8 is kept.
            int installedVersion = installedDatabase.getVersion();

            Log.d("ArabSpeakDB", "Database path = " + database.getAbsolutePath());
            Log.d("ArabSpeakDB", "Installed DB version = " + installedVersion + ", required = " + DATABASE_VERSION);

            if (installedVersion < DATABASE_VERSION) {
                Log.d("ArabSpeakDB", "Refreshing database from assets");
                installedDatabase.close();
                installDatabaseFromAssets();
                Log.d("ArabSpeakDB", "Database refresh completed");
            }

        } catch (Exception e) {
            // Any failure to open or read the existing file, such as a damaged file, is treated as
            // needing a fresh copy.
            installDatabaseFromAssets();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // The check runs on every call, so each open also performs an extra read-only open of the
        // file.
        copyDatabaseIfNeeded();
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        copyDatabaseIfNeeded();
        return super.getWritableDatabase();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            installDatabaseFromAssets();
        }
    }
}
