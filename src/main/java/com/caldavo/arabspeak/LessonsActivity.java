/*
 * Lists every published lesson as a tappable card, ordered by unit and then sort order, and shows
 * how many are completed. loadLessons reads the same lesson rows twice. The first pass counts
 * totals and completions and picks the first unfinished lesson. The second pass builds one card
 * per row, so the highlighted next card is known before any card is drawn. Completion state comes
 * from ProgressManager for each lesson id, and the counters it fills feed updateOverallProgress;
 * onResume rebuilds the whole list and tapping a card opens LessonActivity with the lesson and
 * unit ids.
 */
package com.caldavo.arabspeak;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public class LessonsActivity extends AppCompatActivity {

    private LinearLayout lessonsContainer;
    private DatabaseHelper databaseHelper;
    private ProgressManager progressManager;

    private TextView lessonsTitle;
    private TextView lessonsSubtitle;
    private TextView lessonsProgress;
    private TextView lessonsProgressPercent;
    private LinearProgressIndicator progressLessons;

    /**
     * Counters and the chosen next lesson are rebuilt on every loadLessons call; nextLessonId
     * stays -1 when every published lesson is completed or there are none.
     */
    private int totalLessons = 0;
    private int completedLessons = 0;
    private int nextLessonId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lessons);

        lessonsContainer = findViewById(R.id.lessonsContainer);
        lessonsTitle = findViewById(R.id.textViewLessonsTitle);
        lessonsSubtitle = findViewById(R.id.textViewLessonsSubtitle);
        lessonsProgress = findViewById(R.id.textViewLessonsProgress);
        lessonsProgressPercent = findViewById(R.id.textViewLessonsProgressPercent);
        progressLessons = findViewById(R.id.progressLessons);

        // Both helpers are created once here and reused by every reload, and onResume checks
        // databaseHelper before reloading.
        databaseHelper = new DatabaseHelper(this);
        progressManager = new ProgressManager(this);

        lessonsTitle.setText("Your Learning Path");
        lessonsSubtitle.setText("Build your Arabic, one lesson at a time.");

        setupOverflowMenu();

        loadLessons();
    }

    private void setupOverflowMenu() {
        ImageButton buttonOverflow = findViewById(R.id.buttonOverflow);

        // A new PopupMenu is built on every tap, so no menu state carries over between openings.
        buttonOverflow.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(this, buttonOverflow);
            popupMenu.getMenuInflater().inflate(R.menu.menu_main, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();

                // Returning true marks the item as handled; ids other than about and feedback fall
                // through to false.
                if (itemId == R.id.action_about) {
                    new AlertDialog.Builder(this)
                            .setTitle("About ArabSpeak")
                            .setMessage(
                                    "ArabSpeak\n\n" +
                                            "Learn Arabic, one sentence at a time.\n\n" +
                                            "Feedback: feedback@mail.example"
                            )
                            .setPositiveButton("OK", null)
                            .show();

                    return true;
                }

                if (itemId == R.id.action_feedback) {
                    // ACTION_SENDTO with a mailto URI limits handlers to email apps; if none is
                    // installed startActivity throws ActivityNotFoundException, which is caught
                    // and shown as a toast instead of crashing the screen.
                    Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
                    feedbackIntent.setData(Uri.parse("mailto:feedback@mail.example"));
                    feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "ArabSpeak Feedback");

                    try {
                        startActivity(feedbackIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(
                                this,
                                "No email app is available.",
                                Toast.LENGTH_LONG
                        ).show();
                    }

                    return true;
                }

                return false;
            });

            popupMenu.show();
        });
    }

    private void loadLessons() {
        // Clearing the container and resetting the counters first keeps repeated calls from
        // onResume from duplicating cards or double-counting.
        lessonsContainer.removeAllViews();

        totalLessons = 0;
        completedLessons = 0;
        nextLessonId = -1;

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        // Only published lessons, ordered by unit then sort order; both passes use this query, so
        // the first unfinished lesson is the first one in display order.
        String query =
                "SELECT id, unit_id, title, description, sort_order " +
                        "FROM lessons " +
                        "WHERE is_published = 1 " +
                        "ORDER BY unit_id, sort_order";

        // First pass: counts and picks the next lesson. Example: rows A (done), B (not done), C
        // (not done) give completedLessons 1, totalLessons 3 and nextLessonId B.
        try (Cursor statsCursor = db.rawQuery(query, null)) {
            while (statsCursor.moveToNext()) {
                int lessonId = statsCursor.getInt(statsCursor.getColumnIndexOrThrow("id"));

                if (progressManager.isLessonCompleted(lessonId)) {
                    completedLessons++;
                } else if (nextLessonId == -1) {
                    nextLessonId = lessonId;
                }

                totalLessons++;
            }
        }

        // Second pass builds the cards in the same order, asking ProgressManager again for each
        // row's completion instead of keeping results from the first pass.
        try (Cursor cursor = db.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                int lessonId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                int unitId = cursor.getInt(cursor.getColumnIndexOrThrow("unit_id"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                int sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("sort_order"));

                boolean completed = progressManager.isLessonCompleted(lessonId);
                // Only the single lesson chosen in the first pass is highlighted, and the extra
                // !completed check keeps a completed lesson from being styled as next.
                boolean isNext = lessonId == nextLessonId && !completed;

                addLessonCard(
                        lessonId,
                        unitId,
                        sortOrder,
                        title,
                        description,
                        completed,
                        isNext
                );
            }
        }

        // Runs after both passes so the header shows the final counters.
        updateOverallProgress();
    }

    /**
     * lessonNumber receives the row's sort_order, so the badge shows that value rather than the
     * card's position in the list.
     */
    private void addLessonCard(
            int lessonId,
            int unitId,
            int lessonNumber,
            String title,
            String description,
            boolean completed,
            boolean isNext
    ) {
        // Inflated against the container with attachToRoot false so item_lesson's layout params
        // apply; the view is added explicitly at the end of this method.
        View lessonView = getLayoutInflater().inflate(
                R.layout.item_lesson,
                lessonsContainer,
                false
        );

        TextView lessonTitle = lessonView.findViewById(R.id.textViewLessonTitle);
        TextView lessonState = lessonView.findViewById(R.id.textViewLessonState);
        TextView lessonNumberView = lessonView.findViewById(R.id.textViewLessonNumber);
        TextView lessonCheck = lessonView.findViewById(R.id.textViewLessonCheck);
        TextView lessonAction = lessonView.findViewById(R.id.textViewLessonAction);
        MaterialCardView lessonCard = lessonView.findViewById(R.id.lessonCard);

        lessonNumberView.setText(String.valueOf(lessonNumber));
        lessonTitle.setText(title);

        // A null or blank description is skipped, leaving the content description as the layout
        // defines it.
        if (description != null && !description.trim().isEmpty()) {
            lessonView.setContentDescription(title + ". " + description);
        }

        // Three exclusive states: completed shows the check mark, next gets the mint highlight,
        // and anything else is a plain start card.
        if (completed) {
            lessonState.setText("Completed");
            lessonCheck.setVisibility(View.VISIBLE);
            lessonCheck.setText("✓");
            lessonAction.setText("→");
        } else if (isNext) {
            lessonState.setText("Next lesson · Continue learning");
            lessonCheck.setVisibility(View.GONE);
            lessonAction.setText("→");

            lessonCard.setCardBackgroundColor(
                    ContextCompat.getColor(this, R.color.mint_light)
            );
            lessonCard.setStrokeColor(
                    ContextCompat.getColor(this, R.color.mint_primary)
            );

            // Stroke and elevation are given in dp and converted to pixels; at density 3.0 the
            // stroke is 6 px and the elevation 15 px.
            float density = getResources().getDisplayMetrics().density;

            lessonCard.setStrokeWidth(
                    (int) (2f * density)
            );
            lessonCard.setCardElevation(5f * density);

            lessonState.setTextColor(
                    ContextCompat.getColor(this, R.color.secondary_dark_teal)
            );
        } else {
            lessonState.setText("Start lesson");
            lessonCheck.setVisibility(View.GONE);
            lessonAction.setText("→");
        }

        // The listener captures this card's lessonId and unitId and passes them as extras under
        // the keys lesson_id and unit_id.
        lessonView.setOnClickListener(v -> {
            Intent intent = new Intent(LessonsActivity.this, LessonActivity.class);
            intent.putExtra("lesson_id", lessonId);
            intent.putExtra("unit_id", unitId);
            startActivity(intent);
        });

        lessonsContainer.addView(lessonView);
    }

    private void updateOverallProgress() {
        // Zero lessons yields 0% instead of dividing by zero; otherwise the float ratio is
        // rounded, e.g. 3 of 7 gives about 42.86, shown as 43%.
        int percentage = totalLessons > 0
                ? Math.round((completedLessons * 100f) / totalLessons)
                : 0;

        lessonsProgress.setText(
                completedLessons + " of " + totalLessons + " lessons completed"
        );

        lessonsProgressPercent.setText(percentage + "%");

        // The bar works in percent, so its max is fixed at 100.
        progressLessons.setMax(100);
        progressLessons.setProgress(percentage);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to this screen so completions made in lessons appear; the null
        // check skips the reload when the helper has not been created.
        if (databaseHelper != null) {
            loadLessons();
        }
    }
}
