/*
 * Reads drill questions and their answer options from the prebuilt content database through
 * DatabaseHelper, turning rows into DrillQuestion and DrillOption objects. The three question
 * queries share one column list and mapCursorToQuestion, which reads columns by position, so
 * changing the SELECT order means changing that method to match. Only published questions are
 * returned, and each question's Arabic prompt falls back to its linked sentence's text.
 */
package com.caldavo.arabspeak;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrillDatabase {

    private final DatabaseHelper dbHelper;

    public DrillDatabase(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Returns published questions for one drill type and lesson, ordered by sort_order with id
     * breaking ties, or an empty list when none match.
     */
    public List<DrillQuestion> getQuestions(int drillTypeId, int lessonId) {
        List<DrillQuestion> questions = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The LEFT JOIN keeps questions that have no matching sentence. COALESCE uses the
        // sentence's arabic_text only when prompt_arabic is NULL, and gives null when both are
        // missing.
        try (Cursor cursor = db.rawQuery(
                "SELECT dq.id, dq.drill_type_id, dq.lesson_id, " +
                        "dq.sentence_id, dq.word_id, " +
                        "COALESCE(dq.prompt_arabic, s.arabic_text), " +
                        "dq.prompt_english, dq.prompt_urdu, dq.sort_order " +
                        "FROM drill_questions dq " +
                        "LEFT JOIN sentences s ON dq.sentence_id = s.id " +
                        "WHERE dq.drill_type_id = ? AND dq.lesson_id = ? AND dq.is_published = 1 " +
                        "ORDER BY dq.sort_order, dq.id",
                new String[]{
                        String.valueOf(drillTypeId),
                        String.valueOf(lessonId)
                }
        )) {
            while (cursor.moveToNext()) {
                DrillQuestion question = mapCursorToQuestion(cursor);
                questions.add(question);

                // Extra logging happens only for drill type 6 with lesson 7 and does not change
                // the returned list.
                if (drillTypeId == 6 && lessonId == 7) {
                    Log.d(
                            "ArabSpeakPrompt",
                            "Question ID=" + question.getId()
                                    + ", English=[" + question.getPromptEnglish() + "]"
                    );
                }
            }
        }

        return questions;
    }

    /**
     * Options come back in sort_order with id breaking ties. is_correct must equal exactly 1 to
     * count as correct. An unknown question id yields an empty list.
     */
    public List<DrillOption> getOptions(int questionId) {
        List<DrillOption> options = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try (Cursor cursor = db.rawQuery(
                "SELECT id, drill_question_id, option_text, is_correct, sort_order " +
                        "FROM drill_options " +
                        "WHERE drill_question_id = ? " +
                        "ORDER BY sort_order, id",
                new String[]{String.valueOf(questionId)}
        )) {
            while (cursor.moveToNext()) {
                DrillOption option = new DrillOption(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getInt(3) == 1,
                        cursor.getInt(4)
                );

                options.add(option);
            }
        }

        return options;
    }

    /**
     * Returns null for an id that does not exist or is not published, so callers must check for
     * null.
     */
    public DrillQuestion getQuestion(int questionId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        try (Cursor cursor = db.rawQuery(
                "SELECT dq.id, dq.drill_type_id, dq.lesson_id, " +
                        "dq.sentence_id, dq.word_id, " +
                        "COALESCE(dq.prompt_arabic, s.arabic_text), " +
                        "dq.prompt_english, dq.prompt_urdu, dq.sort_order " +
                        "FROM drill_questions dq " +
                        "LEFT JOIN sentences s ON dq.sentence_id = s.id " +
                        "WHERE dq.id = ? AND dq.is_published = 1",
                new String[]{String.valueOf(questionId)}
        )) {
            if (cursor.moveToFirst()) {
                return mapCursorToQuestion(cursor);
            }
        }

        return null;
    }

    /**
     * One "?" is built per id; for example, ids [12, 5, 9] give "IN (?,?,?)" with arguments "12",
     * "5", "9". SQL returns rows in no guaranteed order, so results are re-sorted through the map
     * to follow the input list. Missing or unpublished ids are dropped, and an id listed twice
     * appears twice in the result.
     */
    public List<DrillQuestion> getReviewQuestions(List<Integer> questionIds) {
        List<DrillQuestion> questions = new ArrayList<>();

        // Returning early avoids building an invalid "IN ()" clause.
        if (questionIds == null || questionIds.isEmpty()) {
            return questions;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        StringBuilder placeholders = new StringBuilder();
        String[] args = new String[questionIds.size()];

        for (int i = 0; i < questionIds.size(); i++) {
            if (i > 0) {
                placeholders.append(",");
            }

            placeholders.append("?");
            args[i] = String.valueOf(questionIds.get(i));
        }

        try (Cursor cursor = db.rawQuery(
                "SELECT dq.id, dq.drill_type_id, dq.lesson_id, " +
                        "dq.sentence_id, dq.word_id, " +
                        "COALESCE(dq.prompt_arabic, s.arabic_text), " +
                        "dq.prompt_english, dq.prompt_urdu, dq.sort_order " +
                        "FROM drill_questions dq " +
                        "LEFT JOIN sentences s ON dq.sentence_id = s.id " +
                        "WHERE dq.id IN (" + placeholders + ") AND dq.is_published = 1",
                args
        )) {
            while (cursor.moveToNext()) {
                questions.add(mapCursorToQuestion(cursor));
            }
        }

        Map<Integer, DrillQuestion> questionMap = new HashMap<>();

        for (DrillQuestion question : questions) {
            questionMap.put(question.getId(), question);
        }

        // Return the questions in the order of the requested ids.
        List<DrillQuestion> orderedQuestions = new ArrayList<>();

        for (Integer questionId : questionIds) {
            DrillQuestion question = questionMap.get(questionId);

            if (question != null) {
                orderedQuestions.add(question);
            }
        }

        return orderedQuestions;
    }

    /**
     * Reads by fixed column positions matching the shared SELECT. A NULL word_id becomes -1, so
     * callers can tell "no word" apart from a real id.
     */
    private DrillQuestion mapCursorToQuestion(Cursor cursor) {
        int wordId = cursor.isNull(4) ? -1 : cursor.getInt(4);

        return new DrillQuestion(
                cursor.getInt(0),
                cursor.getInt(1),
                cursor.getInt(2),
                cursor.getInt(3),
                wordId,
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getInt(8)
        );
    }
}
