/*
 * Exercises LearnerProfileHelper against its SQLite tables: gem and XP rewards, daily bonus,
 * streaks, per-question mastery, the review queue and achievements. Tests build state through the
 * helper's public methods. Where calendar days or due times matter, they rewrite learner_profile
 * or review_queue rows with raw SQL. Results are read through getters or through row(), which
 * flattens the first result row into one comma-joined string so that several columns can be
 * compared at once.
 */
package com.caldavo.arabspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LearnerProfileHelperTest {

    /**
     * One day in milliseconds; mastery and queue intervals are checked as differences of
     * millisecond timestamps, so 1, 3 and 7 days appear as multiples of this.
     */
    private static final long DAY = 24L * 60L * 60L * 1000L;

    private LearnerProfileHelper helper;

    @Before
    public void setUp() {
        helper = new LearnerProfileHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Gives the local date `days` days back as yyyy-MM-dd text, the same form the profile's date
     * columns are written in here; 0 gives today and 1 gives yesterday.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * The UPDATE has no WHERE clause, so it rewrites every profile row; it must run after
     * saveProfile has created the row, or it changes nothing.
     */
    private void setLastDays(int streak, int longest, String activityDate, String bonusDate) {
        helper.getWritableDatabase().execSQL(
                "UPDATE learner_profile SET current_streak = ?, longest_streak = ?, last_activity_date = ?, last_daily_bonus_date = ?",
                new Object[]{streak, longest, activityDate, bonusDate});
    }

    /**
     * Binds each argument by its String.valueOf form, reads only the first row, and joins its
     * columns with commas, returning null if no row matches; e.g. a fresh wrong answer gives
     * "1,1,0,review,86400000".
     */
    private String row(String sql, Object... args) {
        String[] strings = Arrays.stream(args).map(String::valueOf).toArray(String[]::new);
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(sql, strings)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                values.append(i > 0 ? "," : "").append(cursor.getString(i));
            }
            return values.toString();
        }
    }

    @Test
    public void rewardsNeedAProfileAndArePaidOncePerActivity() {
        // With no profile yet, nothing is awarded.
        assertFalse(helper.awardLessonCompletion(1));
        helper.saveProfile("Sara");
        // Even with a profile, a zero id is refused for both lesson and drill awards.
        assertFalse(helper.awardLessonCompletion(0));
        assertFalse(helper.awardDrillCompletion(1, 0));

        assertTrue(helper.awardLessonCompletion(1));
        // A second award for the same lesson, or the same drill pair, pays nothing; a different
        // drill pair pays again.
        assertFalse(helper.awardLessonCompletion(1));
        assertTrue(helper.awardDrillCompletion(1, 3));
        assertFalse(helper.awardDrillCompletion(1, 3));
        assertTrue(helper.awardDrillCompletion(1, 4));

        // 20 + 5 daily bonus for the lesson, then 5 for each drill with no second bonus that day.
        assertEquals(35, helper.getGemBalance());
        // 50 XP for the lesson plus 10 for each of the two drills.
        assertEquals(70, helper.getTotalXp());
        assertEquals("1", row("SELECT COUNT(*) FROM reward_transactions WHERE activity_type = 'daily_bonus'"));
    }

    @Test
    public void streakGrowsFromYesterdayAndStartsAgainAfterAGap() {
        helper.saveProfile("Sara");
        // Last activity was yesterday, so streak 3 grows to 4 while the longest stays 5 because 4
        // < 5; the bonus date is also yesterday, so today's award pays 20 + 5 = 25 gems.
        setLastDays(3, 5, daysAgo(1), daysAgo(1));
        helper.awardLessonCompletion(1);
        assertEquals(4, helper.getCurrentStreak());
        assertEquals(5, helper.getLongestStreak());
        assertEquals(25, helper.getGemBalance());

        // A second award on the same day leaves the streak unchanged.
        helper.awardLessonCompletion(2);
        assertEquals(4, helper.getCurrentStreak());

        // Last activity two days ago breaks the run, so the streak restarts at 1 while the longest
        // keeps 6.
        setLastDays(6, 6, daysAgo(2), daysAgo(0));
        helper.awardLessonCompletion(3);
        assertEquals(1, helper.getCurrentStreak());
        assertEquals(6, helper.getLongestStreak());
    }

    @Test
    public void masteryFollowsTheLatestAnswersAndTheirRun() {
        // A wrong first answer puts question 5 in review status, with its next review one DAY
        // after the attempt.
        helper.recordLearningAttempt(1, 3, 5, 17, "I am fine.", false, "practice");
        String mastery = "SELECT attempts_count, wrong_count, consecutive_correct, mastery_status, next_review_at - last_attempt_at "
                + "FROM question_mastery WHERE question_id = ?";
        assertEquals("1,1,0,review," + DAY, row(mastery, 5));

        helper.recordLearningAttempt(1, 3, 5, 18, "Peace be upon you.", true, "practice");
        // An unrecognised mode still counts toward mastery and is stored as practice, which is why
        // four practice rows are counted below.
        helper.recordLearningAttempt(1, 3, 5, 18, "Peace be upon you.", true, "anything");
        // Two right answers in a row after the miss give status learning with a 3-day interval;
        // wrong_count keeps the earlier miss.
        assertEquals("3,1,2,learning," + 3 * DAY, row(mastery, 5));
        helper.recordLearningAttempt(1, 3, 5, 18, "Peace be upon you.", true, "practice");
        // A third right answer in a row makes the question mastered, with a 7-day interval.
        assertEquals("4,1,3,mastered," + 7 * DAY, row(mastery, 5));
        assertEquals("4", row("SELECT COUNT(*) FROM learning_attempts WHERE attempt_mode = 'practice'"));

        // Lesson id 0 is rejected before anything is written, so the count stays 4.
        helper.recordLearningAttempt(0, 3, 5, null, "", false, "practice");
        assertEquals("4", row("SELECT COUNT(*) FROM learning_attempts"));
    }

    @Test
    public void reviewQueueOpensOnWrongAnswersAndClosesAfterThreeRightReviews() {
        helper.recordLearningAttempt(1, 3, 5, 17, "x", false, "practice");
        String queue = "SELECT status, wrong_count, due_at - last_queued_at FROM review_queue WHERE question_id = ?";
        assertEquals("pending,1," + DAY, row(queue, 5));
        // The entry is due one day ahead, so nothing is due yet for this pair.
        assertTrue(helper.getDueReviewQuestionIds(1, 3).isEmpty());
        assertEquals(0, helper.getDueReviewCount(1, 3));

        // Right practice answers leave the queue alone; right review answers push it back.
        helper.recordLearningAttempt(1, 3, 5, 18, "y", true, "practice");
        // A right answer in practice mode leaves the queue row as it was.
        assertEquals("pending,1," + DAY, row(queue, 5));
        helper.recordLearningAttempt(1, 3, 5, 18, "y", true, "review");
        // After one right review, the row stays pending and is due 3 DAY after last_reviewed_at.
        assertEquals("pending", row("SELECT status FROM review_queue WHERE due_at - last_reviewed_at = " + 3 * DAY));
        helper.recordLearningAttempt(1, 3, 5, 18, "y", true, "review");
        assertEquals("completed", row("SELECT status FROM review_queue WHERE question_id = ?", 5));

        // A wrong review reopens the entry as pending, raises wrong_count to 2, and sets the due
        // time back to one day.
        helper.recordLearningAttempt(1, 3, 5, 17, "x", false, "review");
        assertEquals("pending,2," + DAY, row(queue, 5));
    }

    @Test
    public void dueQuestionsComeOldestFirstAndOnlyForTheirDrill() {
        helper.recordLearningAttempt(1, 3, 5, null, "x", false, "practice");
        helper.recordLearningAttempt(1, 3, 6, null, "x", false, "practice");
        helper.recordLearningAttempt(1, 4, 8, null, "x", false, "practice");
        helper.recordLearningAttempt(2, 3, 23, null, "x", false, "practice");
        // Moves each due time back by question_id days, so every entry is past due and question 6
        // is older than question 5.
        helper.getWritableDatabase().execSQL("UPDATE review_queue SET due_at = due_at - ? * question_id", new Object[]{DAY});

        // Questions 8 and 23 belong to other id pairs and are left out; 6 precedes 5 because its
        // due time is earlier.
        assertEquals(Arrays.asList(6, 5), helper.getDueReviewQuestionIds(1, 3));
        assertEquals(2, helper.getDueReviewCount(1, 3));
        // An id of -1 matches no rows and gives an empty list.
        assertTrue(helper.getDueReviewQuestionIds(-1, 3).isEmpty());
    }

    @Test
    public void achievementsUnlockOnceAndOnlyFromTheCatalogue() {
        assertTrue(helper.unlockAchievement("first_lesson"));
        assertFalse(helper.unlockAchievement("first_lesson"));
        // Keys outside the catalogue and a blank key are refused, so only one achievement ends up
        // unlocked.
        assertFalse(helper.unlockAchievement("no_such_achievement"));
        assertFalse(helper.unlockAchievement(" "));
        assertEquals(1, helper.getUnlockedAchievementCount());
    }
}
