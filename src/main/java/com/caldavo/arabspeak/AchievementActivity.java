/*
 * Builds the achievement screen entirely in code: a scrolling column with a heading, a subtitle
 * and a container that is refilled from the learner profile store each time the activity resumes.
 * onCreate only creates the fixed views. onResume calls loadAchievements, which clears the
 * container, opens a fresh LearnerProfileHelper, counts unlocked rows in one pass, then adds a
 * progress line and one card per row in a second pass over the same cursor. Read failures are
 * shown as an on-screen message rather than thrown, and the helper is kept in a field so the next
 * load or onDestroy can close it.
 */
package com.caldavo.arabspeak;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class AchievementActivity extends Activity {

    /**
     * Cleared at the start of every load, so repeated resumes never stack duplicate cards or
     * messages.
     */
    private LinearLayout achievementList;
    /**
     * Replaced on every load after the previous instance is closed, so at most one is held at a
     * time.
     */
    private LearnerProfileHelper profileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView scrollView = new ScrollView(this);
        // Stretches root to the full screen height when there are only a few cards, so the
        // background colour still fills the screen.
        scrollView.setFillViewport(true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so these and the other padding and margin values here do
        // not scale with screen density.
        root.setPadding(24, 24, 24, 24);
        root.setBackgroundColor(Color.rgb(248, 249, 252));

        TextView title = new TextView(this);
        title.setText("My Achievements");
        title.setTextSize(26);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setTextColor(Color.rgb(35, 45, 65));
        title.setPadding(0, 0, 0, 8);
        root.addView(title);

        TextView subtitle = new TextView(this);
        subtitle.setText("Every milestone is a step forward in your Arabic learning.");
        subtitle.setTextSize(14);
        subtitle.setTextColor(Color.rgb(90, 100, 115));
        subtitle.setPadding(0, 0, 0, 20);
        root.addView(subtitle);

        achievementList = new LinearLayout(this);
        achievementList.setOrientation(LinearLayout.VERTICAL);
        root.addView(
                achievementList,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        scrollView.addView(root);
        setContentView(scrollView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate lets achievements unlocked on another screen appear
        // when the user comes back.
        loadAchievements();
    }

    private void loadAchievements() {
        achievementList.removeAllViews();

        if (profileHelper != null) {
            profileHelper.close();
        }

        profileHelper = new LearnerProfileHelper(this);

        // try-with-resources closes the cursor on every exit, including the early return below,
        // and skips the close when the cursor is null.
        try (Cursor cursor = profileHelper.getAllAchievements()) {
            // A null or empty result shows a single message and no progress line.
            if (cursor == null || cursor.getCount() == 0) {
                addMessage("No achievements are available yet.");
                return;
            }

            int unlocked = 0;

            // The first pass only counts rows. For example, three rows with is_unlocked values 1,
            // 0, 1 give "2 of 3 achievements unlocked". Any value other than 1 counts as locked.
            while (cursor.moveToNext()) {
                boolean isUnlocked =
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_unlocked")) == 1;

                if (isUnlocked) {
                    unlocked++;
                }
            }

            TextView progress = new TextView(this);
            progress.setText(unlocked + " of " + cursor.getCount() + " achievements unlocked");
            progress.setTextSize(16);
            progress.setTypeface(null, android.graphics.Typeface.BOLD);
            progress.setTextColor(Color.rgb(35, 45, 65));
            progress.setPadding(0, 0, 0, 16);
            achievementList.addView(progress);

            // Moves back to before the first row so the next moveToNext lands on row 0. Without
            // this, the card loop would add nothing, because the cursor already sits past the last
            // row.
            cursor.moveToPosition(-1);

            while (cursor.moveToNext()) {
                addAchievementCard(
                        cursor.getString(cursor.getColumnIndexOrThrow("title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("description")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_unlocked")) == 1
                );
            }

        } catch (Exception e) {
            // Any exception ends up here, including a missing column from getColumnIndexOrThrow.
            // Views already added, such as the progress line, stay, and this message is appended
            // below them.
            addMessage("Unable to load achievements. Please try again.");
        }
    }

    /**
     * The single unlocked flag drives the background, the star glyph, the icon and status colours,
     * and the status text together, so locked and unlocked cards differ only through it.
     */
    private void addAchievementCard(String title, String description, boolean unlocked) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(18, 18, 18, 18);
        card.setBackgroundColor(unlocked
                ? Color.rgb(230, 244, 234)
                : Color.WHITE);

        LinearLayout.LayoutParams cardParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        cardParams.bottomMargin = 14;

        TextView icon = new TextView(this);
        icon.setText(unlocked ? "★" : "☆");
        icon.setTextSize(34);
        icon.setTextColor(unlocked
                ? Color.rgb(35, 115, 66)
                : Color.rgb(145, 150, 160));
        icon.setGravity(Gravity.CENTER);
        // The fixed 58x64 pixel box keeps every text column starting at the same x position,
        // whichever star glyph is shown.
        card.addView(
                icon,
                new LinearLayout.LayoutParams(58, 64)
        );

        LinearLayout textColumn = new LinearLayout(this);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.setPadding(12, 0, 0, 0);

        TextView cardTitle = new TextView(this);
        cardTitle.setText(title);
        cardTitle.setTextSize(17);
        cardTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        cardTitle.setTextColor(Color.rgb(35, 45, 65));
        textColumn.addView(cardTitle);

        TextView cardDescription = new TextView(this);
        cardDescription.setText(description);
        cardDescription.setTextSize(14);
        cardDescription.setTextColor(Color.rgb(90, 100, 115));

        LinearLayout.LayoutParams descriptionParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        descriptionParams.topMargin = 5;

        textColumn.addView(cardDescription, descriptionParams);

        TextView status = new TextView(this);
        status.setText(unlocked ? "UNLOCKED" : "NOT YET UNLOCKED");
        status.setTextSize(12);
        status.setTypeface(null, android.graphics.Typeface.BOLD);
        status.setTextColor(unlocked
                ? Color.rgb(35, 115, 66)
                : Color.rgb(120, 125, 135));

        LinearLayout.LayoutParams statusParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        statusParams.topMargin = 8;

        textColumn.addView(status, statusParams);
        // A width of 0 with weight 1 gives the text column all the width left after the icon, so
        // long titles and descriptions wrap inside the card.
        card.addView(
                textColumn,
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1
                )
        );

        // cardParams, with its bottom margin, only takes effect when the card is attached here.
        achievementList.addView(card, cardParams);
    }

    /**
     * Serves both the empty case and the error case; because it goes into achievementList, the
     * next load clears it.
     */
    private void addMessage(String message) {
        TextView text = new TextView(this);
        text.setText(message);
        text.setTextSize(16);
        text.setTextColor(Color.rgb(90, 100, 115));
        text.setPadding(0, 20, 0, 20);
        achievementList.addView(text);
    }

    @Override
    protected void onDestroy() {
        // Closes the helper from the last load before the activity is torn down.
        if (profileHelper != null) {
            profileHelper.close();
            profileHelper = null;
        }

        super.onDestroy();
    }
}
