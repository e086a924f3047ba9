/*
 * Shows one entry from the words table. onCreate inflates the layout, binds the eight TextViews,
 * reads the word id from the launching Intent and passes it to loadWord. loadWord queries one row
 * and sends each column to setOptionalText. A missing or blank column hides its view rather than
 * leaving an empty line, and a missing extra or an unmatched id shows a toast and closes the
 * screen.
 */
package com.caldavo.arabspeak;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class WordDetailActivity extends AppCompatActivity {

    /**
     * Intent extra key. The caller must set it to the int id of a row in words, or the screen
     * closes at once.
     */
    public static final String EXTRA_WORD_ID = "word_id";

    private DatabaseHelper databaseHelper;

    private TextView wordArabic;
    private TextView wordEnglish;
    private TextView wordUrdu;
    private TextView wordLemma;
    private TextView wordTransliteration;
    private TextView wordPartOfSpeech;
    private TextView wordGender;
    private TextView wordNumberType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word_detail);

        databaseHelper = new DatabaseHelper(this);

        bindViews();

        // -1 is the default when the extra is absent, so it also means no id was given; a row
        // whose id really is -1 could never be opened here.
        int wordId = getIntent().getIntExtra(EXTRA_WORD_ID, -1);

        if (wordId == -1) {
            Toast.makeText(this, "Word not found.", Toast.LENGTH_SHORT).show();
            // finish only schedules the close, so the return is what stops loadWord from running
            // with the -1 id.
            finish();
            return;
        }

        loadWord(wordId);
    }

    private void bindViews() {
        wordArabic = findViewById(R.id.wordDetailArabic);
        wordEnglish = findViewById(R.id.wordDetailEnglish);
        wordUrdu = findViewById(R.id.wordDetailUrdu);
        wordLemma = findViewById(R.id.wordDetailLemma);
        wordTransliteration = findViewById(R.id.wordDetailTransliteration);
        wordPartOfSpeech = findViewById(R.id.wordDetailPartOfSpeech);
        wordGender = findViewById(R.id.wordDetailGender);
        wordNumberType = findViewById(R.id.wordDetailNumberType);
    }

    /**
     * Runs one parameterised lookup by id and reads only the first row; the cursor and the
     * database are closed on both the found and the not-found path.
     */
    private void loadWord(int wordId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT arabic, lemma, english, urdu, transliteration, " +
                        "part_of_speech, gender, number_type " +
                        "FROM words WHERE id = ?",
                new String[]{String.valueOf(wordId)}
        );

        // An id that matches no row ends here, with the same toast and close as a missing extra.
        if (!cursor.moveToFirst()) {
            cursor.close();
            db.close();
            Toast.makeText(this, "Word not found.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setOptionalText(wordArabic, cursor.getString(cursor.getColumnIndexOrThrow("arabic")));
        setOptionalText(wordEnglish, cursor.getString(cursor.getColumnIndexOrThrow("english")));
        setOptionalText(wordUrdu, cursor.getString(cursor.getColumnIndexOrThrow("urdu")));
        setOptionalText(wordLemma, cursor.getString(cursor.getColumnIndexOrThrow("lemma")));
        setOptionalText(wordTransliteration, cursor.getString(cursor.getColumnIndexOrThrow("transliteration")));
        setOptionalText(wordPartOfSpeech, cursor.getString(cursor.getColumnIndexOrThrow("part_of_speech")));
        setOptionalText(wordGender, cursor.getString(cursor.getColumnIndexOrThrow("gender")));
        setOptionalText(wordNumberType, cursor.getString(cursor.getColumnIndexOrThrow("number_type")));

        cursor.close();
        db.close();
    }

    /**
     * Hides the view for null, empty or whitespace-only values; for example "  " trims to "" and
     * the view becomes GONE. Any other value is set and the view is forced VISIBLE.
     */
    private void setOptionalText(TextView view, String value) {
        if (value == null || value.trim().isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setText(value);
        view.setVisibility(View.VISIBLE);
    }
}
