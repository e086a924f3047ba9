/*
 * Tests the profile screen and the achievements list under Robolectric. The first test seeds
 * progress, checks the totals and default name, and renames the learner through the edit dialog: a
 * blank name is refused with a field error and the dialog stays open, while a real name is saved
 * and shown. Finally it destroys the screen and checks, through SQLiteDebug, that the learner
 * database is no longer open. The second test plays lesson 4 to completion and checks how the
 * achievement catalogue is shown.
 */
package com.caldavo.arabspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDebug;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void progressShowsTotalsAndRenamesTheLearner() {
        ProgressManager progress = new ProgressManager(RuntimeEnvironment.getApplication());
        // Lesson 4 has three sentences; with the one sentence marked separately, that gives 4 of
        // the 15 sentences shown below.
        progress.markLessonCompleted(4);
        progress.markSentenceCompleted(1, 1);

        ActivityController<ProgressActivity> controller = Robolectric.buildActivity(ProgressActivity.class).setup();
        ProgressActivity screen = controller.get();
        // No profile was saved, so the default name is shown.
        assertEquals("Arabic Learner", text(screen, R.id.textViewLearnerName));
        assertEquals("Lessons completed: 1 / 4", text(screen, R.id.textViewProfileLessons));
        assertEquals("Sentences completed: 4 / 15", text(screen, R.id.textViewProfileSentences));

        screen.findViewById(R.id.buttonEditLearnerName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = ViewTree.find(dialog.getWindow().getDecorView(), EditText.class);
        field.setText("   ");
        // A whitespace-only name is refused: the field shows an error and the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter a name", field.getError().toString());
        assertTrue(dialog.isShowing());

        field.setText("Layla");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("Layla", text(screen, R.id.textViewLearnerName));
        LearnerProfileHelper saved = new LearnerProfileHelper(screen);
        assertEquals("Layla", saved.getDisplayName());
        // Closes this helper's own connection so the database check at the end only sees what the
        // screen left open.
        saved.close();

        screen.findViewById(R.id.buttonAchievements).performClick();
        assertEquals(AchievementActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        String learnerDatabase = screen.getDatabasePath("ArabSpeakLearner.db").getPath();
        // After destroy, no open database may have the learner database path, so the screen must
        // close its connection when it is torn down.
        controller.pause().stop().destroy();
        for (SQLiteDebug.DbStats open : SQLiteDebug.getDatabaseInfo().dbStats) {
            assertFalse(open.dbName, open.dbName.equals(learnerDatabase));
        }
    }

    @Test
    public void achievementsListTheCatalogueLockedOrUnlocked() {
        Intent lesson = new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class).putExtra("lesson_id", 4);
        LessonActivity player = Robolectric.buildActivity(LessonActivity.class, lesson).setup().get();
        // Three Next clicks pass lesson 4's three sentences, with the last click on Practice,
        // which completes the lesson and unlocks First Steps.
        for (int sentence = 0; sentence < 3; sentence++) {
            player.findViewById(R.id.buttonNext).performClick();
        }

        AchievementActivity screen = Robolectric.buildActivity(AchievementActivity.class).setup().get();
        String shown = ViewTree.allText(screen.getWindow().getDecorView());
        assertTrue(shown.contains("1 of 5 achievements unlocked"));
        assertTrue(shown.contains("First Steps|Complete your first lesson.|UNLOCKED"));
        assertTrue(shown.contains("Drill Champion|Complete all 10 drill types for a lesson.|NOT YET UNLOCKED"));
    }
}
