/*
 * Runs one drill type for one lesson, taken from the "lesson_id" and "drill_type_id" extras: the
 * questions come from DrillDatabase, or in review mode ("review_mode") only those that
 * LearnerProfileHelper reports as due. Each question is answered once, by one of up to four option
 * buttons or, for Build the Sentence, by word chips moved between two containers and checked with
 * the next button. Every answer is recorded through recordLearningAttempt, which keeps the mastery
 * and review queue in step. The position is saved with ProgressManager so a drill left early goes
 * on from there; finishing a practice drill marks it completed, pays its reward once and may
 * unlock Drill Champion, then returns to PracticeActivity.
 */
package com.caldavo.arabspeak;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrillActivity extends AppCompatActivity {

    /**
     * Drill type ids are indexes into PracticeActivity.DRILL_TITLES. This one switches the answer
     * area from option buttons to word chips and gives the next button a check role.
     */
    private static final int DRILL_TYPE_BUILD_SENTENCE = 6;
    private static final int DRILL_TYPE_RECALL = 10;

    /**
     * These three come from the intent in onCreate and stay fixed for the life of the activity.
     */
    private int lessonId;
    private int drillTypeId;
    private boolean reviewMode;

    /**
     * Loaded once in onCreate. Once onCreate gets past its checks, the list is never empty.
     */
    private List<DrillQuestion> questions;
    /**
     * Reloaded for each question in showQuestion. In option drills, entry i belongs to
     * optionButtons[i].
     */
    private List<DrillOption> currentOptions = new ArrayList<>();
    /**
     * Build the Sentence chips in the order the learner picked them.
     */
    private final List<DrillOption> selectedWords = new ArrayList<>();
    /**
     * Zero-based. The screen shows it plus one, and in practice mode it is saved on every question
     * shown.
     */
    private int currentIndex = 0;
    /**
     * Counts only the correct answers given since this activity opened, so a resumed drill starts
     * counting again from 0.
     */
    private int score = 0;
    /**
     * Set back to false in showQuestion and to true in recordAnswer. It stops a second answer and
     * tells the next button whether to move on or to check.
     */
    private boolean answered = false;

    private DrillDatabase drillDatabase;
    private DrillAudioManager drillAudioManager;
    private AchievementManager achievementManager;
    private ProgressManager progressManager;
    private LearnerProfileHelper learnerProfileHelper;

    private TextView textViewDrillTitle;
    private TextView textViewDrillScore;
    private LinearProgressIndicator progressDrill;
    private TextView textViewDrillPrompt;
    private View listeningControls;
    private View drillButtonsContainer;
    /**
     * There are always four buttons. A question with fewer options hides the rest.
     */
    private final Button[] optionButtons = new Button[4];
    private ViewGroup type6AvailableContainer;
    private ViewGroup type6SelectedContainer;
    private TextView textViewBuiltSentence;
    private TextView textViewDrillFeedback;
    private MaterialCardView cardResultBubble;
    private TextView textViewResultBubble;
    private Button buttonDrillNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drill);

        // -1 marks a missing extra.
        lessonId = getIntent().getIntExtra("lesson_id", -1);
        drillTypeId = getIntent().getIntExtra("drill_type_id", -1);
        reviewMode = getIntent().getBooleanExtra("review_mode", false);

        if (lessonId == -1 || drillTypeId == -1) {
            Toast.makeText(this, "Invalid drill.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        drillDatabase = new DrillDatabase(this);
        progressManager = new ProgressManager(this);
        learnerProfileHelper = new LearnerProfileHelper(this);

        // In review mode, only the ids that LearnerProfileHelper reports as due are loaded, so a
        // lesson with nothing due gives an empty list.
        questions = reviewMode
                ? drillDatabase.getReviewQuestions(learnerProfileHelper.getDueReviewQuestionIds(lessonId, drillTypeId))
                : drillDatabase.getQuestions(drillTypeId, lessonId);

        if (questions.isEmpty()) {
            Toast.makeText(this, "No questions for this drill.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Created only after both early exits. That is why onDestroy must allow these to still be
        // null.
        drillAudioManager = new DrillAudioManager(this);
        achievementManager = new AchievementManager(this);

        // Must run after questions is loaded, because it sets the progress bar maximum from the
        // question count.
        bindViews();

        // A practice drill left before its end goes on from the saved question.
        if (!reviewMode
                && ProgressManager.MODE_DRILL.equals(progressManager.getCurrentMode())
                && progressManager.getCurrentLessonId() == lessonId
                && progressManager.getCurrentDrillTypeId() == drillTypeId) {
            int savedIndex = progressManager.getCurrentDrillQuestionIndex();
            // A saved index outside the list starts the drill over; for example, a saved 5 with
            // two questions gives 0.
            currentIndex = savedIndex >= 0 && savedIndex < questions.size() ? savedIndex : 0;
        }

        showQuestion();
    }

    private void bindViews() {
        textViewDrillTitle = findViewById(R.id.textViewDrillTitle);
        textViewDrillScore = findViewById(R.id.textViewDrillScore);
        progressDrill = findViewById(R.id.progressDrill);
        textViewDrillPrompt = findViewById(R.id.textViewDrillPrompt);
        listeningControls = findViewById(R.id.listeningControls);
        drillButtonsContainer = findViewById(R.id.drillButtonsContainer);
        optionButtons[0] = findViewById(R.id.buttonOption1);
        optionButtons[1] = findViewById(R.id.buttonOption2);
        optionButtons[2] = findViewById(R.id.buttonOption3);
        optionButtons[3] = findViewById(R.id.buttonOption4);
        type6AvailableContainer = findViewById(R.id.type6AvailableContainer);
        type6SelectedContainer = findViewById(R.id.type6SelectedContainer);
        textViewBuiltSentence = findViewById(R.id.textViewBuiltSentence);
        textViewDrillFeedback = findViewById(R.id.textViewDrillFeedback);
        cardResultBubble = findViewById(R.id.cardResultBubble);
        textViewResultBubble = findViewById(R.id.textViewResultBubble);
        buttonDrillNext = findViewById(R.id.buttonDrillNext);

        // Indexed directly by the drill type id, so drill 3 gets the title "Arabic to English".
        textViewDrillTitle.setText(PracticeActivity.DRILL_TITLES[drillTypeId] + (reviewMode ? " · Review" : ""));
        // Progress is set to currentIndex + 1, so the bar is full on the last question.
        progressDrill.setMax(questions.size());

        findViewById(R.id.buttonDrillAudio).setOnClickListener(v -> speakCurrentQuestion());
        findViewById(R.id.buttonDrillHint).setOnClickListener(v -> showHint());
        cardResultBubble.setOnClickListener(v -> openResultDetail());
        // For option drills, Next is disabled until an answer is given, so only a Build the
        // Sentence drill reaches the check branch.
        buttonDrillNext.setOnClickListener(v -> {
            if (answered) {
                moveToNextQuestion();
            } else if (drillTypeId == DRILL_TYPE_BUILD_SENTENCE) {
                checkBuiltSentence();
            }
        });
    }

    private DrillQuestion currentQuestion() {
        return questions.get(currentIndex);
    }

    private boolean isListeningDrill() {
        // Drill types 1 and 2 show the audio controls and speak the question as soon as it
        // appears.
        return drillTypeId == 1 || drillTypeId == 2;
    }

    /**
     * The listening drills speak the Arabic instead, and Build the Sentence and Recall ask for it,
     * so these show it only once answered.
     */
    private boolean hidesArabicUntilAnswered() {
        return isListeningDrill() || drillTypeId == DRILL_TYPE_BUILD_SENTENCE || drillTypeId == DRILL_TYPE_RECALL;
    }

    private void showQuestion() {
        DrillQuestion question = currentQuestion();
        // The options must be loaded before showWordChips or showOptionButtons, which both read
        // currentOptions.
        answered = false;
        currentOptions = drillDatabase.getOptions(question.getId());

        if (!reviewMode) {
            // Saving on each question shown means that leaving mid-question reopens on that same
            // question.
            progressManager.saveDrillProgress(lessonId, drillTypeId, currentIndex);
        }

        updateScore();
        progressDrill.setProgress(currentIndex + 1);
        textViewDrillFeedback.setText("");
        cardResultBubble.setVisibility(View.GONE);

        // recordAnswer rebuilds this prompt with the Arabic once the question is answered.
        textViewDrillPrompt.setText(buildPrompt(question, !hidesArabicUntilAnswered()));
        listeningControls.setVisibility(isListeningDrill() ? View.VISIBLE : View.GONE);
        if (isListeningDrill()) {
            speakCurrentQuestion();
        }

        if (drillTypeId == DRILL_TYPE_BUILD_SENTENCE) {
            showWordChips();
        } else {
            showOptionButtons();
        }
    }

    /**
     * Joins the non-blank parts, trimmed, one per line, in the order Arabic, English, Urdu. For
     * example, a question with blank Arabic but English and Urdu prompts gives two lines. Passing
     * false for withArabic drops the Arabic part even when the question has one.
     */
    private String buildPrompt(DrillQuestion question, boolean withArabic) {
        StringBuilder prompt = new StringBuilder();
        String[] parts = {withArabic ? question.getPromptArabic() : null, question.getPromptEnglish(), question.getPromptUrdu()};
        for (String part : parts) {
            if (part != null && !part.trim().isEmpty()) {
                if (prompt.length() > 0) {
                    prompt.append("\n");
                }
                prompt.append(part.trim());
            }
        }
        return prompt.toString();
    }

    private void updateScore() {
        textViewDrillScore.setText("Question " + (currentIndex + 1) + " of " + questions.size() + " · Score: " + score);
    }

    private void showOptionButtons() {
        drillButtonsContainer.setVisibility(View.VISIBLE);
        type6AvailableContainer.setVisibility(View.GONE);
        type6SelectedContainer.setVisibility(View.GONE);
        textViewBuiltSentence.setVisibility(View.GONE);
        buttonDrillNext.setText("Next");
        // Colours are reset first because markButton recoloured the buttons for the previous
        // question. Next stays off until an option is tapped.
        buttonDrillNext.setEnabled(false);

        for (int i = 0; i < optionButtons.length; i++) {
            Button button = optionButtons[i];
            button.setTextColor(ContextCompat.getColor(this, R.color.white));
            button.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primary_teal)));
            if (i < currentOptions.size()) {
                DrillOption option = currentOptions.get(i);
                button.setText(option.getOptionText());
                button.setEnabled(true);
                button.setVisibility(View.VISIBLE);
                // The listener captures this question's option, so it is set again for every
                // question.
                button.setOnClickListener(v -> checkOption(option));
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    private void checkOption(DrillOption chosen) {
        if (answered) {
            return;
        }
        DrillOption correct = null;
        for (int i = 0; i < currentOptions.size(); i++) {
            DrillOption option = currentOptions.get(i);
            // Every button is disabled. Only the correct one turns green and a wrong pick turns
            // red; a correct pick is coloured by the first branch.
            optionButtons[i].setEnabled(false);
            if (option.isCorrect()) {
                correct = option;
                markButton(optionButtons[i], true);
            } else if (option == chosen) {
                markButton(optionButtons[i], false);
            }
        }
        // If no option is flagged correct, the bubble is given an empty answer text.
        recordAnswer(chosen.getId(), chosen.getOptionText(), chosen.isCorrect(),
                correct != null ? correct.getOptionText() : "");
    }

    private void markButton(Button button, boolean correct) {
        button.setBackgroundTintList(ColorStateList.valueOf(
                ContextCompat.getColor(this, correct ? R.color.correct_light : R.color.incorrect_light)));
        button.setTextColor(ContextCompat.getColor(this, correct ? R.color.correct_green : R.color.incorrect_red));
    }

    private void showWordChips() {
        drillButtonsContainer.setVisibility(View.GONE);
        type6AvailableContainer.setVisibility(View.VISIBLE);
        type6SelectedContainer.setVisibility(View.VISIBLE);
        textViewBuiltSentence.setVisibility(View.VISIBLE);
        buttonDrillNext.setText("Check");
        // Check is enabled at once. An empty selection is then judged wrong.
        buttonDrillNext.setEnabled(true);

        selectedWords.clear();
        type6AvailableContainer.removeAllViews();
        type6SelectedContainer.removeAllViews();

        List<DrillOption> shuffled = new ArrayList<>(currentOptions);
        // Shuffling stops the chip order on screen from giving away the word order.
        Collections.shuffle(shuffled);
        for (DrillOption option : shuffled) {
            Chip chip = new Chip(this);
            chip.setText(option.getOptionText());
            chip.setOnClickListener(v -> moveChip(chip, option));
            type6AvailableContainer.addView(chip);
        }
        updateBuiltSentence();
    }

    /**
     * A tap moves a chip from the available words to the end of the sentence, or back again.
     */
    private void moveChip(Chip chip, DrillOption option) {
        if (answered) {
            return;
        }
        // A chip whose option is already selected goes back. Otherwise it is appended, so the
        // selected container's order always matches selectedWords.
        if (selectedWords.remove(option)) {
            type6SelectedContainer.removeView(chip);
            type6AvailableContainer.addView(chip);
        } else {
            selectedWords.add(option);
            type6AvailableContainer.removeView(chip);
            type6SelectedContainer.addView(chip);
        }
        updateBuiltSentence();
    }

    /**
     * Joins the option texts with single spaces. An empty list gives an empty string.
     */
    private String joinWords(List<DrillOption> words) {
        StringBuilder sentence = new StringBuilder();
        for (DrillOption word : words) {
            if (sentence.length() > 0) {
                sentence.append(" ");
            }
            sentence.append(word.getOptionText());
        }
        return sentence.toString();
    }

    private void updateBuiltSentence() {
        textViewBuiltSentence.setText(joinWords(selectedWords));
    }

    /**
     * Right only when exactly the correct words are chosen, in their sort order.
     */
    private void checkBuiltSentence() {
        // The correct words are kept in the order getOptions returned them.
        List<DrillOption> correctWords = new ArrayList<>();
        for (DrillOption option : currentOptions) {
            if (option.isCorrect()) {
                correctWords.add(option);
            }
        }
        // List equality compares the lists element by element in order. For example, with correct
        // words A, B the picks B, A are wrong, and so are A, B, C. The empty check stops an empty
        // pick from matching when no option is flagged correct.
        boolean correct = !selectedWords.isEmpty() && selectedWords.equals(correctWords);
        buttonDrillNext.setText("Next");
        // A built sentence has no single option, so it is recorded with a null option id and its
        // joined words as the answer.
        recordAnswer(null, joinWords(selectedWords), correct, joinWords(correctWords));
    }

    /**
     * Both answer paths end here. Setting answered first blocks any later taps on buttons or
     * chips.
     */
    private void recordAnswer(Integer optionId, String answer, boolean correct, String correctAnswer) {
        answered = true;
        if (correct) {
            score++;
        }
        updateScore();

        DrillQuestion question = currentQuestion();
        // The last argument is stored as the attempt mode, "review" or "practice".
        learnerProfileHelper.recordLearningAttempt(lessonId, drillTypeId, question.getId(), optionId, answer,
                correct, reviewMode ? "review" : "practice");

        int textColor = ContextCompat.getColor(this, correct ? R.color.correct_green : R.color.incorrect_red);
        textViewDrillFeedback.setText(correct ? "Correct!" : "Not quite.");
        textViewDrillFeedback.setTextColor(textColor);

        textViewDrillPrompt.setText(buildPrompt(question, true));

        // A word id above 0 chooses the word detail; openResultDetail uses the same test, so the
        // two must stay in step.
        String detail = question.getWordId() > 0 ? "Tap to see the word." : "Tap to see the sentence.";
        textViewResultBubble.setText(correct
                ? "Well done! " + detail
                : "The answer: " + correctAnswer + "\n" + detail);
        textViewResultBubble.setTextColor(textColor);
        cardResultBubble.setCardBackgroundColor(
                ContextCompat.getColor(this, correct ? R.color.correct_light : R.color.incorrect_light));
        cardResultBubble.setVisibility(View.VISIBLE);
        // The only place Next is enabled for option drills.
        buttonDrillNext.setEnabled(true);
    }

    private void openResultDetail() {
        DrillQuestion question = currentQuestion();
        Intent intent;
        if (question.getWordId() > 0) {
            intent = new Intent(this, WordDetailActivity.class);
            intent.putExtra(WordDetailActivity.EXTRA_WORD_ID, question.getWordId());
        } else {
            intent = new Intent(this, SentenceDetailActivity.class);
            intent.putExtra(SentenceDetailActivity.EXTRA_SENTENCE_ID, question.getSentenceId());
        }
        startActivity(intent);
    }

    private void speakCurrentQuestion() {
        drillAudioManager.speakArabic(currentQuestion().getPromptArabic());
    }

    private void showHint() {
        // Opens its own DatabaseHelper for each tap, and the finally block closes it even if
        // getExplanation throws.
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        ExplanationEngine.ExplanationResult explanation;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            explanation = ExplanationEngine.getExplanation(db, currentQuestion().getSentenceId());
        } finally {
            databaseHelper.close();
        }

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_explanation, null);
        TextView explanationText = dialogView.findViewById(R.id.dialogExplanationText);
        explanationText.setText(explanation.text);
        // The explanation's rtl flag sets the direction, so Arabic-script text reads right to
        // left.
        explanationText.setTextDirection(explanation.rtl ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        // The dialog is created before this listener so that the lambda can capture it.
        dialogView.findViewById(R.id.dialogExplanationClose).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void moveToNextQuestion() {
        // On the last question it finishes the drill instead of moving on.
        if (currentIndex < questions.size() - 1) {
            currentIndex++;
            showQuestion();
            return;
        }
        finishDrill();
    }

    private void finishDrill() {
        // Review runs never touch the saved position, completion or rewards.
        if (reviewMode) {
            Toast.makeText(this, "Review finished: " + score + " of " + questions.size() + " correct.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // A finished drill starts over the next time it is opened.
        progressManager.saveDrillProgress(lessonId, drillTypeId, 0);
        // Must come before areAllDrillsCompleted so that this drill counts toward Drill Champion.
        progressManager.markDrillCompleted(lessonId, drillTypeId);

        // The reward toast shows only when the call reports that it paid.
        if (learnerProfileHelper.awardDrillCompletion(lessonId, drillTypeId)) {
            Toast.makeText(this, "+5 gems | +10 XP", Toast.LENGTH_SHORT).show();
        }

        // The && short-circuit means the unlock is tried only once every drill of the lesson is
        // completed. Its toast shows only when unlock returns true.
        if (progressManager.areAllDrillsCompleted(lessonId) && achievementManager.unlock("drill_champion")) {
            Toast.makeText(this, "Drill Champion unlocked!", Toast.LENGTH_LONG).show();
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        // The null checks are needed because onCreate can finish before creating these.
        if (drillAudioManager != null) {
            drillAudioManager.shutdown();
        }
        if (achievementManager != null) {
            achievementManager.close();
        }
        if (learnerProfileHelper != null) {
            learnerProfileHelper.close();
        }
        super.onDestroy();
    }
}
