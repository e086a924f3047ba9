/*
 * Home dashboard that greets the learner, shows reward and course progress, and offers a shortcut
 * back into the course. With no saved profile it first forces a name prompt; afterwards the
 * greeting uses the stored name. Every onResume recomputes lesson and sentence counts from
 * published database rows combined with completion flags from ProgressManager, and picks a lesson
 * to resume. The chosen resumeLessonId and resumeUnitId are fields shared with the Continue button
 * handler, which opens the lesson list for that unit or announces course completion. The bottom
 * bar and overflow menu route to other screens, an about dialog and an email feedback form.
 */
package com.caldavo.arabspeak;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

public class MainActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and used for the learner's name and the reward counters.
     */
    private LearnerProfileHelper learnerProfileHelper;
    /**
     * Written by refreshDashboardStats on each resume; -1 means no unfinished lesson with
     * published sentences was found, so the Continue button shows the completion dialog, and
     * resumeUnitId then falls back to 1.
     */
    private int resumeLessonId = -1;
    private int resumeUnitId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        learnerProfileHelper = new LearnerProfileHelper(this);

        setupLearnerGreeting();
        setupOverflowMenu();

        // BottomNavigationView — mark Home as selected
        BottomNavigationView bottomNav = findViewById(R.id.bottomNavigation);
        // Home is selected before the listener below is attached, so this call does not run the
        // navigation handler.
        bottomNav.setSelectedItemId(R.id.navigation_home);

        // The resume fields are read at click time, so the button uses whatever the most recent
        // onResume computed.
        findViewById(R.id.buttonContinueLearning).setOnClickListener(v -> {
            if (resumeLessonId == -1) {
                new AlertDialog.Builder(this)
                        .setTitle("Course Completed")
                        .setMessage("Congratulations! You have completed all available lessons.")
                        .setPositiveButton("OK", null)
                        .show();
                return;
            }

            // Opens the lesson list for the resume unit, not the specific lesson; unit_title is
            // always the same fixed string.
            Intent intent = new Intent(MainActivity.this, LessonsActivity.class);
            intent.putExtra("unit_id", resumeUnitId);
            intent.putExtra("unit_title", "Situational Arabic");
            startActivity(intent);
        });

        // Handle BottomNavigationView clicks
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int itemId = item.getItemId();

                // Returning true keeps the tapped item selected; false for unknown ids leaves the
                // selection unchanged.
                if (itemId == R.id.navigation_home) {
                    // Already on Home
                    return true;

                } else if (itemId == R.id.navigation_learn) {
                    // Navigate to Learn
                    Intent intent = new Intent(MainActivity.this, UnitsActivity.class);
                    startActivity(intent);
                    return true;

                } else if (itemId == R.id.navigation_me) {
                    // Navigate to Me (Profile)
                    navigateToMe();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Navigate to Learn section
     */
    private void navigateToLearn() {
        // Opens the lesson list for unit 1 with the same fixed title the Continue button sends.
        Intent intent = new Intent(MainActivity.this, LessonsActivity.class);
        intent.putExtra("unit_id", 1);
        intent.putExtra("unit_title", "Situational Arabic");
        startActivity(intent);
    }

    /**
     * Navigate to Me (Profile/Progress)
     */
    private void navigateToMe() {
        Intent intent = new Intent(MainActivity.this, ProgressActivity.class);
        startActivity(intent);
    }

    private void setupOverflowMenu() {
        ImageButton buttonOverflow = findViewById(R.id.buttonOverflow);

        buttonOverflow.setOnClickListener(v -> {
            // The menu is rebuilt on every tap; about and feedback are handled and any other id
            // returns false.
            PopupMenu popupMenu = new PopupMenu(this, buttonOverflow);

            popupMenu.getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();

                if (itemId == R.id.action_about) {
                    showAboutDialog();
                    return true;
                }

                if (itemId == R.id.action_feedback) {
                    sendFeedback();
                    return true;
                }

                return false;
            });

            popupMenu.show();
        });
    }

    private void showAboutDialog() {
        new AlertDialog.Builder(this)
                .setTitle("About ArabSpeak")
                .setMessage(
                        "ArabSpeak\n\n" +
                                "Learn Arabic, one sentence at a time.\n\n" +
                                "Developed by ArabSpeak\n\n" +
                                "Feedback: feedback@mail.example"
                )
                .setPositiveButton("OK", null)
                .show();
    }

    private void sendFeedback() {
        // SENDTO with a mailto URI limits handlers to email apps, with the subject and a fill-in
        // template body prefilled. If no app can take it, ActivityNotFoundException is caught and
        // a dialog explains instead of crashing.
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
        feedbackIntent.setData(Uri.parse("mailto:feedback@mail.example"));
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "ArabSpeak Feedback");
        feedbackIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Feedback category: Bug / Suggestion / Other\n\n" +
                        "Lesson or sentence (if applicable):\n\n" +
                        "Description:\n\n" +
                        "Steps to reproduce (if applicable):\n"
        );

        try {
            startActivity(feedbackIntent);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(this)
                    .setTitle("No Email App Found")
                    .setMessage("Please configure an email app to send feedback to feedback@mail.example.")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    private void setupLearnerGreeting() {
        // Whether a profile exists decides between showing the stored greeting and showing the
        // blocking name prompt.
        if (learnerProfileHelper.hasProfile()) {
            displayLearnerGreeting();
        } else {
            showNameEntryDialog();
        }
    }

    private void showNameEntryDialog() {
        // Single-line, cap-words input: each word starts capitalized and Enter adds no line
        // breaks.
        EditText nameInput = new EditText(this);
        nameInput.setSingleLine(true);
        nameInput.setHint("What should we call you?");
        nameInput.setInputType(
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS
        );
        nameInput.setGravity(Gravity.START);

        new AlertDialog.Builder(this)
                .setTitle("Welcome to ArabSpeak!")
                .setMessage("Enter the name you would like us to use.")
                .setView(nameInput)
                .setCancelable(false)
                .setPositiveButton("Continue", (dialog, which) -> {
                    // Whitespace-only input trims to empty, and a fresh dialog is shown after the
                    // current one closes. Because the dialog is not cancelable, the learner cannot
                    // get past it without a name.
                    String name = nameInput.getText().toString().trim();

                    if (name.isEmpty()) {
                        showNameEntryDialog();
                        return;
                    }

                    // The profile is saved before the greeting reads the name back through
                    // getDisplayName.
                    learnerProfileHelper.saveProfile(name);
                    displayLearnerGreeting();
                })
                .show();
    }

    private void displayLearnerGreeting() {
        String learnerName = learnerProfileHelper.getDisplayName();
        TextView textViewWelcome = findViewById(R.id.textViewWelcome);

        // A null or blank stored name falls back to a greeting without a name.
        if (learnerName == null || learnerName.trim().isEmpty()) {
            textViewWelcome.setText("Marhaba!\nLearn Arabic, one sentence at a time.");
            return;
        }

        textViewWelcome.setText(
                "Marhaba, " + learnerName + "!\n" +
                        "Learn Arabic, one sentence at a time."
        );
    }

    /**
     * Computes every dashboard number from the database and stores the resume target in the fields
     * the Continue button uses. It opens its own DatabaseHelper on each call and closes it in the
     * finally block.
     */
    private void refreshDashboardStats() {
        // Reward counters come from the profile helper and are set before, and apart from, the
        // database work.
        refreshRewardStats();

        TextView textViewLessonsProgress = findViewById(R.id.textViewLessonsProgress);
        TextView textViewSentencesAvailable = findViewById(R.id.textViewSentencesAvailable);
        TextView textViewResumePosition = findViewById(R.id.textViewResumePosition);
        TextView textViewResumeSentence = findViewById(R.id.textViewResumeSentence);
        ProgressBar progressResumeSentence = findViewById(R.id.progressResumeSentence);

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        ProgressManager progressManager = new ProgressManager(this);

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            int totalLessons = 0;
            try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM lessons WHERE is_published = 1", null)) {
                if (cursor.moveToFirst()) totalLessons = cursor.getInt(0);
            }

            int totalSentences = 0;
            // A sentence counts only when both it and its lesson are published, so sentences in
            // hidden lessons don't inflate the total.
            String sentenceCountQuery =
                    "SELECT COUNT(*) FROM sentences s " +
                            "INNER JOIN lessons l ON l.id = s.lesson_id " +
                            "WHERE s.is_published = 1 " +
                            "AND l.is_published = 1";
            try (Cursor cursor = db.rawQuery(sentenceCountQuery, null)) {
                if (cursor.moveToFirst()) totalSentences = cursor.getInt(0);
            }

            int completedLessons = 0;
            // Completed lessons are found by checking each published id with ProgressManager,
            // because completion comes from it rather than from these queries.
            try (Cursor lessonCursor = db.rawQuery("SELECT id FROM lessons WHERE is_published = 1", null)) {
                while (lessonCursor.moveToNext()) {
                    if (progressManager.isLessonCompleted(lessonCursor.getInt(0))) completedLessons++;
                }
            }

            int completedSentences = 0;
            String completedSentencesQuery =
                    "SELECT s.id, s.lesson_id FROM sentences s " +
                            "INNER JOIN lessons l ON l.id = s.lesson_id " +
                            "WHERE s.is_published = 1 " +
                            "AND l.is_published = 1";
            try (Cursor sentenceCursor = db.rawQuery(completedSentencesQuery, null)) {
                while (sentenceCursor.moveToNext()) {
                    long sentenceId = sentenceCursor.getLong(0);
                    int lessonId = sentenceCursor.getInt(1);
                    // A sentence counts as done if its whole lesson is completed or it was marked
                    // on its own, so finishing a lesson credits all its sentences.
                    if (progressManager.isLessonCompleted(lessonId) || progressManager.isSentenceCompleted(lessonId, sentenceId)) {
                        completedSentences++;
                    }
                }
            }

            textViewLessonsProgress.setText(completedLessons + " / " + totalLessons);
            // Remaining sentences are clamped at zero; e.g. 120 total with 45 done shows 75.
            textViewSentencesAvailable.setText(String.valueOf(Math.max(0, totalSentences - completedSentences)));

            // Resume values are reset before each search so a target from an earlier resume is
            // never reused.
            resumeLessonId = -1;
            resumeUnitId = 1;
            String resumeLessonTitle = "Lesson 1";
            String resumeCounts;
            int resumeCurrentSentence = 1;
            int resumeTotalSentences = 0;

            int currentLessonId = progressManager.getCurrentLessonId();

            // Priority 1 — Continue the real current lesson if it is unfinished.
            if (currentLessonId != -1 && !progressManager.isLessonCompleted(currentLessonId)) {
                // Putting the published filter in the LEFT JOIN's ON clause keeps the lesson row
                // even with no published sentences, giving a count of 0. The totalCount check then
                // skips that lesson.
                String currentLessonQuery = "SELECT l.id, l.unit_id, l.sort_order, COUNT(s.id) " +
                        "FROM lessons l " +
                        "LEFT JOIN sentences s ON s.lesson_id = l.id AND s.is_published = 1 " +
                        "WHERE l.id = ? AND l.is_published = 1 " +
                        "GROUP BY l.id, l.unit_id, l.sort_order";
                try (Cursor currentLessonCursor = db.rawQuery(currentLessonQuery, new String[]{String.valueOf(currentLessonId)})) {
                    if (currentLessonCursor.moveToFirst()) {
                        int totalCount = currentLessonCursor.getInt(3);
                        if (totalCount > 0) {
                            resumeLessonId = currentLessonCursor.getInt(0);
                            resumeUnitId = currentLessonCursor.getInt(1);
                            int sortOrder = currentLessonCursor.getInt(2);
                            resumeLessonTitle = "Lesson " + sortOrder;
                            resumeTotalSentences = totalCount;
                            // The saved index is zero-based and out-of-range values fall back to
                            // 0, while the shown number is one-based: saved 4 of 10 shows Sentence
                            // 5, saved 12 of 10 shows Sentence 1.
                            int savedIndex = progressManager.getSavedSentenceIndexForLesson(resumeLessonId);
                            if (savedIndex < 0 || savedIndex >= resumeTotalSentences) {
                                savedIndex = 0;
                            }
                            resumeCurrentSentence = savedIndex + 1;
                        }
                    }
                }
            }

            // Priority 2 — If the current lesson is completed or does not exist, find the next lesson with published sentences.
            if (resumeLessonId == -1) {
                // HAVING drops lessons without published sentences, and ordering by unit then sort
                // order makes the loop pick the earliest unfinished lesson.
                String fallbackQuery = "SELECT l.id, l.unit_id, l.sort_order, COUNT(s.id) " +
                        "FROM lessons l " +
                        "LEFT JOIN sentences s ON s.lesson_id = l.id AND s.is_published = 1 " +
                        "WHERE l.is_published = 1 " +
                        "GROUP BY l.id, l.unit_id, l.sort_order " +
                        "HAVING COUNT(s.id) > 0 " +
                        "ORDER BY l.unit_id ASC, l.sort_order ASC";
                try (Cursor fallbackCursor = db.rawQuery(fallbackQuery, null)) {
                    while (fallbackCursor.moveToNext()) {
                        int lessonId = fallbackCursor.getInt(0);
                        if (!progressManager.isLessonCompleted(lessonId)) {
                            resumeLessonId = lessonId;
                            resumeUnitId = fallbackCursor.getInt(1);
                            int sortOrder = fallbackCursor.getInt(2);
                            resumeLessonTitle = "Lesson " + sortOrder;
                            resumeTotalSentences = fallbackCursor.getInt(3);
                            int savedIndex = progressManager.getSavedSentenceIndexForLesson(lessonId);
                            if (savedIndex < 0 || savedIndex >= resumeTotalSentences) {
                                savedIndex = 0;
                            }
                            resumeCurrentSentence = savedIndex + 1;
                            // Stops at the first unfinished lesson so later rows cannot overwrite
                            // the choice.
                            break;
                        }
                    }
                }
            }

            // No candidate from either search means the course is complete. Max 1 with progress 1
            // draws a full bar, and the early return skips the per-sentence count.
            if (resumeLessonId == -1) {
                textViewResumePosition.setText("Course Completed");
                textViewResumeSentence.setText("Congratulations! You have completed all available lessons.");
                progressResumeSentence.setMax(1);
                progressResumeSentence.setProgress(1);
                return;
            }

            // Counts only sentences marked on their own in the resume lesson, unlike the dashboard
            // total, which also credits whole completed lessons.
            int resumeCompletedCount = 0;
            try (Cursor lessonSentenceCursor = db.rawQuery("SELECT id FROM sentences WHERE lesson_id = ? AND is_published = 1", new String[]{String.valueOf(resumeLessonId)})) {
                while (lessonSentenceCursor.moveToNext()) {
                    long sentenceId = lessonSentenceCursor.getLong(0);
                    if (progressManager.isSentenceCompleted(resumeLessonId, sentenceId)) {
                        resumeCompletedCount++;
                    }
                }
            }

            // Clamped at zero; e.g. 10 sentences with 3 marked gives Completed: 3 | Remaining: 7.
            int remainingSentences = Math.max(0, resumeTotalSentences - resumeCompletedCount);
            resumeCounts = "Current: Sentence " + resumeCurrentSentence + " of " + resumeTotalSentences +
                    "\nCompleted: " + resumeCompletedCount + " | Remaining: " + remainingSentences;

            textViewResumePosition.setText(resumeLessonTitle);
            textViewResumeSentence.setText(resumeCounts);
            // The bar's max is the sentence count, so it fills by marked sentences rather than by
            // the current position.
            progressResumeSentence.setMax(resumeTotalSentences);
            progressResumeSentence.setProgress(resumeCompletedCount);

        } finally {
            // Runs even when a query throws, so the helper opened in this call is always closed.
            dbHelper.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every return so progress made in lessons shows and the Continue button
        // gets a fresh target.
        refreshDashboardStats();
    }

    private void refreshRewardStats() {
        TextView totalXpTextView = findViewById(R.id.textViewTotalXp);
        TextView gemBalanceTextView = findViewById(R.id.textViewGemBalance);
        TextView currentStreakTextView = findViewById(R.id.textViewCurrentStreak);

        // Reward values are read from the profile helper with no database access.
        int totalXp = learnerProfileHelper.getTotalXp();
        int gemBalance = learnerProfileHelper.getGemBalance();
        int currentStreak = learnerProfileHelper.getCurrentStreak();

        totalXpTextView.setText("⚡ " + totalXp + " XP");
        gemBalanceTextView.setText("💎 " + gemBalance);
        currentStreakTextView.setText("🔥 " + currentStreak);
    }
}
