/*
 * Shows the ten drill types for one lesson, taken from the "lesson_id" extra, as buttons. Only
 * drill types for which DrillDatabase returns questions are enabled, and ProgressManager's
 * completion flags add a check prefix to finished ones. Each button starts DrillActivity with the
 * lesson id and drill type id. A separate review button totals due counts from
 * LearnerProfileHelper and opens a picker that starts DrillActivity with a review flag. onCreate
 * builds the managers and the first button state; onResume rebuilds the buttons, the completion
 * bar and the review button so results from a drill appear on return.
 */
package com.caldavo.arabspeak;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;
import java.util.List;

public class PracticeActivity extends AppCompatActivity {
    private int lessonId;

    private LinearProgressIndicator progressPractice;
    private Button buttonReviewDue;

    private DrillDatabase drillDatabase;
    private ProgressManager progressManager;
    /**
     * Indexed directly by drill type id; ids always run 1 to 10 where this is read, so slot 0 is
     * never used and no offset is needed.
     */
    static final String[] DRILL_TITLES = {
            "",
            "Listen & Identify",
            "Listen & Choose",
            "Arabic to English",
            "Arabic to Urdu",
            "Word Meaning",
            "Build the Sentence",
            "Complete the Sentence",
            "Find the Missing Word",
            "Change the Sentence",
            "Recall"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);

        progressPractice = findViewById(R.id.progressPractice);
        buttonReviewDue = findViewById(R.id.buttonReviewDue);
        // The listener is attached before lessonId is read below, but showReviewDialog only runs
        // on a click, by which time lessonId is set.
        buttonReviewDue.setOnClickListener(v -> showReviewDialog());
        Button buttonBackToLessons = findViewById(R.id.buttonBackToLessons);

        buttonBackToLessons.setOnClickListener(v -> {
            Intent intent = new Intent(PracticeActivity.this, LessonsActivity.class);

            // pass the correct unit info
            int unitId = getIntent().getIntExtra("unit_id", -1);
            // A missing unit extra reads as -1 and is sent on as unit 1, so LessonsActivity always
            // receives a unit id.
            if (unitId != -1) {
                intent.putExtra("unit_id", unitId);
            } else {
                intent.putExtra("unit_id", 1);
            }
            intent.putExtra("unit_title", "Situational Arabic");

            startActivity(intent);
            // finish removes this screen, so going back from the lessons list does not return
            // here.
            finish();
        });



        // -1 marks an absent extra; the screen then closes before any manager is created, which
        // leaves progressManager null for onResume to detect.
        lessonId = getIntent().getIntExtra("lesson_id", -1);
        if (lessonId == -1) {
            Toast.makeText(this, "Invalid lesson.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        drillDatabase = new DrillDatabase(this);
        progressManager = new ProgressManager(this);

        // Button ids pair one to one with drill type ids; refreshDrillButtons repeats this mapping
        // and must be kept in step with it.
        setupDrillButton(R.id.buttonDrill1, 1);
        setupDrillButton(R.id.buttonDrill2, 2);
        setupDrillButton(R.id.buttonDrill3, 3);
        setupDrillButton(R.id.buttonDrill4, 4);
        setupDrillButton(R.id.buttonDrill5, 5);
        setupDrillButton(R.id.buttonDrill6, 6);
        setupDrillButton(R.id.buttonDrill7, 7);
        setupDrillButton(R.id.buttonDrill8, 8);
        setupDrillButton(R.id.buttonDrill9, 9);
        setupDrillButton(R.id.buttonDrill10, 10);
    }

    /**
     * Sets one button's enabled state, label and click target. The question list is queried again
     * on every call, so a drill type that gains or loses questions changes state on the next
     * onResume.
     */
    private void setupDrillButton(int buttonId, int drillTypeId) {
        Button button = findViewById(buttonId);

        List<DrillQuestion> questions = drillDatabase.getQuestions(drillTypeId, lessonId);

        // Null and empty are treated alike: the button is disabled and the method returns before
        // any listener is set.
        if (questions == null || questions.isEmpty()) {
            button.setEnabled(false);
            return;
        }

        button.setEnabled(true);

        if (progressManager.isDrillCompleted(lessonId, drillTypeId)) {
            String currentText = button.getText().toString();
            // This runs on every onResume, so the prefix check keeps the label from growing to "✓
            // ✓ ..." after repeated returns.
            if (!currentText.startsWith("✓")) {
                button.setText("✓ " + currentText);
            }
        }

        button.setOnClickListener(v -> {
            Intent intent = new Intent(PracticeActivity.this, DrillActivity.class);
            intent.putExtra("lesson_id", lessonId);
            intent.putExtra("drill_type_id", drillTypeId);
            startActivity(intent);
        });
    }

    private void updatePracticeProgress() {
        int completedCount = 0;

        // Counts flags for all ten drill types, whether or not they have questions, so the value
        // ranges 0 to 10; with drills 1, 3 and 4 done, the bar is set to 3.
        for (int drillTypeId = 1; drillTypeId <= 10; drillTypeId++) {
            if (progressManager.isDrillCompleted(lessonId, drillTypeId)) {
                completedCount++;
            }
        }

        progressPractice.setProgress(completedCount);
    }

    private void refreshDrillButtons() {
        setupDrillButton(R.id.buttonDrill1, 1);
        setupDrillButton(R.id.buttonDrill2, 2);
        setupDrillButton(R.id.buttonDrill3, 3);
        setupDrillButton(R.id.buttonDrill4, 4);
        setupDrillButton(R.id.buttonDrill5, 5);
        setupDrillButton(R.id.buttonDrill6, 6);
        setupDrillButton(R.id.buttonDrill7, 7);
        setupDrillButton(R.id.buttonDrill8, 8);
        setupDrillButton(R.id.buttonDrill9, 9);
        setupDrillButton(R.id.buttonDrill10, 10);
    }

    private void refreshReviewButton() {
        // lessonId <= 0 covers the -1 sentinel, so nothing is queried for an invalid lesson.
        if (buttonReviewDue == null || lessonId <= 0) {
            return;
        }

        int dueCount = 0;
        LearnerProfileHelper profileHelper = new LearnerProfileHelper(this);

        // Sums due items over all ten drill types: 2 due in drill 3 plus 1 in drill 8 gives
        // "Review Due Questions (3)". The helper is closed in finally even if a query throws.
        try {
            for (int drillTypeId = 1; drillTypeId <= 10; drillTypeId++) {
                dueCount += profileHelper.getDueReviewCount(lessonId, drillTypeId);
            }
        } finally {
            profileHelper.close();
        }

        if (dueCount > 0) {
            buttonReviewDue.setText("Review Due Questions (" + dueCount + ")");
            buttonReviewDue.setVisibility(View.VISIBLE);
            buttonReviewDue.setEnabled(true);
        } else {
            buttonReviewDue.setVisibility(View.GONE);
        }
    }
    /**
     * Fills the lists in drill-type order and only for drill types with due items, so a dialog row
     * position maps back to a drill type id.
     */
    private void showReviewDialog() {
        List<Integer> drillTypeIds = new ArrayList<>();
        List<Integer> dueCounts = new ArrayList<>();
        List<String> choices = new ArrayList<>();

        LearnerProfileHelper profileHelper = new LearnerProfileHelper(this);
        try {
            for (int drillTypeId = 1; drillTypeId <= 10; drillTypeId++) {
                int dueCount = profileHelper.getDueReviewCount(lessonId, drillTypeId);

                if (dueCount > 0) {
                    drillTypeIds.add(drillTypeId);
                    dueCounts.add(dueCount);
                    choices.add(DRILL_TITLES[drillTypeId] + " (" + dueCount + " due)");
                }
            }
        } finally {
            profileHelper.close();
        }

        // Due counts can drop between showing the button and clicking it, so an empty result also
        // refreshes the button, which then hides it.
        if (drillTypeIds.isEmpty()) {
            Toast.makeText(this, "There are no questions due for review.", Toast.LENGTH_SHORT).show();
            refreshReviewButton();
            return;
        }

        String[] items = choices.toArray(new String[0]);

        new AlertDialog.Builder(this)
                .setTitle("Choose a Review Drill")
                .setItems(items, (dialog, which) -> {
                    // Rows were added in the same order as drillTypeIds. For example, with items
                    // due only in drills 3 and 8, row 1 maps to drill 8.
                    int selectedDrillTypeId = drillTypeIds.get(which);

                    Intent intent = new Intent(PracticeActivity.this, DrillActivity.class);
                    intent.putExtra("lesson_id", lessonId);
                    intent.putExtra("drill_type_id", selectedDrillTypeId);
                    // review_mode is the only difference from the normal launch in
                    // setupDrillButton.
                    intent.putExtra("review_mode", true);
                    startActivity(intent);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skips the refresh when onCreate returned early on an invalid lesson, because the
        // managers were never created.
        if (progressManager == null || lessonId == -1) {
            return;
        }

        // All three rerun here because completion flags and due counts can change while
        // DrillActivity is in front.
        refreshDrillButtons();
        updatePracticeProgress();
        refreshReviewButton();

    }
}
