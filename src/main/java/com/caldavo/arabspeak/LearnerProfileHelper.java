/*
 * Stores one learner's profile, reward ledger, achievements and per-question practice history in a
 * local SQLite database, and applies the rules that change them. Callers create the single profile
 * row with saveProfile before any reward can be granted, because awardActivityReward returns false
 * when that row is absent. Each lesson or drill reward runs in one transaction that records the
 * activity, writes ledger rows, then rewrites XP, gems, streak and daily-bonus date on the
 * profile. Each answer goes through recordLearningAttempt, which appends to the attempt log,
 * recomputes the question's mastery row and keeps review_queue in step; the due-review queries
 * read only that queue.
 */
package com.caldavo.arabspeak;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class LearnerProfileHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ArabSpeakLearner.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, so each new
     * version needs its own oldVersion branch there as well as matching statements in onCreate.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Reward amounts per event; a lesson earns 20 gems and 50 XP, a drill 5 gems and 10 XP, and
     * the daily bonus adds 5 gems on top for the first rewarded activity of a local calendar day.
     */
    private static final int LESSON_GEMS = 20;
    private static final int LESSON_XP = 50;
    private static final int DRILL_GEMS = 5;
    private static final int DRILL_XP = 10;
    private static final int DAILY_BONUS_GEMS = 5;

    /**
     * The profile table holds at most one row, fixed at id 1 by its CHECK constraint, so every
     * profile read and write filters on id = 1.
     */
    private static final String TABLE_PROFILE = "learner_profile";
    private static final String COL_ID = "id";
    private static final String COL_LEARNER_ID = "learner_id";
    private static final String COL_DISPLAY_NAME = "display_name";
    private static final String COL_CREATED_AT = "created_at";
    private static final String COL_UPDATED_AT = "updated_at";
    private static final String COL_TOTAL_XP = "total_xp";
    private static final String COL_GEM_BALANCE = "gem_balance";
    private static final String COL_CURRENT_STREAK = "current_streak";
    private static final String COL_LONGEST_STREAK = "longest_streak";
    private static final String COL_LAST_ACTIVITY_DATE = "last_activity_date";
    private static final String COL_LAST_DAILY_BONUS_DATE = "last_daily_bonus_date";

    private static final String TABLE_REWARD_TRANSACTIONS = "reward_transactions";
    private static final String TABLE_REWARDED_ACTIVITIES = "rewarded_activities";
    private static final String TABLE_ACHIEVEMENTS = "achievements";
    private static final String TABLE_LEARNER_ACHIEVEMENTS = "learner_achievements";

    public LearnerProfileHelper(Context context) {
        // The application context is passed so the helper does not keep a reference to a
        // shorter-lived context such as an activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        Log.d("LearnerDB", "Database name=" + DATABASE_NAME);
    }

    /**
     * Fresh installs build every table here, while onUpgrade reaches the same final schema step by
     * step, so a schema change has to be made in both paths.
     */
    @Override public void onCreate(SQLiteDatabase db) {
        createProfileTable(db);
        createRewardTables(db);
        createAchievementTables(db);
        createLearningTrackingTables(db);
    }

    private void createProfileTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PROFILE + " (" +
                COL_ID + " INTEGER PRIMARY KEY CHECK (id = 1), " +
                COL_LEARNER_ID + " TEXT NOT NULL UNIQUE, " +
                COL_DISPLAY_NAME + " TEXT NOT NULL, " +
                COL_CREATED_AT + " INTEGER NOT NULL, " +
                COL_UPDATED_AT + " INTEGER NOT NULL, " +
                COL_TOTAL_XP + " INTEGER NOT NULL DEFAULT 0, " +
                COL_GEM_BALANCE + " INTEGER NOT NULL DEFAULT 0, " +
                COL_CURRENT_STREAK + " INTEGER NOT NULL DEFAULT 0, " +
                COL_LONGEST_STREAK + " INTEGER NOT NULL DEFAULT 0, " +
                COL_LAST_ACTIVITY_DATE + " TEXT, " +
                COL_LAST_DAILY_BONUS_DATE + " TEXT)");
    }

    private void createRewardTables(SQLiteDatabase db) {
        // event_key is UNIQUE, so each ledger entry key can be written once; lesson and drill
        // entries use type_id keys and daily bonuses use daily_bonus_ plus the date.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_REWARD_TRANSACTIONS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event_key TEXT NOT NULL UNIQUE, activity_type TEXT NOT NULL, activity_id TEXT NOT NULL, gems_delta INTEGER NOT NULL DEFAULT 0, xp_delta INTEGER NOT NULL DEFAULT 0, reason TEXT NOT NULL, created_at INTEGER NOT NULL)");
        // The UNIQUE pair (activity_type, activity_id) is what makes a reward one-time: a second
        // insert for the same lesson or drill is ignored and awardActivityReward reads that as
        // already rewarded.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_REWARDED_ACTIVITIES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, activity_type TEXT NOT NULL, activity_id TEXT NOT NULL, rewarded_at INTEGER NOT NULL, UNIQUE(activity_type, activity_id))");
    }

    private void createAchievementTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ACHIEVEMENTS + " (achievement_key TEXT PRIMARY KEY, title TEXT NOT NULL, description TEXT NOT NULL, category TEXT NOT NULL, target_value INTEGER NOT NULL DEFAULT 1)");
        // UNIQUE(achievement_key) lets each achievement be unlocked at most once;
        // unlockAchievement relies on the ignored insert to report a repeat.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LEARNER_ACHIEVEMENTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, achievement_key TEXT NOT NULL, awarded_at INTEGER NOT NULL, UNIQUE(achievement_key), FOREIGN KEY(achievement_key) REFERENCES " + TABLE_ACHIEVEMENTS + "(achievement_key))");
        // Seeding runs on create and again on the version 3 upgrade; the ignore-on-conflict insert
        // keeps a rerun from duplicating or failing on existing keys.
        seedAchievements(db);
    }

    private void createLearningTrackingTables(SQLiteDatabase db) {
        // Append-only log with one row per answer; is_correct is stored as 0 or 1 and attempt_mode
        // is limited to practice or review.
        db.execSQL("CREATE TABLE IF NOT EXISTS learning_attempts (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lesson_id INTEGER NOT NULL," +
                "drill_type_id INTEGER NOT NULL," +
                "question_id INTEGER NOT NULL," +
                "selected_option_id INTEGER," +
                "answer_payload TEXT," +
                "is_correct INTEGER NOT NULL CHECK(is_correct IN (0,1))," +
                "attempt_mode TEXT NOT NULL DEFAULT 'practice' CHECK(attempt_mode IN ('practice','review'))," +
                "answered_at INTEGER NOT NULL)");

        db.execSQL("CREATE INDEX IF NOT EXISTS idx_learning_attempts_question ON learning_attempts (lesson_id, drill_type_id, question_id, answered_at)");

        // One summary row per question, keyed by lesson, drill type and question, which
        // recordLearningAttempt rewrites in full after every answer.
        db.execSQL("CREATE TABLE IF NOT EXISTS question_mastery (" +
                "lesson_id INTEGER NOT NULL," +
                "drill_type_id INTEGER NOT NULL," +
                "question_id INTEGER NOT NULL," +
                "attempts_count INTEGER NOT NULL DEFAULT 0," +
                "correct_count INTEGER NOT NULL DEFAULT 0," +
                "wrong_count INTEGER NOT NULL DEFAULT 0," +
                "consecutive_correct INTEGER NOT NULL DEFAULT 0," +
                "mastery_status TEXT NOT NULL DEFAULT 'new' CHECK(mastery_status IN ('new','learning','review','mastered'))," +
                "last_attempt_at INTEGER," +
                "last_wrong_at INTEGER," +
                "next_review_at INTEGER," +
                "PRIMARY KEY (lesson_id, drill_type_id, question_id))");

        // At most one queue row per question; wrong answers reopen it as pending and enough
        // correct review answers mark it completed.
        db.execSQL("CREATE TABLE IF NOT EXISTS review_queue (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lesson_id INTEGER NOT NULL," +
                "drill_type_id INTEGER NOT NULL," +
                "question_id INTEGER NOT NULL," +
                "status TEXT NOT NULL DEFAULT 'pending' CHECK(status IN ('pending','completed'))," +
                "wrong_count INTEGER NOT NULL DEFAULT 1," +
                "due_at INTEGER NOT NULL," +
                "last_queued_at INTEGER NOT NULL," +
                "last_reviewed_at INTEGER," +
                "UNIQUE (lesson_id, drill_type_id, question_id))");

        // Matches the due-review filters, which select pending rows whose due_at is at or before
        // now.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_review_queue_due ON review_queue (status, due_at)");
    }

    private void seedAchievements(SQLiteDatabase db) {
        String[][] rows = {
                {"first_lesson", "First Steps", "Complete your first lesson.", "learning", "1"},
                {"sentence_explorer", "Sentence Explorer", "Complete 50 sentences.", "learning", "50"},
                {"drill_champion", "Drill Champion", "Complete all 10 drill types for a lesson.", "practice", "10"},
                {"consistent_learner", "Consistent Learner", "Reach a 7-day learning streak.", "consistency", "7"},
                {"arabspeak_graduate", "ArabSpeak Graduate", "Complete all published lessons.", "learning", "1"}
        };
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("achievement_key", row[0]);
            values.put("title", row[1]);
            values.put("description", row[2]);
            values.put("category", row[3]);
            values.put("target_value", Integer.parseInt(row[4]));
            // Integer.parseInt turns the fifth column into target_value, so each entry in that
            // position must be a whole number or seeding throws.
            db.insertWithOnConflict(TABLE_ACHIEVEMENTS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Branches are cumulative: a version 1 database runs all three, so it gains the profile
     * columns, reward, achievement and tracking tables in order.
     */
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("LearnerDB", "onUpgrade: oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        if (oldVersion < 2) {
            // SQLite requires a default when adding a NOT NULL column, so existing profile rows
            // start at 0 XP, 0 gems and 0 streaks.
            db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COL_TOTAL_XP + " INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COL_GEM_BALANCE + " INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COL_CURRENT_STREAK + " INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COL_LONGEST_STREAK + " INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COL_LAST_ACTIVITY_DATE + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE_PROFILE + " ADD COLUMN " + COL_LAST_DAILY_BONUS_DATE + " TEXT");
            createRewardTables(db);
        }
        if (oldVersion < 3) {
            createAchievementTables(db);
        }
        // The tracking tables use CREATE ... IF NOT EXISTS throughout, so running these statements
        // more than once leaves the schema unchanged.
        if (oldVersion < 4) {
            Log.d("LearnerDB", "Creating learning tracking tables");
            createLearningTrackingTables(db);
        }
    }

    /**
     * True only when the fixed id 1 row exists; the log line records the database path and schema
     * version each time it is checked.
     */
    public boolean hasProfile() {
        SQLiteDatabase db = getReadableDatabase();
        Log.d("LearnerDB", "Path=" + db.getPath() + ", version=" + db.getVersion());
        try (Cursor cursor = db.query(TABLE_PROFILE, new String[]{COL_ID}, COL_ID + " = ?", new String[]{"1"}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Returns null when no profile row exists, so callers need a null check before showing the
     * name.
     */
    public String getDisplayName() {
        try (Cursor cursor = getReadableDatabase().query(TABLE_PROFILE, new String[]{COL_DISPLAY_NAME}, COL_ID + " = ?", new String[]{"1"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Creates the profile on first call and only renames it afterwards, so the random learner_id
     * is generated once and kept for the life of the row.
     */
    public void saveProfile(String displayName) {
        // Null, empty or whitespace-only names are ignored silently; for example "  " trims to
        // empty and nothing is written.
        if (displayName == null || displayName.trim().isEmpty()) return;
        displayName = displayName.trim();
        long now = System.currentTimeMillis();
        if (hasProfile()) {
            updateDisplayName(displayName);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_ID, 1);
        values.put(COL_LEARNER_ID, UUID.randomUUID().toString());
        values.put(COL_DISPLAY_NAME, displayName);
        values.put(COL_CREATED_AT, now);
        values.put(COL_UPDATED_AT, now);
        // insertOrThrow raises an exception if the insert fails, such as when a row with id 1
        // appeared between the hasProfile check and this insert.
        getWritableDatabase().insertOrThrow(TABLE_PROFILE, null, values);
    }

    public void updateDisplayName(String displayName) {
        if (displayName == null || displayName.trim().isEmpty()) return;
        ContentValues values = new ContentValues();
        values.put(COL_DISPLAY_NAME, displayName.trim());
        values.put(COL_UPDATED_AT, System.currentTimeMillis());
        // Updates zero rows when no profile exists, so this call alone never creates a profile.
        getWritableDatabase().update(TABLE_PROFILE, values, COL_ID + " = ?", new String[]{"1"});
    }

    public int getTotalXp() { return getProfileInt(COL_TOTAL_XP); }
    public int getGemBalance() { return getProfileInt(COL_GEM_BALANCE); }
    public int getCurrentStreak() { return getProfileInt(COL_CURRENT_STREAK); }
    public int getLongestStreak() { return getProfileInt(COL_LONGEST_STREAK); }

    /**
     * Shared reader for the four numeric profile columns; it returns 0 when there is no profile,
     * which callers cannot tell apart from a real zero.
     */
    private int getProfileInt(String column) {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query(TABLE_PROFILE, new String[]{column}, COL_ID + " = ?", new String[]{"1"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * Ids of zero or below are rejected before the database is opened; each positive lesson id can
     * be rewarded once.
     */
    public boolean awardLessonCompletion(int lessonId) {
        if (lessonId <= 0) return false;
        return awardActivityReward("lesson", String.valueOf(lessonId), LESSON_GEMS, LESSON_XP, "Lesson completed");
    }

    public boolean awardDrillCompletion(int lessonId, int drillTypeId) {
        if (lessonId <= 0 || drillTypeId <= 0) return false;
        // The drill identity combines both ids with an underscore, so lesson 3 drill type 7 is
        // stored as activity id "3_7" and rewarded once.
        return awardActivityReward("drill", lessonId + "_" + drillTypeId, DRILL_GEMS, DRILL_XP, "Drill completed");
    }

    /**
     * Returns true only when a new reward was granted, and false when there is no profile or this
     * activity was rewarded before.
     */
    private boolean awardActivityReward(String activityType, String activityId, int gemReward, int xpReward, String reason) {
        SQLiteDatabase db = getWritableDatabase();
        Log.d("LearnerDB", "Path=" + db.getPath() + ", version=" + db.getVersion());
        long now = System.currentTimeMillis();
        // Both dates use the device's default time zone in yyyy-MM-dd form, so streak and bonus
        // days follow the learner's local calendar rather than UTC.
        String today = getLocalDate(now);
        String yesterday = getYesterdayDate(now);
        // The activity marker, ledger rows and profile update commit together; any exception skips
        // setTransactionSuccessful and endTransaction rolls all of them back.
        db.beginTransaction();
        try (Cursor profile = db.query(TABLE_PROFILE, new String[]{COL_TOTAL_XP, COL_GEM_BALANCE, COL_CURRENT_STREAK, COL_LONGEST_STREAK, COL_LAST_ACTIVITY_DATE, COL_LAST_DAILY_BONUS_DATE}, COL_ID + " = ?", new String[]{"1"}, null, null, null)) {
            // With no profile the method returns before anything is written, and the unmarked
            // transaction simply ends.
            if (!profile.moveToFirst()) return false;
            int totalXp = profile.getInt(0);
            int gems = profile.getInt(1);
            int streak = profile.getInt(2);
            int longestStreak = profile.getInt(3);
            String lastActivityDate = profile.isNull(4) ? null : profile.getString(4);
            String lastBonusDate = profile.isNull(5) ? null : profile.getString(5);

            // An activity is rewarded only once; a conflict means it was already rewarded
            ContentValues activity = new ContentValues();
            activity.put("activity_type", activityType);
            activity.put("activity_id", activityId);
            activity.put("rewarded_at", now);
            long insertedActivity = db.insertWithOnConflict(TABLE_REWARDED_ACTIVITIES, null, activity, SQLiteDatabase.CONFLICT_IGNORE);
            // -1 means the insert was ignored by the unique pair; the transaction is still marked
            // successful, nothing else is written and no reward is given.
            if (insertedActivity == -1L) {
                db.setTransactionSuccessful();
                return false;
            }

            // insertOrThrow here means a duplicate event key throws and rolls back the activity
            // marker above, leaving the activity unrewarded.
            insertRewardTransaction(db, activityType + "_" + activityId, activityType, activityId, gemReward, xpReward, reason, now);
            int newGems = gems + gemReward;
            int newXp = totalXp + xpReward;
            // The streak changes only on the first reward of a day: last activity yesterday with
            // streak 3 gives 4, last activity two days ago or never gives 1, and a second reward
            // on the same day leaves it as is.
            if (!today.equals(lastActivityDate)) {
                streak = yesterday.equals(lastActivityDate) ? streak + 1 : 1;
            }
            // The longest streak never decreases; for example longest 5 and new streak 4 stays 5,
            // while new streak 6 raises it to 6.
            longestStreak = Math.max(longestStreak, streak);

            int bonusAwarded = 0;
            // The bonus is granted when the stored bonus date is not today, so the first lesson of
            // a day yields 20 + 5 = 25 gems and a later lesson that day yields 20.
            if (!today.equals(lastBonusDate)) {
                bonusAwarded = DAILY_BONUS_GEMS;
                newGems += DAILY_BONUS_GEMS;
                // The ledger key carries the date, and the date check above means at most one
                // bonus row per day is written, which keeps this insertOrThrow from meeting its
                // unique key twice.
                insertRewardTransaction(db, "daily_bonus_" + today, "daily_bonus", today, DAILY_BONUS_GEMS, 0, "First qualifying activity of the day", now);
            }

            ContentValues update = new ContentValues();
            update.put(COL_TOTAL_XP, newXp);
            update.put(COL_GEM_BALANCE, newGems);
            update.put(COL_CURRENT_STREAK, streak);
            update.put(COL_LONGEST_STREAK, longestStreak);
            update.put(COL_LAST_ACTIVITY_DATE, today);
            // The bonus date is written only when the bonus was paid, so an earlier bonus date
            // stays in place on later rewards the same day.
            if (bonusAwarded > 0) update.put(COL_LAST_DAILY_BONUS_DATE, today);
            update.put(COL_UPDATED_AT, now);
            db.update(TABLE_PROFILE, update, COL_ID + " = ?", new String[]{"1"});
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes one ledger row per reward event and throws on failure, so the caller's transaction
     * rolls back instead of leaving balances without a matching entry.
     */
    private void insertRewardTransaction(SQLiteDatabase db, String eventKey, String activityType, String activityId, int gems, int xp, String reason, long now) {
        ContentValues values = new ContentValues();
        values.put("event_key", eventKey);
        values.put("activity_type", activityType);
        values.put("activity_id", activityId);
        values.put("gems_delta", gems);
        values.put("xp_delta", xp);
        values.put("reason", reason);
        values.put("created_at", now);
        db.insertOrThrow(TABLE_REWARD_TRANSACTIONS, null, values);
    }

    /**
     * Returns true only for a new unlock; blank keys, keys missing from the seeded catalog and
     * already unlocked keys all give false.
     */
    public boolean unlockAchievement(String achievementKey) {
        if (achievementKey == null || achievementKey.trim().isEmpty()) return false;
        SQLiteDatabase db = getWritableDatabase();
        // The lookup in the catalog rejects unknown keys before anything is inserted into
        // learner_achievements.
        try (Cursor exists = db.query(TABLE_ACHIEVEMENTS, new String[]{"achievement_key"}, "achievement_key = ?", new String[]{achievementKey}, null, null, null)) {
            if (!exists.moveToFirst()) return false;
        }
        ContentValues values = new ContentValues();
        values.put("achievement_key", achievementKey);
        values.put("awarded_at", System.currentTimeMillis());
        // An ignored insert returns -1, which marks the key as already unlocked and makes the
        // result false.
        return db.insertWithOnConflict(TABLE_LEARNER_ACHIEVEMENTS, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1L;
    }

    /**
     * True when a learner_achievements row exists for the key.
     */
    public boolean isAchievementUnlocked(String achievementKey) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_LEARNER_ACHIEVEMENTS, new String[]{"id"}, "achievement_key = ?", new String[]{achievementKey}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /**
     * Counts unlocked achievements only; seeded achievements that are still locked are not
     * included.
     */
    public int getUnlockedAchievementCount() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_LEARNER_ACHIEVEMENTS, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getAllAchievements() {
        // The left join keeps locked achievements, giving is_unlocked 0 and a null awarded_at for
        // them; rows come back in the order they were seeded.
        return getReadableDatabase().rawQuery("SELECT a.achievement_key, a.title, a.description, a.category, a.target_value, CASE WHEN la.achievement_key IS NOT NULL THEN 1 ELSE 0 END AS is_unlocked, la.awarded_at FROM " + TABLE_ACHIEVEMENTS + " a LEFT JOIN " + TABLE_LEARNER_ACHIEVEMENTS + " la ON a.achievement_key = la.achievement_key ORDER BY a.rowid ASC", null);
    }

    /**
     * A new formatter is created per call, so no SimpleDateFormat instance is shared between
     * threads.
     */
    private String getLocalDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timestamp));
    }

    /**
     * Subtracting one calendar day in the default time zone means 2 March gives 1 March and 1
     * January gives 31 December of the previous year.
     */
    private String getYesterdayDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * Ids of zero or below are ignored before any write; any attemptMode other than the exact
     * string review is stored as practice.
     */
    public void recordLearningAttempt(int lessonId, int drillTypeId, int questionId, Integer selectedOptionId,
                                      String answerPayload, boolean isCorrect, String attemptMode) {
        if (lessonId <= 0 || drillTypeId <= 0 || questionId <= 0) return;

        String mode = "review".equals(attemptMode) ? "review" : "practice";
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();

        // The attempt row, the mastery row and any queue change commit together, so a failure in a
        // later step also removes the logged attempt.
        db.beginTransaction();
        try {
            ContentValues attempt = new ContentValues();
            attempt.put("lesson_id", lessonId);
            attempt.put("drill_type_id", drillTypeId);
            attempt.put("question_id", questionId);
            if (selectedOptionId == null) attempt.putNull("selected_option_id");
            else attempt.put("selected_option_id", selectedOptionId);
            attempt.put("answer_payload", answerPayload);
            attempt.put("is_correct", isCorrect ? 1 : 0);
            attempt.put("attempt_mode", mode);
            attempt.put("answered_at", now);
            db.insertOrThrow("learning_attempts", null, attempt);

            // These defaults stand for a question never answered before; they are kept when no
            // mastery row is found.
            int attemptsCount = 0;
            int correctCount = 0;
            int wrongCount = 0;
            int consecutiveCorrect = 0;
            Long lastWrongAt = null;

            try (Cursor cursor = db.query("question_mastery", new String[]{"attempts_count", "correct_count", "wrong_count", "consecutive_correct", "last_wrong_at"},
                    "lesson_id=? AND drill_type_id=? AND question_id=?", new String[]{String.valueOf(lessonId), String.valueOf(drillTypeId), String.valueOf(questionId)}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    attemptsCount = cursor.getInt(0);
                    correctCount = cursor.getInt(1);
                    wrongCount = cursor.getInt(2);
                    consecutiveCorrect = cursor.getInt(3);
                    if (!cursor.isNull(4)) lastWrongAt = cursor.getLong(4);
                }
            }

            // A wrong answer resets the run of correct answers and stamps last_wrong_at, while a
            // correct answer keeps the previous wrong time.
            attemptsCount += 1;
            if (isCorrect) {
                correctCount += 1;
                consecutiveCorrect += 1;
            } else {
                wrongCount += 1;
                consecutiveCorrect = 0;
                lastWrongAt = now;
            }

            // Status depends only on the latest answer and the run length: wrong gives review,
            // three or more in a row gives mastered, and one or two gives learning.
            String status;
            if (!isCorrect) status = "review";
            else if (consecutiveCorrect >= 3) status = "mastered";
            else status = "learning";

            // Review interval grows with the number of consecutive correct answers: 1, 3, then 7 days
            long nextReviewAt;
            // One day is 86,400,000 ms; for example the third correct answer in a row schedules
            // next_review_at seven days, or 604,800,000 ms, after now.
            if (!isCorrect) {
                nextReviewAt = now + (24L * 60L * 60L * 1000L);
            } else if (consecutiveCorrect == 1) {
                nextReviewAt = now + (24L * 60L * 60L * 1000L);
            } else if (consecutiveCorrect == 2) {
                nextReviewAt = now + (3L * 24L * 60L * 60L * 1000L);
            } else {
                nextReviewAt = now + (7L * 24L * 60L * 60L * 1000L);
            }

            ContentValues mastery = new ContentValues();
            mastery.put("lesson_id", lessonId);
            mastery.put("drill_type_id", drillTypeId);
            mastery.put("question_id", questionId);
            mastery.put("attempts_count", attemptsCount);
            mastery.put("correct_count", correctCount);
            mastery.put("wrong_count", wrongCount);
            mastery.put("consecutive_correct", consecutiveCorrect);
            mastery.put("mastery_status", status);
            mastery.put("last_attempt_at", now);
            if (lastWrongAt == null) mastery.putNull("last_wrong_at");
            else mastery.put("last_wrong_at", lastWrongAt);
            mastery.put("next_review_at", nextReviewAt);
            // CONFLICT_REPLACE on the composite primary key swaps the old row for this one, which
            // is why every column is set here rather than only the changed counts.
            db.insertWithOnConflict("question_mastery", null, mastery, SQLiteDatabase.CONFLICT_REPLACE);

            // Any wrong answer queues or requeues the question; correct answers change the queue
            // only in review mode, so practice answers leave existing queue rows as they are.
            if (!isCorrect) {
                queueQuestionForReview(db, lessonId, drillTypeId, questionId, now);
            } else if ("review".equals(mode)) {
                // Three correct answers in a row mark the queue row completed; update touches
                // nothing if the question was never queued.
                if (consecutiveCorrect >= 3) {
                    ContentValues completed = new ContentValues();
                    completed.put("status", "completed");
                    completed.put("last_reviewed_at", now);
                    db.update("review_queue", completed, "lesson_id=? AND drill_type_id=? AND question_id=?",
                            new String[]{String.valueOf(lessonId), String.valueOf(drillTypeId), String.valueOf(questionId)});
                } else {
                    // Only run lengths 1 or 2 reach this branch, giving a one-day or three-day due
                    // time that matches the mastery schedule above.
                    long dueAt = now + (consecutiveCorrect == 1 ? 24L * 60L * 60L * 1000L : 3L * 24L * 60L * 60L * 1000L);
                    ContentValues pending = new ContentValues();
                    pending.put("status", "pending");
                    pending.put("due_at", dueAt);
                    pending.put("last_reviewed_at", now);
                    db.update("review_queue", pending, "lesson_id=? AND drill_type_id=? AND question_id=?",
                            new String[]{String.valueOf(lessonId), String.valueOf(drillTypeId), String.valueOf(questionId)});
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Requeues or creates the queue row for a wrong answer, due one day later, and always runs
     * inside the caller's transaction.
     */
    private void queueQuestionForReview(SQLiteDatabase db, int lessonId, int drillTypeId, int questionId, long now) {
        long dueAt = now + (24L * 60L * 60L * 1000L);
        ContentValues values = new ContentValues();
        values.put("status", "pending");
        values.put("due_at", dueAt);
        values.put("last_queued_at", now);
        int updated = db.update("review_queue", values, "lesson_id=? AND drill_type_id=? AND question_id=?",
                new String[]{String.valueOf(lessonId), String.valueOf(drillTypeId), String.valueOf(questionId)});
        // Zero updated rows means the question was never queued, so a new row starts with
        // wrong_count 1; otherwise the existing row is reopened as pending.
        if (updated == 0) {
            ContentValues insert = new ContentValues();
            insert.put("lesson_id", lessonId);
            insert.put("drill_type_id", drillTypeId);
            insert.put("question_id", questionId);
            insert.put("status", "pending");
            insert.put("wrong_count", 1);
            insert.put("due_at", dueAt);
            insert.put("last_queued_at", now);
            db.insertOrThrow("review_queue", null, insert);
        } else {
            // Incrementing in SQL adds one to the stored count, so a question queued twice before
            // now shows wrong_count 3.
            db.execSQL("UPDATE review_queue SET wrong_count = wrong_count + 1 WHERE lesson_id=? AND drill_type_id=? AND question_id=?",
                    new Object[]{lessonId, drillTypeId, questionId});
        }
    }

    /**
     * Returns pending question ids whose due time has passed, oldest due first and by queue id
     * when due times are equal; invalid ids give an empty list.
     */
    public List<Integer> getDueReviewQuestionIds(int lessonId, int drillTypeId) {
        List<Integer> ids = new ArrayList<>();
        if (lessonId <= 0 || drillTypeId <= 0) return ids;
        SQLiteDatabase db = getReadableDatabase();
        long now = System.currentTimeMillis();
        // Completed rows and pending rows with a due time still in the future are excluded.
        try (Cursor cursor = db.rawQuery("SELECT question_id FROM review_queue WHERE lesson_id = ? AND drill_type_id = ? AND status = 'pending' AND due_at <= ? ORDER BY due_at ASC, id ASC",
                new String[]{String.valueOf(lessonId), String.valueOf(drillTypeId), String.valueOf(now)})) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }

    /**
     * Uses the same filter as getDueReviewQuestionIds, so the count matches the size of that list
     * for the same moment.
     */
    public int getDueReviewCount(int lessonId, int drillTypeId) {
        if (lessonId <= 0 || drillTypeId <= 0) return 0;
        SQLiteDatabase db = getReadableDatabase();
        long now = System.currentTimeMillis();
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM review_queue WHERE lesson_id = ? AND drill_type_id = ? AND status = 'pending' AND due_at <= ?",
                new String[]{String.valueOf(lessonId), String.valueOf(drillTypeId), String.valueOf(now)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
