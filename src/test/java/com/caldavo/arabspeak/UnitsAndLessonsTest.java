/*
 * Checks the units screen and the lessons screen against lesson progress recorded through
 * ProgressManager on the application context before each activity is built. The first test marks
 * lessons 1 to 3 done and reads each unit card's counts, percent, progress bar and action text,
 * then the journey totals, and follows a card tap to LessonsActivity. The second marks only lesson
 * 1 and checks lesson states, the highlighted next lesson and the lesson that opens. The third
 * drives the overflow menu's feedback item with and without a resolvable mail activity.
 */
package com.caldavo.arabspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnitsAndLessonsTest {

    /**
     * Fails with an exception if the id is missing under the given view or is not a TextView, so
     * each call also asserts the view's presence.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void unitsShowPublishedUnitsWithProgressAndOpenTheirLessons() {
        // Progress is written before the activity is built, so the screen reads it during setup.
        ProgressManager progress = new ProgressManager(RuntimeEnvironment.getApplication());
        progress.markLessonCompleted(1);
        progress.markLessonCompleted(2);
        progress.markLessonCompleted(3);

        UnitsActivity units = Robolectric.buildActivity(UnitsActivity.class).setup().get();
        LinearLayout container = units.findViewById(R.id.unitsContainer);
        assertEquals(3, container.getChildCount());

        View greetings = container.getChildAt(0);
        assertEquals("Greetings & Introductions", text(greetings, R.id.textViewUnitTitle));
        // The first unit holds lessons 1 and 2, both marked done, so it counts 2 of 2 and shows
        // its completed action.
        assertEquals("2 of 2 lessons", text(greetings, R.id.textViewUnitProgress));
        assertEquals("Unit completed ✓", text(greetings, R.id.textViewUnitAction));

        View everyday = container.getChildAt(1);
        // The second unit holds lessons 3 and 4 with only 3 done: 1 of 2 gives 50 for both the
        // label and the progress bar.
        assertEquals("1 of 2 lessons", text(everyday, R.id.textViewUnitProgress));
        assertEquals("50%", text(everyday, R.id.textViewUnitStatus));
        assertEquals(50, ((LinearProgressIndicator) everyday.findViewById(R.id.progressUnit)).getProgress());
        assertEquals("Continue learning →", text(everyday, R.id.textViewUnitAction));

        View situational = container.getChildAt(2);
        // A unit with no published lessons counts 0 of 0 and has its percent label gone rather
        // than showing a number.
        assertEquals("0 of 0 lessons", text(situational, R.id.textViewUnitProgress));
        assertEquals("Coming soon", text(situational, R.id.textViewUnitAction));
        assertEquals(View.GONE, situational.findViewById(R.id.textViewUnitStatus).getVisibility());

        // Totals run over every published lesson: 3 completed of 4 gives 75%.
        assertEquals("3 of 4 lessons completed", text(units.getWindow().getDecorView(), R.id.textViewJourneyProgress));
        assertEquals("75%", text(units.getWindow().getDecorView(), R.id.textViewJourneyProgressPercent));

        // Tapping a unit card should start LessonsActivity carrying that unit's id and title as
        // extras.
        everyday.performClick();
        Intent lessons = shadowOf(units).getNextStartedActivity();
        assertEquals(LessonsActivity.class.getName(), lessons.getComponent().getClassName());
        assertEquals(2, lessons.getIntExtra("unit_id", -1));
        assertEquals("Everyday Life", lessons.getStringExtra("unit_title"));
    }

    @Test
    public void lessonsListEveryPublishedLessonAndHighlightTheNext() {
        new ProgressManager(RuntimeEnvironment.getApplication()).markLessonCompleted(1);

        // Built with no extras, yet the list holds all four published lessons across units.
        LessonsActivity activity = Robolectric.buildActivity(LessonsActivity.class).setup().get();
        LinearLayout container = activity.findViewById(R.id.lessonsContainer);
        assertEquals(4, container.getChildCount());

        View first = container.getChildAt(0);
        assertEquals("Greetings", text(first, R.id.textViewLessonTitle));
        assertEquals("Completed", text(first, R.id.textViewLessonState));
        assertEquals(View.VISIBLE, first.findViewById(R.id.textViewLessonCheck).getVisibility());

        View next = container.getChildAt(1);
        // The first lesson not completed, id 2, is the one styled as next, with the mint_light
        // card background.
        assertEquals("2", text(next, R.id.textViewLessonNumber));
        assertEquals("Next lesson · Continue learning", text(next, R.id.textViewLessonState));
        assertEquals(ContextCompat.getColor(activity, R.color.mint_light),
                ((MaterialCardView) next.findViewById(R.id.lessonCard)).getCardBackgroundColor().getDefaultColor());

        View home = container.getChildAt(2);
        assertEquals("At Home", text(home, R.id.textViewLessonTitle));
        // At Home is third in the list but numbered 1 because numbering restarts within each unit;
        // its intent carries lesson_id 3 and unit_id 2.
        assertEquals("1", text(home, R.id.textViewLessonNumber));
        assertEquals("Start lesson", text(home, R.id.textViewLessonState));

        View root = activity.getWindow().getDecorView();
        // One completed lesson of four gives 25%.
        assertEquals("1 of 4 lessons completed", text(root, R.id.textViewLessonsProgress));
        assertEquals("25%", text(root, R.id.textViewLessonsProgressPercent));

        home.performClick();
        Intent lesson = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(3, lesson.getIntExtra("lesson_id", -1));
        assertEquals(2, lesson.getIntExtra("unit_id", -1));
    }

    @Test
    public void lessonsOverflowSaysSoWhenNoMailAppIsThere() {
        LessonsActivity activity = Robolectric.buildActivity(LessonsActivity.class).setup().get();
        activity.findViewById(R.id.buttonOverflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();

        // The listener is called directly with the menu's feedback item instead of clicking a
        // popup row; with no activity checking, the mailto intent is simply recorded.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_feedback));
        assertEquals("mailto:feedback@mail.example", shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, and the test expects the user to see a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_feedback));
        assertTrue(ShadowToast.showedToast("No email app is available."));
    }
}
