/*
 * Runs LessonActivity under Robolectric with a lesson_id extra. The tests cover stepping through
 * sentences, resuming a saved position, handing off to practice with rewards paid once, word spans
 * coloured by part of speech that open detail dialogs, the explanation dialog, text-to-speech, and
 * the exits for a missing or unknown lesson. Each open() call builds and sets up a new activity,
 * which the tests use to check what a fresh screen restores from saved progress.
 */
package com.caldavo.arabspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest {

    /**
     * Leaves out the extra when lessonId is null, so the missing-lesson path can be tested.
     */
    private static ActivityController<LessonActivity> open(Integer lessonId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class);
        if (lessonId != null) {
            intent.putExtra("lesson_id", lessonId);
        }
        return Robolectric.buildActivity(LessonActivity.class, intent).setup();
    }

    private static String text(LessonActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a text view from whichever dialog was shown last.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void playsALessonThroughToPracticeAndPaysOnce() {
        new LearnerProfileHelper(RuntimeEnvironment.getApplication()).saveProfile("Sara");
        ActivityController<LessonActivity> controller = open(1);
        LessonActivity lesson = controller.get();
        assertEquals("Greetings", text(lesson, R.id.textViewLessonTitle));
        assertEquals("السَّلَامُ عَلَيْكُمْ", text(lesson, R.id.textViewArabic));
        assertEquals("Peace be upon you.", text(lesson, R.id.textViewEnglish));
        assertEquals("آپ پر سلامتی ہو۔", text(lesson, R.id.textViewUrdu));
        // Previous starts out disabled on the first sentence.
        assertFalse(lesson.findViewById(R.id.buttonPrevious).isEnabled());

        Button next = lesson.findViewById(R.id.buttonNext);
        // Three Next clicks reach the fourth and last sentence of lesson 1, where Next becomes
        // Practice.
        next.performClick();
        next.performClick();
        next.performClick();
        assertEquals("كَيْفَ حَالُكَ؟", text(lesson, R.id.textViewArabic));
        assertEquals("Practice", next.getText().toString());

        // The position is saved and a new screen opens where the learner left.
        assertEquals("كَيْفَ حَالُكَ؟", text(open(1).get(), R.id.textViewArabic));
        lesson.findViewById(R.id.buttonPrevious).performClick();
        assertEquals("أَنَا بِخَيْرٍ", text(lesson, R.id.textViewArabic));
        next.performClick();

        // Practice on the last sentence marks the lesson done, starts PracticeActivity for lesson
        // 1, and finishes this screen.
        next.performClick();
        Intent practice = shadowOf(lesson).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(1, practice.getIntExtra("lesson_id", -1));
        assertTrue(lesson.isFinishing());
        assertTrue(new ProgressManager(lesson).isLessonCompleted(1));
        LearnerProfileHelper profile = new LearnerProfileHelper(lesson);
        // The same payout as one lesson award: 50 XP, 20 + 5 bonus gems, and a streak of 1.
        assertEquals(50, profile.getTotalXp());
        assertEquals(25, profile.getGemBalance());
        assertEquals(1, profile.getCurrentStreak());
        assertTrue(profile.isAchievementUnlocked("first_lesson"));
        assertTrue(ShadowToast.showedToast("First Steps unlocked successfully!"));

        // Replaying takes four clicks: three to reach the last sentence and one on Practice; the
        // lesson and achievement are not paid a second time.
        LessonActivity again = open(1).get();
        for (int i = 0; i < 4; i++) {
            again.findViewById(R.id.buttonNext).performClick();
        }
        assertEquals(50, profile.getTotalXp());
        assertEquals(25, profile.getGemBalance());
        assertEquals("First Steps is already unlocked.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wordsAreColouredByPartOfSpeechAndOpenTheirDetails() {
        LessonActivity lesson = open(1).get();
        Spanned arabic = (Spanned) ((TextView) lesson.findViewById(R.id.textViewArabic)).getText();
        ForegroundColorSpan[] colours = arabic.getSpans(0, arabic.length(), ForegroundColorSpan.class);
        // The first sentence has two coloured spans: the first in the noun colour and the second
        // in the preposition colour.
        assertEquals(2, colours.length);
        assertEquals(ContextCompat.getColor(lesson, R.color.pos_noun), colours[0].getForegroundColor());
        assertEquals(ContextCompat.getColor(lesson, R.color.pos_preposition), colours[1].getForegroundColor());

        ClickableSpan[] words = arabic.getSpans(0, arabic.length(), ClickableSpan.class);
        // The first clickable word begins at offset 0; clicking it opens a dialog titled with that
        // word and showing its meaning and Urdu gloss.
        assertEquals(0, arabic.getSpanStart(words[0]));
        words[0].onClick(lesson.findViewById(R.id.textViewArabic));
        assertEquals("السَّلَامُ", dialogText(androidx.appcompat.R.id.alertTitle));
        assertTrue(dialogText(android.R.id.message).startsWith("Meaning: peace\nUrdu: سلامتی"));
    }

    @Test
    public void explainFormatsTheExplanationAndAudioSpeaksTheArabic() {
        LessonActivity lesson = open(1).get();
        lesson.findViewById(R.id.buttonExplain).performClick();
        // Idling lets the dialog's content fill in before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ViewTree.allText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("|Root: س ل م (s-l-m), peace and safety.\n\nSentence Structure:\n a nominal"));

        // Audio speaks the current sentence's Arabic text as shown.
        lesson.findViewById(R.id.buttonAudio).performClick();
        assertEquals("السَّلَامُ عَلَيْكُمْ",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void missingOrUnknownLessonClosesWithAToast() {
        // No extra gives "Invalid lesson."; id 99 has no content; both cases finish the activity.
        assertTrue(open(null).get().isFinishing());
        assertEquals("Invalid lesson.", ShadowToast.getTextOfLatestToast());
        assertTrue(open(99).get().isFinishing());
        assertEquals("No lesson content available.", ShadowToast.getTextOfLatestToast());
    }
}
