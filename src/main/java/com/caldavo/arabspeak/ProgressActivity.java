/*
 * Shows the learner's display name and two progress lines, lessons completed and sentences
 * completed out of the published totals. It also offers a rename dialog and a button that opens
 * AchievementActivity. The name comes from a LearnerProfileHelper created once in onCreate and
 * shared with the rename dialog. Totals come from SQL counts over the lessons and sentences
 * tables, while completion comes from ProgressManager's stored flags. onResume reloads both the
 * name and the counts whenever the screen returns to the front, so changes made on other screens
 * appear without a restart.
 */
package com.caldavo.arabspeak;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class ProgressActivity extends AppCompatActivity {

    /**
     * Created in onCreate and held for the activity's lifetime, then closed in onDestroy; onResume
     * checks it for null before use.
     */
    private LearnerProfileHelper learnerProfileHelper;

    private TextView textViewLearnerName;
    private TextView textViewProfileLessons;
    private TextView textViewProfileSentences;

    private Button buttonEditLearnerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        learnerProfileHelper = new LearnerProfileHelper(this);

        textViewLearnerName = findViewById(R.id.textViewLearnerName);
        textViewProfileLessons = findViewById(R.id.textViewProfileLessons);
        textViewProfileSentences = findViewById(R.id.textViewProfileSentences);

        buttonEditLearnerName = findViewById(R.id.buttonEditLearnerName);

        buttonEditLearnerName.setOnClickListener(v -> showEditNameDialog());

        Button buttonAchievements = findViewById(R.id.buttonAchievements);

        buttonAchievements.setOnClickListener(v -> {
            Intent intent = new Intent(this, AchievementActivity.class);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (learnerProfileHelper != null) {
            refreshLearnerProfile();
            refreshLearningProgress();
        }
    }

    /**
     * Falls back to "Arabic Learner" when no name is stored or it is blank; for example, a name of
     * three spaces shows the default.
     */
    private void refreshLearnerProfile() {
        String displayName = learnerProfileHelper.getDisplayName();

        if (displayName == null || displayName.trim().isEmpty()) {
            textViewLearnerName.setText("Arabic Learner");
        } else {
            textViewLearnerName.setText(displayName);
        }
    }

    private void showEditNameDialog() {
        EditText editTextName = new EditText(this);

        editTextName.setSingleLine(true);
        editTextName.setHint("Enter your name");
        editTextName.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS
        );

        // Prefills the current name and puts the cursor at its end; with no stored name the field
        // stays empty and shows the hint.
        String currentName = learnerProfileHelper.getDisplayName();

        if (currentName != null) {
            editTextName.setText(currentName);
            editTextName.setSelection(currentName.length());
        }

        // Save gets a null listener here only so the builder adds the button. Its real listener is
        // attached after show, because a builder click listener always dismisses the dialog, which
        // would close it even on empty input.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Edit Your Name")
                .setMessage("Enter the name you want ArabSpeak to display.")
                .setView(editTextName)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Save", null)
                .create();

        // getButton returns the button only once the dialog is showing, so the listener is
        // replaced inside the show callback.
        dialog.setOnShowListener(dialogInterface -> {
            Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            saveButton.setOnClickListener(v -> {
                String newName = editTextName.getText().toString().trim();

                // Input is trimmed first, so whitespace-only input counts as empty and keeps the
                // dialog open with an error on the field.
                if (newName.isEmpty()) {
                    editTextName.setError("Please enter a name");
                    return;
                }

                // Updates the existing profile or creates a new one; either way, the label is then
                // reloaded from the helper rather than set from newName.
                if (learnerProfileHelper.hasProfile()) {
                    learnerProfileHelper.updateDisplayName(newName);
                } else {
                    // No profile yet: create one with this name.
                    learnerProfileHelper.saveProfile(newName);
                }

                refreshLearnerProfile();
                dialog.dismiss();

                Toast.makeText(this, "Name saved", Toast.LENGTH_SHORT).show();
            });
        });

        dialog.show();
    }

    /**
     * Recomputes all four numbers on each call. A fresh DatabaseHelper is closed in finally, and
     * any exception leaves the previous text in place and shows a toast.
     */
    private void refreshLearningProgress() {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        ProgressManager progressManager = new ProgressManager(this);

        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();

            int totalLessons = 0;

            // Only lessons with is_published = 1 count, both in this total and in the completed
            // count below.
            try (Cursor lessonCountCursor = db.rawQuery(
                    "SELECT COUNT(*) FROM lessons WHERE is_published = 1",
                    null
            )) {
                if (lessonCountCursor.moveToFirst()) {
                    totalLessons = lessonCountCursor.getInt(0);
                }
            }

            int completedLessons = 0;

            try (Cursor lessonCursor = db.rawQuery(
                    "SELECT id FROM lessons WHERE is_published = 1",
                    null
            )) {
                // Completion is not in these tables, so each published lesson id is checked
                // against ProgressManager one at a time.
                while (lessonCursor.moveToNext()) {
                    int lessonId = lessonCursor.getInt(0);

                    if (progressManager.isLessonCompleted(lessonId)) {
                        completedLessons++;
                    }
                }
            }

            int totalSentences = 0;

            // The join keeps only published sentences whose lesson is also published, so a
            // published sentence in an unpublished lesson adds nothing.
            try (Cursor sentenceCountCursor = db.rawQuery(
                    "SELECT COUNT(*) " +
                            "FROM sentences s " +
                            "INNER JOIN lessons l ON l.id = s.lesson_id " +
                            "WHERE s.is_published = 1 " +
                            "AND l.is_published = 1",
                    null
            )) {
                if (sentenceCountCursor.moveToFirst()) {
                    totalSentences = sentenceCountCursor.getInt(0);
                }
            }

            int completedSentences = 0;

            try (Cursor sentenceCursor = db.rawQuery(
                    "SELECT s.id, s.lesson_id " +
                            "FROM sentences s " +
                            "INNER JOIN lessons l ON l.id = s.lesson_id " +
                            "WHERE s.is_published = 1 " +
                            "AND l.is_published = 1",
                    null
            )) {
                while (sentenceCursor.moveToNext()) {
                    long sentenceId = sentenceCursor.getLong(0);
                    int lessonId = sentenceCursor.getInt(1);

                    // A finished lesson counts all its sentences even if their own flags were
                    // never set. For example, lesson 2 completed with 8 sentences, plus 3 flagged
                    // sentences in unfinished lesson 5, gives 11.
                    if (progressManager.isLessonCompleted(lessonId) ||
                            progressManager.isSentenceCompleted(lessonId, sentenceId)) {
                        completedSentences++;
                    }
                }
            }

            textViewProfileLessons.setText(
                    "Lessons completed: " + completedLessons + " / " + totalLessons
            );

            textViewProfileSentences.setText(
                    "Sentences completed: " + completedSentences + " / " + totalSentences
            );

        } catch (Exception e) {
            // Any failure in the queries lands here, and the text views keep whatever they showed
            // before.
            Toast.makeText(this, "Unable to load learning progress.", Toast.LENGTH_LONG).show();
        } finally {
            databaseHelper.close();
        }
    }

    @Override
    protected void onDestroy() {
        if (learnerProfileHelper != null) {
            learnerProfileHelper.close();
            learnerProfileHelper = null;
        }

        super.onDestroy();
    }
}
