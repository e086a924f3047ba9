/*
 * Records achievements through a LearnerProfileHelper that each instance owns. unlock first
 * confirms the key exists in the achievements table, then inserts an award row with the current
 * time into learner_achievements. isUnlocked and getUnlockedCount only read that second table. The
 * owner must call close to release the helper.
 */
package com.caldavo.arabspeak;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AchievementManager {

    private final LearnerProfileHelper profileHelper;

    public AchievementManager(Context context) {
        profileHelper = new LearnerProfileHelper(context);
    }

    /**
     * Returns false for a blank key, for a key absent from achievements, or when the insert is
     * skipped; it returns true only when a new row was written.
     */
    public boolean unlock(String key) {
        if (key == null || key.trim().isEmpty()) {
            return false;
        }

        SQLiteDatabase db = profileHelper.getWritableDatabase();

        try (Cursor cursor = db.query(
                "achievements",
                new String[]{"achievement_key"},
                "achievement_key = ?",
                new String[]{key},
                null,
                null,
                null
        )) {
            // An unknown key stops here before anything is written, so learner_achievements only
            // receives keys present in achievements.
            if (!cursor.moveToFirst()) {
                return false;
            }
        }

        ContentValues values = new ContentValues();
        values.put("achievement_key", key);
        values.put("awarded_at", System.currentTimeMillis());

        long rowId = db.insertWithOnConflict(
                "learner_achievements",
                null,
                values,
                SQLiteDatabase.CONFLICT_IGNORE
        );

        // With CONFLICT_IGNORE, a row that violates a constraint is skipped and
        // insertWithOnConflict returns -1, which is reported as false.
        return rowId != -1;
    }

    public boolean isUnlocked(String key) {
        SQLiteDatabase db = profileHelper.getReadableDatabase();

        try (Cursor cursor = db.query(
                "learner_achievements",
                new String[]{"id"},
                "achievement_key = ?",
                new String[]{key},
                null,
                null,
                null
        )) {
            // True as soon as at least one award row exists for the key.
            return cursor.moveToFirst();
        }
    }

    public int getUnlockedCount() {
        SQLiteDatabase db = profileHelper.getReadableDatabase();

        // COUNT(*) counts award rows, not distinct keys.
        try (Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM learner_achievements",
                null
        )) {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }

            return 0;
        }
    }

    public void close() {
        profileHelper.close();
    }
}
