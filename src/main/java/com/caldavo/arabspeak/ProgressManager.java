/*
 * Stores learning progress in a private SharedPreferences file. It holds one resume pointer (unit,
 * lesson, sentence index, drill type, drill question index and a mode string) plus per-lesson
 * sentence positions and boolean completion flags for lessons, sentences and drill types. Every
 * flag and position uses a key built from ids, so any new instance reads what another instance
 * wrote. Writes use apply, which updates the in-memory values at once, so a read right after a
 * mark call already sees the change.
 */
package com.caldavo.arabspeak;

import android.content.Context;
import android.content.SharedPreferences;

public class ProgressManager {

    private static final String PREF_NAME = "arabspeak_progress";

    private static final String KEY_UNIT_ID = "current_unit_id";
    private static final String KEY_LESSON_ID = "current_lesson_id";
    private static final String KEY_SENTENCE_INDEX = "current_sentence_index";
    private static final String KEY_MODE = "current_mode";

    private static final String KEY_DRILL_TYPE_ID = "current_drill_type_id";
    private static final String KEY_DRILL_QUESTION_INDEX = "current_drill_question_index";
    /**
     * Prefix for drill completion keys; getDrillCompletionKey appends the lesson id and drill type
     * id.
     */
    private static final String KEY_COMPLETED_DRILLS = "completed_drills_";
    private final SharedPreferences preferences;

    public static final String MODE_LESSON = "LESSON";
    public static final String MODE_PRACTICE = "PRACTICE";
    public static final String MODE_DRILL = "DRILL";

    private static final String KEY_COMPLETED_LESSONS = "completed_lessons";

    public ProgressManager(Context context) {
        // The application context is used so that the instance holds no reference to the calling
        // activity.
        preferences = context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes both the global resume pointer and this lesson's own position. For example, lesson 4
     * at sentence 6 also stores "lesson_sentence_index_4" = 6, which
     * getSavedSentenceIndexForLesson can still read after another lesson becomes current.
     */
    public void saveLessonProgress(int unitId, int lessonId, int sentenceIndex) {
        preferences.edit()
                .putInt(KEY_UNIT_ID, unitId)
                .putInt(KEY_LESSON_ID, lessonId)
                .putInt(KEY_SENTENCE_INDEX, sentenceIndex)
                .putString(KEY_MODE, MODE_LESSON)
                .putInt(getLessonSentenceIndexKey(lessonId), sentenceIndex)
                .apply();
    }

    private String getLessonSentenceIndexKey(int lessonId) {
        return "lesson_sentence_index_" + lessonId;
    }

    /**
     * Returns 0, the first sentence, for a lesson that was never saved.
     */
    public int getSavedSentenceIndexForLesson(int lessonId) {
        return preferences.getInt(getLessonSentenceIndexKey(lessonId), 0);
    }

    /**
     * -1 means no unit was ever saved; the lesson id uses the same sentinel.
     */
    public int getCurrentUnitId() {
        return preferences.getInt(KEY_UNIT_ID, -1);
    }

    public int getCurrentLessonId() {
        return preferences.getInt(KEY_LESSON_ID, -1);
    }

    public int getCurrentSentenceIndex() {
        return preferences.getInt(KEY_SENTENCE_INDEX, 0);
    }

    public String getCurrentMode() {
        // With nothing saved, the returned mode matches none of the MODE_ constants.
        return preferences.getString(KEY_MODE, "");
    }

    public void setMode(String mode) {
        preferences.edit()
                .putString(KEY_MODE, mode)
                .apply();
    }

    /**
     * Shares KEY_LESSON_ID with saveLessonProgress, so the latest call of either one sets the
     * current lesson; the unit and sentence index are left unchanged.
     */
    public void saveDrillProgress(int lessonId, int drillTypeId, int questionIndex) {
        preferences.edit()
                .putInt(KEY_LESSON_ID, lessonId)
                .putInt(KEY_DRILL_TYPE_ID, drillTypeId)
                .putInt(KEY_DRILL_QUESTION_INDEX, questionIndex)
                .putString(KEY_MODE, MODE_DRILL)
                .apply();
    }

    public int getCurrentDrillTypeId() {
        return preferences.getInt(KEY_DRILL_TYPE_ID, -1);
    }

    public int getCurrentDrillQuestionIndex() {
        return preferences.getInt(KEY_DRILL_QUESTION_INDEX, 0);
    }

    private String getDrillCompletionKey(int lessonId, int drillTypeId) {
        // For example, lesson 3 and drill type 7 give "completed_drills_3_7".
        return KEY_COMPLETED_DRILLS + lessonId + "_" + drillTypeId;
    }

    public void markDrillCompleted(int lessonId, int drillTypeId) {
        preferences.edit()
                .putBoolean(getDrillCompletionKey(lessonId, drillTypeId), true)
                .apply();
    }

    public boolean isDrillCompleted(int lessonId, int drillTypeId) {
        return preferences.getBoolean(getDrillCompletionKey(lessonId, drillTypeId), false);
    }

    private String getLessonCompletionKey(int lessonId) {
        // KEY_COMPLETED_LESSONS has no trailing underscore, so one is added here: lesson 3 gives
        // "completed_lessons_3".
        return KEY_COMPLETED_LESSONS + "_" + lessonId;
    }

    public void markLessonCompleted(int lessonId) {
        preferences.edit()
                .putBoolean(getLessonCompletionKey(lessonId), true)
                .apply();
    }

    public boolean isLessonCompleted(int lessonId) {
        return preferences.getBoolean(getLessonCompletionKey(lessonId), false);
    }

    private String getSentenceCompletionKey(int lessonId, long sentenceId) {
        // Sentence ids are long; lesson 3 and sentence 42 give "completed_sentence_3_42".
        return "completed_sentence_" + lessonId + "_" + sentenceId;
    }

    public void markSentenceCompleted(int lessonId, long sentenceId) {
        preferences.edit()
                .putBoolean(getSentenceCompletionKey(lessonId, sentenceId), true)
                .apply();
    }

    public boolean isSentenceCompleted(int lessonId, long sentenceId) {
        return preferences.getBoolean(getSentenceCompletionKey(lessonId, sentenceId), false);
    }

    /**
     * True only if every drill type id from 1 to 10 is flagged; the first unflagged one returns
     * false.
     */
    public boolean areAllDrillsCompleted(int lessonId) {
        for (int drillTypeId = 1; drillTypeId <= 10; drillTypeId++) {
            if (!isDrillCompleted(lessonId, drillTypeId)) {
                return false;
            }
        }

        return true;
    }

    /**
     * True once any lesson or drill save has stored a lesson id.
     */
    public boolean hasResumeProgress() {
        return getCurrentLessonId() != -1;


    }
    /**
     * Clears the whole file, so completion flags and per-lesson positions are removed along with
     * the resume pointer.
     */
    public void clearProgress() {
        preferences.edit()
                .clear()
                .apply();
    }
}
