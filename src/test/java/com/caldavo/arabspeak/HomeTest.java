/*
 * Drives the home screen under Robolectric: each test seeds learner data through
 * LearnerProfileHelper and ProgressManager, builds MainActivity, then reads its views, dialogs,
 * popup menu and started intents through shadows. Data written before setup() is what the first
 * render sees. When data changes afterwards, the test pauses and resumes the activity so the
 * screen reads it again. The main looper is idled after dialog button clicks so posted work, such
 * as reopening the name prompt, runs before the assertions.
 */
package com.caldavo.arabspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Saves a profile only when a name is given, so null keeps the first-run state with no
     * learner; setup() runs create, start and resume, so the screen has rendered before the caller
     * asserts.
     */
    private MainActivity openHomeAs(String name) {
        if (name != null) {
            new LearnerProfileHelper(RuntimeEnvironment.getApplication()).saveProfile(name);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunAsksForANameUntilOneIsGiven() {
        MainActivity home = openHomeAs(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The name prompt can't be cancelled, so leaving it requires giving a name.
        assertFalse(shadowOf(dialog).isCancelable());

        // Pressing OK with an empty field is not accepted: after the looper runs, a different
        // dialog instance is showing, checked by assertNotSame.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        ((EditText) shadowOf(again).getView()).setText("  Sara ");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(home, R.id.textViewWelcome).startsWith("Marhaba, Sara!"));
        assertEquals("Sara", new LearnerProfileHelper(home).getDisplayName());
    }

    @Test
    public void dashboardShowsRewardsCountsAndTheResumeCard() {
        LearnerProfileHelper profile = new LearnerProfileHelper(RuntimeEnvironment.getApplication());
        profile.saveProfile("Omar");
        // One lesson award gives 50 XP and 20 gems plus the 5-gem daily bonus, which gives the 50
        // XP, 25 gems and streak of 1 read below.
        profile.awardLessonCompletion(1);
        ProgressManager progress = new ProgressManager(RuntimeEnvironment.getApplication());
        progress.markLessonCompleted(1);
        // Arguments are unit 1, lesson 2, sentence index 1; the zero-based index 1 is shown as
        // "Sentence 2".
        progress.saveLessonProgress(1, 2, 1);
        progress.markSentenceCompleted(2, 5);

        // Null here because the profile was already saved above.
        MainActivity home = openHomeAs(null);
        assertEquals("⚡ 50 XP", text(home, R.id.textViewTotalXp));
        assertEquals("💎 25", text(home, R.id.textViewGemBalance));
        assertEquals("🔥 1", text(home, R.id.textViewCurrentStreak));
        assertEquals("1 / 4", text(home, R.id.textViewLessonsProgress));
        // 15 published sentences in published lessons, 4 done with lesson 1 and 1 on its own.
        assertEquals("10", text(home, R.id.textViewSentencesAvailable));
        // The resume card follows the latest saved lesson position, not the completed lesson.
        assertEquals("Lesson 2", text(home, R.id.textViewResumePosition));
        assertEquals("Current: Sentence 2 of 4\nCompleted: 1 | Remaining: 3", text(home, R.id.textViewResumeSentence));
        ProgressBar bar = home.findViewById(R.id.progressResumeSentence);
        // The bar's maximum is the lesson's sentence count (4) and its progress is the completed
        // count (1), matching the text above.
        assertEquals(4, bar.getMax());
        assertEquals(1, bar.getProgress());
    }

    @Test
    public void continueLearningOpensTheResumeUnitOrSaysTheCourseIsDone() {
        MainActivity home = openHomeAs("Omar");
        ProgressManager progress = new ProgressManager(home);
        progress.markLessonCompleted(1);
        progress.markLessonCompleted(2);
        // A second activity is built after the lessons are marked so that its first render sees
        // them; the first was rendered before.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.buttonContinueLearning).performClick();
        Intent lessons = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LessonsActivity.class.getName(), lessons.getComponent().getClassName());
        // With lessons 1 and 2 done, Continue is expected to open the lessons list for unit 2.
        assertEquals(2, lessons.getIntExtra("unit_id", -1));

        progress.markLessonCompleted(3);
        progress.markLessonCompleted(4);
        // Pausing and resuming makes the screen reload progress, now with all 4 lessons done.
        controller.pause().resume();
        assertEquals("Course Completed", text(controller.get(), R.id.textViewResumePosition));
        controller.get().findViewById(R.id.buttonContinueLearning).performClick();
        assertEquals("Course Completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Once the course is complete, Continue shows a dialog and starts nothing.
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void overflowMenuShowsAboutAndSendsFeedbackByMail() {
        MainActivity home = openHomeAs("Omar");
        home.findViewById(R.id.buttonOverflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("About", menu.getMenu().findItem(R.id.action_about).getTitle());

        // The captured click listener is called directly with the menu item instead of tapping the
        // popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_about));
        assertEquals("About ArabSpeak", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_feedback));
        // Without activity checking, Robolectric records the mail intent as started even with no
        // handler installed.
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        // With no e-mail app the intent cannot start, and a dialog says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_feedback));
        assertEquals("No Email App Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void bottomBarOpensUnitsAndProgressAndStaysOnHome() {
        MainActivity home = openHomeAs("Omar");
        BottomNavigationView bar = home.findViewById(R.id.bottomNavigation);
        // Home is selected when the screen opens.
        assertEquals(R.id.navigation_home, bar.getSelectedItemId());

        bar.setSelectedItemId(R.id.navigation_learn);
        assertEquals(UnitsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        bar.setSelectedItemId(R.id.navigation_me);
        assertEquals(ProgressActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Reselecting Home starts no activity.
        bar.setSelectedItemId(R.id.navigation_home);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
