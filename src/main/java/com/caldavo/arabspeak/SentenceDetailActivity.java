/*
 * Shows one row of the sentences table, chosen by the int id passed in the intent extra, with its
 * Arabic, English and Urdu text and an explanation. onCreate binds the four text views before
 * calling loadSentence, because loadSentence writes straight into them. A missing extra, or an id
 * with no row, shows a toast and closes the activity. isPredominantlyRTL decides the explanation
 * view's direction and alignment from a character count.
 */
package com.caldavo.arabspeak;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SentenceDetailActivity extends AppCompatActivity {

    /**
     * Callers must store an int under this key. If the key is missing, getIntExtra returns the -1
     * default and the activity closes.
     */
    public static final String EXTRA_SENTENCE_ID = "sentence_id";

    private DatabaseHelper databaseHelper;

    private TextView sentenceArabic;
    private TextView sentenceEnglish;
    private TextView sentenceUrdu;
    private TextView sentenceExplanation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sentence_detail);

        databaseHelper = new DatabaseHelper(this);

        bindViews();

        // -1 marks a missing extra, and the return below keeps loadSentence from running with it.
        int sentenceId = getIntent().getIntExtra(EXTRA_SENTENCE_ID, -1);

        if (sentenceId == -1) {
            Toast.makeText(this, "Sentence not found.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        loadSentence(sentenceId);
    }

    private void bindViews() {
        sentenceArabic = findViewById(R.id.sentenceDetailArabic);
        sentenceEnglish = findViewById(R.id.sentenceDetailEnglish);
        sentenceUrdu = findViewById(R.id.sentenceDetailUrdu);
        sentenceExplanation = findViewById(R.id.sentenceDetailExplanation);
    }

    private void loadSentence(int sentenceId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        String query =
                "SELECT " +
                        "id, " +
                        "arabic_text, " +
                        "english_text, " +
                        "urdu_text, " +
                        "explanation " +
                        "FROM sentences " +
                        "WHERE id = ?";

        // The id goes in as a bound argument rather than being joined into the SQL text.
        Cursor cursor = db.rawQuery(query, new String[]{
                String.valueOf(sentenceId)
        });

        try {
            // Only the first row is read. When there is none, the return still passes through
            // finally, so the cursor is closed before the activity finishes.
            if (!cursor.moveToFirst()) {
                Toast.makeText(this,
                        "Sentence not found. ID: " + sentenceId,
                        Toast.LENGTH_SHORT).show();

                finish();
                return;
            }

            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a named
            // column, rather than reading index -1.
            String arabicText =
                    cursor.getString(cursor.getColumnIndexOrThrow("arabic_text"));

            String englishText =
                    cursor.getString(cursor.getColumnIndexOrThrow("english_text"));

            String urduText =
                    cursor.getString(cursor.getColumnIndexOrThrow("urdu_text"));

            String sentenceExplanationText =
                    cursor.getString(cursor.getColumnIndexOrThrow("explanation"));

            sentenceArabic.setText(arabicText);
            sentenceEnglish.setText(englishText);
            sentenceUrdu.setText(urduText);
            // A null or blank explanation gets a fixed placeholder; otherwise the trimmed text is
            // shown.
            if (sentenceExplanationText != null && !sentenceExplanationText.trim().isEmpty()) {
                sentenceExplanation.setText(sentenceExplanationText.trim());
            } else {
                sentenceExplanation.setText("Explanation not available yet.");
            }

            // Both branches set text direction, layout direction and gravity together. Null, blank
            // and placeholder cases take the LTR branch. Gravity uses absolute RIGHT and LEFT, so
            // the alignment does not flip with layout direction.
            if (sentenceExplanationText != null && isPredominantlyRTL(sentenceExplanationText)) {
                sentenceExplanation.setTextDirection(View.TEXT_DIRECTION_RTL);
                sentenceExplanation.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                sentenceExplanation.setGravity(android.view.Gravity.RIGHT);
            } else {
                sentenceExplanation.setTextDirection(View.TEXT_DIRECTION_LTR);
                sentenceExplanation.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                sentenceExplanation.setGravity(android.view.Gravity.LEFT);
            }

        } finally {
            cursor.close();
        }
    }
    /**
     * Compares characters matched by isArabicScript with ASCII letters; digits, spaces and
     * punctuation count for neither side. For example, four matching characters against three
     * Latin letters gives 4 > 3, which is true. A tie returns false, so the text is treated as
     * LTR.
     */
    private boolean isPredominantlyRTL(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }

        int rtlCharacters = 0;
        int ltrCharacters = 0;

        for (int i = 0; i < text.length(); i++) {
            char character = text.charAt(i);

            if (isArabicScript(character)) {
                rtlCharacters++;
            } else if (isLatinLetter(character)) {
                ltrCharacters++;
            }
        }

        return rtlCharacters > ltrCharacters;
    }

    /**
     * Each char is tested on its own against fixed UTF-16 ranges, so characters stored as
     * surrogate pairs never match.
     */
    private boolean isArabicScript(char character) {
        return (character >= '\u0600' && character <= '\u06FF')
                || (character >= '\u0750' && character <= '\u077F')
                || (character >= '\u08A0' && character <= '\u08FF')
                || (character >= '\uFB50' && character <= '\uFDFF')
                || (character >= '\uFE70' && character <= '\uFEFF');
    }

    /**
     * Only ASCII A–Z and a–z count here; accented Latin letters count for neither side.
     */
    private boolean isLatinLetter(char character) {
        return (character >= 'A' && character <= 'Z')
                || (character >= 'a' && character <= 'z');
    }
}
