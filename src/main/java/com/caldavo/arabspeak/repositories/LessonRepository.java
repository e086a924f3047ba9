/*
 * Loads a whole lesson from SQLite in one call. getLesson reads the lesson row, getSentences reads
 * its sentences by sort_order, and for each sentence getWordMappings joins sentence_words with
 * words to build Word and WordMapping objects in position order. All three use the one readable
 * database obtained in getLesson, and each query's cursor is closed in a finally block. Callers
 * receive only immutable model objects and never hold a cursor.
 */
package com.caldavo.arabspeak.repositories;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.caldavo.arabspeak.DatabaseHelper;
import com.caldavo.arabspeak.models.Lesson;
import com.caldavo.arabspeak.models.Sentence;
import com.caldavo.arabspeak.models.Word;
import com.caldavo.arabspeak.models.WordMapping;

import java.util.ArrayList;
import java.util.List;

public class LessonRepository {

    /**
     * The helper is built on the application context, so it does not keep an Activity alive if the
     * repository outlives that Activity.
     */
    private final DatabaseHelper dbHelper;

    public LessonRepository(Context context) {
        dbHelper = new DatabaseHelper(
                context.getApplicationContext()
        );
    }

    /**
     * Returns null when no lesson row has the given id. Otherwise it returns a Lesson whose
     * sentence list is never null but may be empty.
     */
    public Lesson getLesson(int lessonId) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Log.d("LessonRepository", "DB PATH = " + db.getPath());
        Log.d("LessonRepository", "DB VERSION = " + db.getVersion());

        Cursor testCursor = db.rawQuery(
                "SELECT id, lesson_id, length(explanation) AS len " +
                        "FROM sentences WHERE lesson_id = 2 ORDER BY id",
                null
        );

        while (testCursor.moveToNext()) {
            Log.d("LessonRepository",
                    "DIRECT DB TEST: sentence=" + testCursor.getLong(0) +
                            " lesson=" + testCursor.getLong(1) +
                            " explanation_length=" + testCursor.getInt(2));
        }

        testCursor.close();

        Cursor cursor = null;

        // The lessons cursor stays open while getSentences runs nested queries on the same
        // database. The finally block closes it after the Lesson is built, and also on the early
        // null return.
        try {
            cursor = db.rawQuery(
                    "SELECT id, unit_id, title, sort_order " +
                            "FROM lessons WHERE id = ?",
                    new String[]{
                            String.valueOf(lessonId)
                    }
            );

            if (!cursor.moveToFirst()) {
                return null;
            }

            // A name lookup throws IllegalArgumentException if the result lacks that column; the
            // exception reaches the caller only after the finally block has closed the cursor.
            int id = cursor.getInt(
                    cursor.getColumnIndexOrThrow("id")
            );

            int unitId = cursor.getInt(
                    cursor.getColumnIndexOrThrow("unit_id")
            );

            String title = cursor.getString(
                    cursor.getColumnIndexOrThrow("title")
            );

            int sortOrder = cursor.getInt(
                    cursor.getColumnIndexOrThrow("sort_order")
            );

            // This passes the id read from the row, which equals lessonId because the query
            // matched on it.
            List<Sentence> sentences =
                    getSentences(db, id);

            return new Lesson(
                    id,
                    unitId,
                    title,
                    sortOrder,
                    sentences
            );

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the sentences in sort_order. A lesson with no sentences yields an empty list, not
     * null.
     */
    private List<Sentence> getSentences(
            SQLiteDatabase db,
            int lessonId
    ) {
        List<Sentence> sentences =
                new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(
                    "SELECT id, arabic_text, english_text, urdu_text, explanation " +
                            "FROM sentences WHERE lesson_id = ? " +
                            "ORDER BY sort_order ASC",
                    new String[]{
                            String.valueOf(lessonId)
                    }
            );

            // Each sentence runs its own getWordMappings query, so a lesson with 10 sentences
            // costs 10 extra queries after this one.
            while (cursor.moveToNext()) {

                long sentenceId = cursor.getLong(
                        cursor.getColumnIndexOrThrow("id")
                );

                String ar = cursor.getString(
                        cursor.getColumnIndexOrThrow("arabic_text")
                );

                String en = cursor.getString(
                        cursor.getColumnIndexOrThrow("english_text")
                );

                String ur = cursor.getString(
                        cursor.getColumnIndexOrThrow("urdu_text")
                );

                String explanation = cursor.getString(
                        cursor.getColumnIndexOrThrow("explanation")
                );

                Log.d("LessonRepository",
                        "Lesson " + lessonId +
                                " | Sentence " + sentenceId +
                                " | Explanation = " + explanation);

                List<WordMapping> mappings =
                        getWordMappings(
                                db,
                                sentenceId
                        );

                sentences.add(
                        new Sentence(
                                sentenceId,
                                ar,
                                en,
                                ur,
                                explanation,
                                mappings
                        )
                );
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sentences;
    }

    /**
     * Returns one sentence's mappings ordered by position. The inner JOIN drops any sentence_words
     * row whose word_id has no matching words row, so the positions returned can have gaps. A
     * sentence with no rows yields an empty list.
     */
    private List<WordMapping> getWordMappings(
            SQLiteDatabase db,
            long sentenceId
    ) {
        List<WordMapping> mappings =
                new ArrayList<>();

        Cursor cursor = null;

        try {
            // The word_id alias matters: getColumnIndexOrThrow("word_id") below looks up this
            // name, so renaming it would throw.
            cursor = db.rawQuery(
                    "SELECT sw.position, sw.display_form, " +
                            "w.id AS word_id, w.arabic, w.lemma, " +
                            "w.english, w.urdu, w.transliteration, " +
                            "w.part_of_speech, w.gender, w.number_type " +
                            "FROM sentence_words sw " +
                            "JOIN words w ON sw.word_id = w.id " +
                            "WHERE sw.sentence_id = ? " +
                            "ORDER BY sw.position ASC",
                    new String[]{
                            String.valueOf(sentenceId)
                    }
            );

            while (cursor.moveToNext()) {

                Word word = new Word(
                        cursor.getLong(
                                cursor.getColumnIndexOrThrow("word_id")
                        ),
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("arabic")
                        ),
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("lemma")
                        ),
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("english")
                        ),
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("urdu")
                        ),
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("transliteration")
                        ),
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("part_of_speech")
                        ),
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("gender")
                        ),
                        cursor.getString(
                                cursor.getColumnIndexOrThrow("number_type")
                        )
                );

                // position and display_form come from sentence_words, not words, so the same Word
                // can appear at several positions with a different form at each.
                int position = cursor.getInt(
                        cursor.getColumnIndexOrThrow("position")
                );

                String displayForm = cursor.getString(
                        cursor.getColumnIndexOrThrow("display_form")
                );

                mappings.add(
                        new WordMapping(
                                word,
                                position,
                                displayForm
                        )
                );
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mappings;
    }
}
