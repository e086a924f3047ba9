/*
 * Drives PracticeActivity and DrillActivity together under Robolectric. A hub button only records
 * the intent it starts, so each test builds and sets up the started DrillActivity itself. Results
 * are checked on the visible views, on the toasts and by counting rows in the learner profile
 * database that the drill writes through its own LearnerProfileHelper. Each test starts from a
 * freshly saved profile. The helpers tap an option by its text or a chip by its word.
 */
package com.caldavo.arabspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DrillTest {

    /**
     * Shares the database the drills write to, so count can read the learning_attempts and
     * review_queue rows they record.
     */
    private LearnerProfileHelper profile;

    @Before
    public void createProfile() {
        profile = new LearnerProfileHelper(RuntimeEnvironment.getApplication());
        profile.saveProfile("Sara");
    }

    private static ActivityController<PracticeActivity> openHub(int lessonId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PracticeActivity.class)
                .putExtra("lesson_id", lessonId);
        return Robolectric.buildActivity(PracticeActivity.class, intent).setup();
    }

    /** Taps a drill button on the hub and opens the DrillActivity it starts. */
    private static DrillActivity startDrill(Activity hub, int buttonId) {
        // The click only records the started intent; building the activity from that intent is
        // what opens the drill.
        hub.findViewById(buttonId).performClick();
        return Robolectric.buildActivity(DrillActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the option with the given text, or the first other one when wrong is true. */
    private static void answer(DrillActivity drill, String correctText, boolean wrong) {
        for (int id : new int[]{R.id.buttonOption1, R.id.buttonOption2, R.id.buttonOption3, R.id.buttonOption4}) {
            Button option = drill.findViewById(id);
            if (option.getVisibility() == View.VISIBLE && option.getText().toString().equals(correctText) != wrong) {
                option.performClick();
                return;
            }
        }
        throw new AssertionError("no option " + correctText);
    }

    private int count(String sql) {
        try (Cursor cursor = profile.getReadableDatabase().rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void hubEnablesOnlyDrillsWithQuestions() {
        // Lesson 3 has questions only for some drills, so the hub enables drills 3 and 5 and
        // disables drills 1 and 6.
        PracticeActivity hub = openHub(3).get();
        assertTrue(hub.findViewById(R.id.buttonDrill3).isEnabled());
        assertTrue(hub.findViewById(R.id.buttonDrill5).isEnabled());
        assertFalse(hub.findViewById(R.id.buttonDrill1).isEnabled());
        assertFalse(hub.findViewById(R.id.buttonDrill6).isEnabled());
        assertEquals("Listen & Identify", text(hub, R.id.buttonDrill1));
        assertEquals(View.GONE, hub.findViewById(R.id.buttonReviewDue).getVisibility());
        // The bar counts one step for each of the ten drill types.
        assertEquals(10, ((LinearProgressIndicator) hub.findViewById(R.id.progressPractice)).getMax());

        hub.findViewById(R.id.buttonBackToLessons).performClick();
        assertEquals(LessonsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void drillRunsToItsEndRecordsAnswersAndPaysOnce() {
        ActivityController<PracticeActivity> hub = openHub(1);
        DrillActivity drill = startDrill(hub.get(), R.id.buttonDrill3);
        assertEquals("Arabic to English", text(drill, R.id.textViewDrillTitle));
        assertEquals("Question 1 of 2 · Score: 0", text(drill, R.id.textViewDrillScore));
        assertTrue(text(drill, R.id.textViewDrillPrompt).startsWith("السَّلَامُ عَلَيْكُمْ"));
        // Next stays disabled until an option is tapped.
        assertFalse(drill.findViewById(R.id.buttonDrillNext).isEnabled());

        answer(drill, "Peace be upon you.", true);
        assertEquals("Not quite.", text(drill, R.id.textViewDrillFeedback));
        assertFalse(drill.findViewById(R.id.buttonOption1).isEnabled());
        assertEquals(View.VISIBLE, drill.findViewById(R.id.cardResultBubble).getVisibility());
        // Moves to the second question, which saves index 1. The activity is not finished, so the
        // next startDrill acts as if the learner had left and come back.
        drill.findViewById(R.id.buttonDrillNext).performClick();

        // Left here and opened again, the drill goes on at its second question.
        drill = startDrill(hub.get(), R.id.buttonDrill3);
        // Resumed at question 2 with the score back at 0, because only the position is saved and
        // not the score.
        assertEquals("Question 2 of 2 · Score: 0", text(drill, R.id.textViewDrillScore));
        answer(drill, "I am fine.", false);
        assertEquals("Correct!", text(drill, R.id.textViewDrillFeedback));
        assertEquals("Question 2 of 2 · Score: 1", text(drill, R.id.textViewDrillScore));
        drill.findViewById(R.id.buttonDrillNext).performClick();

        assertTrue(drill.isFinishing());
        assertTrue(ShadowToast.showedToast("+5 gems | +10 XP"));
        assertEquals(10, profile.getTotalXp());
        assertEquals(10, profile.getGemBalance());
        // Both answers are stored as practice attempts, and the wrong option tap keeps its option
        // id.
        assertEquals(2, count("SELECT COUNT(*) FROM learning_attempts WHERE drill_type_id = 3 AND attempt_mode = 'practice'"));
        assertEquals(1, count("SELECT COUNT(*) FROM learning_attempts WHERE is_correct = 0 AND selected_option_id IS NOT NULL"));

        // Pausing and resuming the hub makes it redraw the check mark and the completed-drill
        // count.
        hub.pause().resume();
        assertEquals("✓ Arabic to English", text(hub.get(), R.id.buttonDrill3));
        assertEquals(1, ((LinearProgressIndicator) hub.get().findViewById(R.id.progressPractice)).getProgress());

        // A finished drill starts over, and a second run pays nothing.
        drill = startDrill(hub.get(), R.id.buttonDrill3);
        assertEquals("Question 1 of 2 · Score: 0", text(drill, R.id.textViewDrillScore));
        answer(drill, "Peace be upon you.", false);
        drill.findViewById(R.id.buttonDrillNext).performClick();
        answer(drill, "I am fine.", false);
        drill.findViewById(R.id.buttonDrillNext).performClick();
        assertEquals(10, profile.getTotalXp());
    }

    @Test
    public void buildTheSentenceIsRightWithTheWordsInOrder() {
        DrillActivity drill = startDrill(openHub(1).get(), R.id.buttonDrill6);
        assertEquals("Build: Peace be upon you.", text(drill, R.id.textViewDrillPrompt));
        assertEquals(View.GONE, drill.findViewById(R.id.drillButtonsContainer).getVisibility());
        ViewGroup available = drill.findViewById(R.id.type6AvailableContainer);
        ViewGroup selected = drill.findViewById(R.id.type6SelectedContainer);
        // Lesson 1's sentence has three word chips, all of them starting in the available
        // container.
        assertEquals(3, available.getChildCount());

        // Picking a word and putting it back must leave nothing selected. The sentence then
        // follows the order of the last two taps.
        tapChip(available, "عَلَيْكُمْ");
        tapChip(selected, "عَلَيْكُمْ");
        tapChip(available, "السَّلَامُ");
        tapChip(available, "عَلَيْكُمْ");
        assertEquals(2, selected.getChildCount());
        assertEquals("السَّلَامُ عَلَيْكُمْ", text(drill, R.id.textViewBuiltSentence));

        drill.findViewById(R.id.buttonDrillNext).performClick();
        assertEquals("Correct!", text(drill, R.id.textViewDrillFeedback));
        // A built sentence is stored with no option id and with its words joined by spaces as the
        // payload.
        assertEquals(1, count("SELECT COUNT(*) FROM learning_attempts WHERE drill_type_id = 6 AND is_correct = 1 "
                + "AND selected_option_id IS NULL AND answer_payload = 'السَّلَامُ عَلَيْكُمْ'"));
    }

    private static void tapChip(ViewGroup group, String word) {
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView chip = (TextView) group.getChildAt(i);
            if (chip.getText().toString().equals(word)) {
                chip.performClick();
                return;
            }
        }
        throw new AssertionError("no chip " + word);
    }

    @Test
    public void wrongAnswerFallsDueADayLaterAndReviewClearsIt() {
        DrillActivity drill = startDrill(openHub(1).get(), R.id.buttonDrill3);
        answer(drill, "Peace be upon you.", true);
        // The wrong answer is queued, but it is not due yet, so the hub still hides the review
        // button.
        assertEquals(View.GONE, openHub(1).get().findViewById(R.id.buttonReviewDue).getVisibility());

        long dayMillis = Duration.ofDays(1).toMillis();
        // The first wait is exactly one day between queueing and the due time.
        assertEquals(1, count("SELECT COUNT(*) FROM review_queue WHERE due_at - last_queued_at = " + dayMillis));

        // Three reviews in a row are answered correctly. Before each one the due time is moved
        // back, one day in the first round and three days in the later rounds, so that exactly one
        // question is due each time.
        for (int round = 0; round < 3; round++) {
            // The app reads the wall clock, so the days pass by moving the due time back.
            profile.getWritableDatabase().execSQL("UPDATE review_queue SET due_at = due_at - " + (round == 0 ? 1 : 3) * dayMillis);
            PracticeActivity hub = openHub(1).get();
            Button review = hub.findViewById(R.id.buttonReviewDue);
            assertEquals("Review Due Questions (1)", review.getText().toString());
            review.performClick();
            // The review button opens a picker with one item per drill type that has due
            // questions, and tapping it starts that drill in review mode.
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Arabic to English (1 due)", shadowOf(picker).getItems()[0].toString());
            shadowOf(picker).clickOnItem(0);

            drill = Robolectric.buildActivity(DrillActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
            assertEquals("Question 1 of 1 · Score: 0", text(drill, R.id.textViewDrillScore));
            answer(drill, "Peace be upon you.", false);
            drill.findViewById(R.id.buttonDrillNext).performClick();
            assertTrue(drill.isFinishing());
        }
        assertEquals(1, count("SELECT COUNT(*) FROM review_queue WHERE status = 'completed'"));
        assertEquals(3, count("SELECT COUNT(*) FROM learning_attempts WHERE attempt_mode = 'review'"));
        // Finishing reviews never marks the practice drill completed.
        assertFalse(new ProgressManager(drill).isDrillCompleted(1, 3));
    }

    @Test
    public void lastOfTheTenDrillsUnlocksDrillChampion() {
        ProgressManager progress = new ProgressManager(RuntimeEnvironment.getApplication());
        // Marks drill types 1 to 9 as completed directly, so drill 10 is the only one left for the
        // lesson.
        for (int type = 1; type <= 9; type++) {
            progress.markDrillCompleted(1, type);
        }
        DrillActivity drill = startDrill(openHub(1).get(), R.id.buttonDrill10);
        // Recall hides the Arabic, so the prompt is the English line and the Urdu line joined by a
        // newline.
        assertEquals("How do you say \"Good morning\"?\nصبح بخیر کیسے کہتے ہیں؟", text(drill, R.id.textViewDrillPrompt));
        answer(drill, "صَبَاحُ الْخَيْرِ", false);
        drill.findViewById(R.id.buttonDrillNext).performClick();
        // The achievement waits for the drill to finish, not just for its first answer.
        assertFalse(profile.isAchievementUnlocked("drill_champion"));
        answer(drill, "السَّلَامُ عَلَيْكُمْ", false);
        drill.findViewById(R.id.buttonDrillNext).performClick();
        assertTrue(profile.isAchievementUnlocked("drill_champion"));
        assertEquals("Drill Champion unlocked!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listeningDrillSpeaksTheArabicWithoutShowingIt() {
        // Marks ar-SA as available in the shadow speech engine before the drill creates its audio
        // manager.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ar", "SA"));
        DrillActivity drill = startDrill(openHub(1).get(), R.id.buttonDrill1);
        // The speech engine reports that it is ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The listening prompt stays free of Arabic while the sentence is spoken.
        assertEquals("Listen. Which sentence did you hear?", text(drill, R.id.textViewDrillPrompt));
        drill.findViewById(R.id.buttonDrillAudio).performClick();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("السَّلَامُ عَلَيْكُمْ", speech.getLastSpokenText());

        // The next question is spoken as it shows; it has no Arabic prompt of its own, so its
        // sentence stands in.
        answer(drill, "السَّلَامُ عَلَيْكُمْ", false);
        drill.findViewById(R.id.buttonDrillNext).performClick();
        assertEquals("أَنَا بِخَيْرٍ", speech.getLastSpokenText());
        assertEquals("Listen. Which sentence did you hear?", text(drill, R.id.textViewDrillPrompt));
    }

    @Test
    public void hintShowsTheSentenceExplanation() {
        // The hint dialog shows the explanation of the current question's sentence.
        DrillActivity drill = startDrill(openHub(1).get(), R.id.buttonDrill2);
        drill.findViewById(R.id.buttonDrillHint).performClick();
        TextView explanation = ShadowDialog.getLatestDialog().findViewById(R.id.dialogExplanationText);
        assertTrue(explanation.getText().toString().startsWith("Root: ص ب ح"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogExplanationClose).performClick();
        // The close button dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resultBubbleOpensTheWordOrTheSentence() {
        // Drill 5's question has a word id, so its result bubble opens WordDetailActivity.
        DrillActivity wordDrill = startDrill(openHub(1).get(), R.id.buttonDrill5);
        answer(wordDrill, "peace", false);
        wordDrill.findViewById(R.id.cardResultBubble).performClick();
        Intent wordIntent = shadowOf(wordDrill).getNextStartedActivity();
        WordDetailActivity word = Robolectric.buildActivity(WordDetailActivity.class, wordIntent).setup().get();
        assertEquals("السَّلَامُ", text(word, R.id.wordDetailArabic));
        assertEquals("noun", text(word, R.id.wordDetailPartOfSpeech));

        // Drill 4's question has no word id, so its bubble opens SentenceDetailActivity instead.
        DrillActivity sentenceDrill = startDrill(openHub(1).get(), R.id.buttonDrill4);
        answer(sentenceDrill, "صبح بخیر۔", false);
        sentenceDrill.findViewById(R.id.cardResultBubble).performClick();
        Intent sentenceIntent = shadowOf(sentenceDrill).getNextStartedActivity();
        SentenceDetailActivity sentence = Robolectric.buildActivity(SentenceDetailActivity.class, sentenceIntent).setup().get();
        assertEquals("صَبَاحُ الْخَيْرِ", text(sentence, R.id.sentenceDetailArabic));
        assertEquals("Good morning.", text(sentence, R.id.sentenceDetailEnglish));
    }

    @Test
    public void drillWithoutExtrasCloses() {
        // Without extras both ids fall back to -1, so onCreate finishes before it loads any
        // questions.
        DrillActivity drill = Robolectric.buildActivity(DrillActivity.class).setup().get();
        assertTrue(drill.isFinishing());
        assertEquals("Invalid drill.", ShadowToast.getTextOfLatestToast());
    }
}
