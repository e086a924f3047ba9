/*
 * Lists published units in sort_order as inflated cards. Each card shows how many of the unit's
 * published lessons ProgressManager reports as completed, and those counts add up to an overall
 * journey bar. onCreate only binds views and creates the helpers; the list is built in onResume,
 * so progress made in LessonsActivity shows when the user comes back. Each refresh clears the
 * container and the running totals, rebuilds the cards through loadUnits, and only then calls
 * updateOverallProgress, which reads the totals that loadUnits summed. Tapping a card opens
 * LessonsActivity with the unit's id and title.
 */
package com.caldavo.arabspeak;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public class UnitsActivity extends AppCompatActivity {

    private DatabaseHelper databaseHelper;

    private ProgressManager progressManager;

    private LinearLayout unitsContainer;
    private LinearProgressIndicator progressJourney;
    private TextView textViewJourneyProgress;
    private TextView textViewJourneyProgressPercent;

    /**
     * loadUnits sums these across units and updateOverallProgress reads them, so they are valid
     * only after a full refresh.
     */
    private int totalLessons = 0;
    private int completedLessons = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_units);

        unitsContainer = findViewById(R.id.unitsContainer);
        progressJourney = findViewById(R.id.progressJourney);
        textViewJourneyProgressPercent = findViewById(R.id.textViewJourneyProgressPercent);
        textViewJourneyProgress = findViewById(R.id.textViewJourneyProgress);

        databaseHelper = new DatabaseHelper(this);
        progressManager = new ProgressManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is rebuilt on every resume, not just the first, so it reflects completions made
        // elsewhere.
        if (databaseHelper != null && progressManager != null) {
            refreshUnits();
        }
    }

    private void refreshUnits() {
        // The reset and removeAllViews are needed because loadUnits adds with += and appends
        // cards. Without them, each resume would double the totals and repeat the cards.
        totalLessons = 0;
        completedLessons = 0;

        unitsContainer.removeAllViews();

        loadUnits();
        updateOverallProgress();
    }

    private void loadUnits() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT id, title FROM units " +
                        "WHERE is_published = 1 " +
                        "ORDER BY sort_order",
                null
        );

        try {
            while (cursor.moveToNext()) {
                int unitId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                String unitTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));

                // Each unit costs two extra queries, plus one ProgressManager lookup per published
                // lesson.
                int unitTotalLessons = getLessonCount(unitId);
                int unitCompletedLessons = getCompletedLessonCount(unitId);

                totalLessons += unitTotalLessons;
                completedLessons += unitCompletedLessons;

                View unitView = getLayoutInflater()
                        .inflate(R.layout.item_units, unitsContainer, false);

                TextView textViewUnitTitle = unitView.findViewById(R.id.textViewUnitTitle);
                TextView textViewUnitStatus = unitView.findViewById(R.id.textViewUnitStatus);
                TextView textViewUnitProgress = unitView.findViewById(R.id.textViewUnitProgress);
                LinearProgressIndicator progressUnit = unitView.findViewById(R.id.progressUnit);
                TextView textViewUnitAction = unitView.findViewById(R.id.textViewUnitAction);

                textViewUnitTitle.setText(unitTitle);

                // Rounded percentage: 1 of 3 gives 33.3, which rounds to 33, and 2 of 3 gives
                // 66.7, which rounds to 67. A unit with no lessons gets 0 instead of dividing by
                // zero.
                int unitProgress = unitTotalLessons > 0
                        ? Math.round((unitCompletedLessons * 100f) / unitTotalLessons)
                        : 0;

                progressUnit.setProgress(unitProgress);
                textViewUnitProgress.setText(
                        unitCompletedLessons + " of " + unitTotalLessons + " lessons"
                );

                // Branch order matters here. The zero-lesson check comes first because 0 >= 0
                // would otherwise mark an empty unit as completed.
                if (unitTotalLessons == 0) {
                    textViewUnitStatus.setVisibility(View.GONE);
                    textViewUnitAction.setText("Coming soon");
                } else if (unitCompletedLessons >= unitTotalLessons) {
                    textViewUnitStatus.setText("✓");
                    textViewUnitStatus.setVisibility(View.VISIBLE);
                    textViewUnitAction.setText("Unit completed ✓");
                } else if (unitCompletedLessons > 0) {
                    textViewUnitStatus.setText(unitProgress + "%");
                    textViewUnitStatus.setVisibility(View.VISIBLE);
                    textViewUnitAction.setText("Continue learning →");
                } else {
                    textViewUnitStatus.setVisibility(View.GONE);
                    textViewUnitAction.setText("Start this unit →");
                }

                // unitId and unitTitle are declared fresh in each iteration, so each listener
                // keeps its own unit. Cards are clickable in every state, including Coming soon.
                unitView.setOnClickListener(v -> {
                    Intent intent = new Intent(this, LessonsActivity.class);
                    intent.putExtra("unit_id", unitId);
                    intent.putExtra("unit_title", unitTitle);
                    startActivity(intent);
                });

                unitsContainer.addView(unitView);
            }
        } finally {
            cursor.close();
        }
    }

    private int getLessonCount(int unitId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM lessons " +
                        "WHERE unit_id = ? " +
                        "AND is_published = 1",
                new String[]{String.valueOf(unitId)}
        );

        try {
            // COUNT(*) yields exactly one row, so the 0 fallback below is reached only if that row
            // is missing.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        return 0;
    }

    private int getCompletedLessonCount(int unitId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        // This query uses the same unit and published filter as getLessonCount, so it counts a
        // subset of the lessons counted there.
        Cursor cursor = db.rawQuery(
                "SELECT id FROM lessons " +
                        "WHERE unit_id = ? " +
                        "AND is_published = 1 " +
                        "ORDER BY sort_order",
                new String[]{String.valueOf(unitId)}
        );

        int completedCount = 0;

        try {
            while (cursor.moveToNext()) {
                int lessonId = cursor.getInt(0);

                if (progressManager.isLessonCompleted(lessonId)) {
                    completedCount++;
                }
            }
        } finally {
            cursor.close();
        }

        return completedCount;
    }

    private void updateOverallProgress() {
        // The overall percentage weights units by lesson count. For example, units with 4, 0 and 6
        // lessons and 2, 0 and 3 done give 5 of 10, which is 50%.
        int overallProgress = totalLessons > 0
                ? Math.round((completedLessons * 100f) / totalLessons)
                : 0;

        progressJourney.setProgress(overallProgress);
        textViewJourneyProgressPercent.setText(overallProgress + "%");

        // No lessons at all and no lessons done both show the starting message.
        if (totalLessons == 0) {
            textViewJourneyProgress.setText("Your journey begins here.");
        } else if (completedLessons == 0) {
            textViewJourneyProgress.setText("Your journey begins here.");
        } else if (completedLessons >= totalLessons) {
            textViewJourneyProgress.setText("Journey complete — excellent work!");
        } else {
            textViewJourneyProgress.setText(
                    completedLessons + " of " + totalLessons + " lessons completed"
            );
        }
    }
}
