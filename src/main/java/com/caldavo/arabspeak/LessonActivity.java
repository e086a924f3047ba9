/*
 * Runs one lesson screen: it loads a lesson by the "lesson_id" intent extra, shows one sentence at
 * a time in Arabic, English and Urdu, and lets the learner step through the sentences, hear them
 * and open explanations. The position lives in currentSentenceIndex and currentSentence. Every
 * change goes through displaySentence, which clamps the index, redraws the texts, progress bar and
 * buttons, and saves the index so the lesson resumes there. Arabic words that have mappings become
 * colored, tappable spans that open a word-detail dialog. Passing the last sentence records
 * completion, rewards and an achievement, then hands over to PracticeActivity with the lesson and
 * unit ids.
 */
package com.caldavo.arabspeak;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.caldavo.arabspeak.models.Lesson;
import com.caldavo.arabspeak.models.Sentence;
import com.caldavo.arabspeak.models.Word;
import com.caldavo.arabspeak.models.WordMapping;
import com.caldavo.arabspeak.repositories.LessonRepository;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LessonActivity extends AppCompatActivity {

    private TextView textViewLessonTitle;
    private LinearProgressIndicator progressLesson;

    private TextView textViewArabic;
    private TextView textViewEnglish;
    private TextView textViewUrdu;

    private Button buttonAudio;
    private Button buttonExplain;
    private Button buttonPrevious;
    private Button buttonNext;

    private TextToSpeech textToSpeech;

    private LessonRepository lessonRepository;

    private Lesson currentLesson;
    private Sentence currentSentence;
    /**
     * Zero-based index into currentLesson.sentences. displaySentence keeps it in range, and
     * loadLesson restores it from saved progress.
     */
    private int currentSentenceIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);

        bindViews();

        lessonRepository = new LessonRepository(this);

        // -1 marks an absent extra, and the activity then closes without loading anything.
        int lessonId = getIntent().getIntExtra("lesson_id", -1);

        if (lessonId == -1) {
            Toast.makeText(this, "Invalid lesson.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Loading runs before text-to-speech and button setup, and it already renders the first
        // sentence.
        loadLesson(lessonId);
        setupTextToSpeech();
        setupButtons();
    }

    private void bindViews() {
        textViewLessonTitle = findViewById(R.id.textViewLessonTitle);
        progressLesson = findViewById(R.id.progressLesson);

        textViewArabic = findViewById(R.id.textViewArabic);
        textViewEnglish = findViewById(R.id.textViewEnglish);
        textViewUrdu = findViewById(R.id.textViewUrdu);

        buttonAudio = findViewById(R.id.buttonAudio);
        buttonExplain = findViewById(R.id.buttonExplain);
        buttonPrevious = findViewById(R.id.buttonPrevious);
        buttonNext = findViewById(R.id.buttonNext);

        // Needed so ClickableSpan taps on the Arabic text are delivered.
        // displayArabicWithWordMappings sets this again after each redraw.
        textViewArabic.setMovementMethod(LinkMovementMethod.getInstance());
        textViewArabic.setLinksClickable(true);
    }

    private void loadLesson(int lessonId) {
        currentLesson = lessonRepository.getLesson(lessonId);

        // A null lesson, a null list or an empty list all end the activity, because every later
        // step indexes into sentences.
        if (currentLesson == null || currentLesson.sentences == null || currentLesson.sentences.isEmpty()) {
            Toast.makeText(this, "No lesson content available.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        textViewLessonTitle.setText(currentLesson.title != null ? currentLesson.title : "");

        ProgressManager progressManager = new ProgressManager(this);
        currentSentenceIndex = progressManager.getSavedSentenceIndexForLesson(lessonId);

        // A saved index out of range for this lesson falls back to the first sentence rather than
        // the last. For example, 7 in a 5-sentence lesson becomes 0.
        if (currentSentenceIndex < 0 || currentSentenceIndex >= currentLesson.sentences.size()) {
            currentSentenceIndex = 0;
        }

        displaySentence();
    }

    private void displaySentence() {
        if (currentLesson == null || currentLesson.sentences == null || currentLesson.sentences.isEmpty()) {
            return;
        }

        // Clamps rather than rejects: an index of 5 in a 5-sentence lesson shows the sentence at
        // index 4.
        if (currentSentenceIndex < 0) {
            currentSentenceIndex = 0;
        }

        if (currentSentenceIndex >= currentLesson.sentences.size()) {
            currentSentenceIndex = currentLesson.sentences.size() - 1;
        }

        currentSentence = currentLesson.sentences.get(currentSentenceIndex);

        textViewEnglish.setText(currentSentence.englishText != null ? currentSentence.englishText : "");
        textViewUrdu.setText(currentSentence.urduText != null ? currentSentence.urduText : "");

        displayArabicWithWordMappings();
        updateProgress();
        updateNavigationButtons();

        // Saved on every display, including when stepping back, so the stored position is the last
        // sentence shown, not the furthest one reached.
        ProgressManager progressManager = new ProgressManager(this);
        progressManager.saveLessonProgress(
                currentLesson.unitId,
                currentLesson.id,
                currentSentenceIndex
        );
    }

    private void displayArabicWithWordMappings() {
        if (currentSentence == null) {
            return;
        }

        String arabicText = currentSentence.arabicText != null
                ? currentSentence.arabicText
                : "";

        if (arabicText.trim().isEmpty()) {
            textViewArabic.setText("");
            return;
        }

        SpannableString spannable = new SpannableString(arabicText);

        if (currentSentence.wordMappings != null) {
            // The search cursor moves past each matched form, so mappings must come in sentence
            // order, and a repeated form maps to successive occurrences. For "a b a" with mappings
            // a, b, a, the spans start at 0, 2 and 4.
            int searchStart = 0;

            for (WordMapping mapping : currentSentence.wordMappings) {
                if (mapping == null || mapping.word == null || mapping.displayForm == null || mapping.displayForm.isEmpty()) {
                    continue;
                }

                String displayForm = mapping.displayForm;
                int start = arabicText.indexOf(displayForm, searchStart);

                // A form not found after the cursor is skipped and leaves the cursor where it was,
                // so later mappings can still match.
                if (start == -1) {
                    continue;
                }

                int end = start + displayForm.length();
                searchStart = end;

                Word word = mapping.word;
                int color = getPartOfSpeechColor(word.partOfSpeech);

                // Gives the range its part-of-speech color. The clickable span below sets the same
                // color in updateDrawState and removes the underline, since link styling would
                // otherwise replace it.
                spannable.setSpan(
                        new ForegroundColorSpan(color),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                // Each anonymous span captures this mapping's word, so every range opens the
                // details of its own word.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        showWordDetailBubble(word);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                        ds.setColor(getPartOfSpeechColor(word.partOfSpeech));
                    }
                };

                spannable.setSpan(
                        clickableSpan,
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }

        // The SPANNABLE buffer type keeps the color and click spans attached inside the view.
        textViewArabic.setText(spannable, TextView.BufferType.SPANNABLE);

        // The Arabic line is forced right-to-left and centered, whatever the device's layout
        // direction.
        textViewArabic.setTextDirection(View.TEXT_DIRECTION_RTL);
        textViewArabic.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textViewArabic.setGravity(Gravity.CENTER);
        textViewArabic.setMovementMethod(LinkMovementMethod.getInstance());
        textViewArabic.setLinksClickable(true);
    }
    private void updateProgress() {
        if (currentLesson == null || currentLesson.sentences == null || currentLesson.sentences.isEmpty()) {
            return;
        }

        int total = currentLesson.getSentenceCount();
        // The bar shows one-based progress: on the first of 8 sentences it reads 1 of 8, and on
        // the last it reads 8 of 8.
        int current = currentSentenceIndex + 1;

        progressLesson.setMax(total);
        progressLesson.setProgress(current);
    }

    private void updateNavigationButtons() {
        if (currentLesson == null || currentLesson.sentences == null) {
            return;
        }

        int total = currentLesson.getSentenceCount();

        buttonPrevious.setEnabled(total > 0 && currentSentenceIndex > 0);

        // On the last sentence Next is relabelled Practice, matching the click handler that then
        // leaves for PracticeActivity.
        if (total > 0 && currentSentenceIndex >= total - 1) {
            buttonNext.setText("Practice");
        } else {
            buttonNext.setText("Next");
        }

        buttonNext.setEnabled(total > 0);
    }

    private void setupButtons() {
        // Each press first marks the shown sentence completed, then either advances or, on the
        // last sentence, completes the lesson.
        buttonNext.setOnClickListener(v -> {
            if (currentLesson == null || currentLesson.sentences == null) {
                return;
            }

            int totalSentences = currentLesson.getSentenceCount();

            if (totalSentences <= 0 || currentSentence == null) {
                return;
            }

            ProgressManager progressManager = new ProgressManager(this);

            progressManager.markSentenceCompleted(
                    currentLesson.id,
                    currentSentence.id
            );

            if (currentSentenceIndex < totalSentences - 1) {
                currentSentenceIndex++;
                displaySentence();
            } else {
                progressManager.markLessonCompleted(currentLesson.id);
                LearnerProfileHelper learnerProfileHelper = new LearnerProfileHelper(LessonActivity.this);
                try {
                    boolean awardedLessonRewards = learnerProfileHelper.awardLessonCompletion(currentLesson.id);
                    if (awardedLessonRewards) {
                        Toast.makeText(LessonActivity.this, "+20 gems | +50 XP", Toast.LENGTH_SHORT).show();
                    }

                    String achievementId = "first_lesson";
                    // Read before unlockAchievement, so the three messages can tell apart a fresh
                    // unlock, an earlier unlock, and an unlock that failed while not already held.
                    boolean alreadyUnlocked = learnerProfileHelper.isAchievementUnlocked(achievementId);
                    boolean unlocked = learnerProfileHelper.unlockAchievement(achievementId);

                    if (unlocked) {
                        Toast.makeText(LessonActivity.this, "First Steps unlocked successfully!", Toast.LENGTH_LONG).show();
                    } else if (alreadyUnlocked) {
                        Toast.makeText(LessonActivity.this, "First Steps is already unlocked.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LessonActivity.this, "First Steps definition missing.", Toast.LENGTH_LONG).show();
                    }
                } finally {
                    // The helper is closed in finally even when an award or unlock call throws.
                    learnerProfileHelper.close();
                }

                Intent intent = new Intent(LessonActivity.this, PracticeActivity.class);
                intent.putExtra("lesson_id", currentLesson.id);
                intent.putExtra("unit_id", currentLesson.unitId);
                startActivity(intent);
                // Finishing after starting practice takes this lesson off the back stack, so Back
                // from practice does not return here.
                finish();
            }
        });

        buttonPrevious.setOnClickListener(v -> {
            // Does nothing on the first sentence; updateNavigationButtons also disables the button
            // there.
            if (currentSentenceIndex > 0) {
                currentSentenceIndex--;
                displaySentence();
            }
        });

        buttonExplain.setOnClickListener(v -> {
            showExplanation();
        });

        buttonAudio.setOnClickListener(v -> {
            playCurrentSentence();
        });
    }

    private void showExplanation() {
        if (currentLesson == null) {
            Toast.makeText(this, "Lesson not loaded.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (currentSentence == null) {
            Toast.makeText(this, "No sentence selected.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Uses the sentence's own explanation field and substitutes a fixed message when it is
        // null or blank.
        String explanation = currentSentence.explanation;

        if (explanation == null || explanation.trim().isEmpty()) {
            explanation = "Explanation not available.";
        }

        showExplanationBubble(explanation);
    }
    private void showExplanationBubble(String explanationText) {
        String safeText = explanationText == null ? "" : explanationText.trim();

        // DOTALL lets .* run across newlines, so text starting with "Root:" in any letter case,
        // with optional spaces before the colon, counts as already labelled. Otherwise "Root:" and
        // a blank line are prepended.
        boolean hasRootPrefix = safeText.matches("(?is)^Root\\s*:.*");
        if (!hasRootPrefix) {
            safeText = "Root:\n\n" + safeText;
        }

        // Each "Sentence Structure:" label, together with any whitespace before it, is moved to
        // its own paragraph. "Root: k-t-b Sentence Structure: verb" becomes "Root:
        // k-t-b\n\nSentence Structure:\n verb".
        safeText = safeText.replaceAll("(?i)\\s*Sentence Structure\\s*:", "\n\nSentence Structure:\n").trim();

        SpannableString spannableText = new SpannableString(safeText);

        // Bolds every label occurrence, including a "Root:" prepended above, matching
        // case-insensitively.
        Pattern pattern = Pattern.compile("(?i)\\b(Root|Sentence Structure):");
        Matcher matcher = pattern.matcher(spannableText);

        while (matcher.find()) {
            spannableText.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    matcher.start(),
                    matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        TextView bodyView = new TextView(this);
        bodyView.setText(spannableText);
        bodyView.setTextSize(16f);
        // Left-to-right is fixed here, whatever script the explanation is written in.
        bodyView.setTextDirection(View.TEXT_DIRECTION_LTR);
        bodyView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        bodyView.setGravity(Gravity.START);
        // These padding values are raw pixels, not scaled by density.
        bodyView.setPadding(24, 16, 24, 16);
        bodyView.setTextIsSelectable(true);

        ExplanationScrollView scrollView = new ExplanationScrollView(this);
        scrollView.setFillViewport(false);
        // Turns off the built-in bar that ExplanationScrollView enables, because a separate track
        // view and thumb view are drawn over the right edge instead.
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(bodyView);

        FrameLayout container = new FrameLayout(this);
        container.addView(scrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        View trackView = new View(this);
        trackView.setBackgroundResource(R.drawable.scrollbar_track);

        // Six dp converted to pixels and truncated: at density 2.75 this gives 16.
        int scrollbarWidth = (int) (6 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams trackParams = new FrameLayout.LayoutParams(
                scrollbarWidth,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END
        );
        container.addView(trackView, trackParams);

        View thumbView = new View(this);
        thumbView.setBackgroundResource(R.drawable.scrollbar_thumb);

        int thumbHeight = (int) (40 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(
                scrollbarWidth,
                thumbHeight,
                Gravity.END | Gravity.TOP
        );
        // The thumb starts at the top. Afterwards only its translationY, set in the scroll
        // listener, moves it.
        container.addView(thumbView, thumbParams);

        // Moves the custom thumb in proportion to the scroll position.
        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Example: child height 1000 and view height 400 give 600 scrollable pixels. With a
            // 400-pixel container and a 120-pixel thumb, scrollY 150 moves the thumb to 150/600 ×
            // 280 = 70. Content no taller than the view leaves the thumb where it is.
            int scrollableHeight = scrollView.getChildAt(0).getHeight() - scrollView.getHeight();
            if (scrollableHeight > 0) {
                int trackHeight = container.getHeight();
                float newTop = (float) scrollY / scrollableHeight * Math.max(0, trackHeight - thumbView.getHeight());
                thumbView.setTranslationY(newTop);
            }
        });

        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Explanation")
                .setView(container)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    private void showWordDetailBubble(Word word) {
        if (word == null) {
            return;
        }

        StringBuilder messageBuilder = new StringBuilder();

        // Fields are added in a fixed order, each only when non-blank, with a newline placed only
        // between lines that are present.
        if (word.english != null && !word.english.trim().isEmpty()) {
            messageBuilder.append("Meaning: ").append(word.english);
        }

        if (word.urdu != null && !word.urdu.trim().isEmpty()) {
            if (messageBuilder.length() > 0) {
                messageBuilder.append("\n");
            }
            messageBuilder.append("Urdu: ").append(word.urdu);
        }

        if (word.transliteration != null && !word.transliteration.trim().isEmpty()) {
            if (messageBuilder.length() > 0) {
                messageBuilder.append("\n");
            }
            messageBuilder.append("Transliteration: ").append(word.transliteration);
        }

        if (word.lemma != null && !word.lemma.trim().isEmpty()) {
            if (messageBuilder.length() > 0) {
                messageBuilder.append("\n");
            }
            messageBuilder.append("Lemma: ").append(word.lemma);
        }

        if (word.partOfSpeech != null && !word.partOfSpeech.trim().isEmpty()) {
            if (messageBuilder.length() > 0) {
                messageBuilder.append("\n");
            }
            messageBuilder.append("Part of speech: ").append(word.partOfSpeech);
        }

        if (word.gender != null && !word.gender.trim().isEmpty()) {
            if (messageBuilder.length() > 0) {
                messageBuilder.append("\n");
            }
            messageBuilder.append("Gender: ").append(word.gender);
        }

        if (word.numberType != null && !word.numberType.trim().isEmpty()) {
            if (messageBuilder.length() > 0) {
                messageBuilder.append("\n");
            }
            messageBuilder.append("Number: ").append(word.numberType);
        }

        // When every field is blank, the dialog still opens and shows this fallback line.
        if (messageBuilder.length() == 0) {
            messageBuilder.append("Word detail not available.");
        }

        // The title falls back to "Word" when the Arabic form is null.
        new AlertDialog.Builder(this)
                .setTitle(word.arabic != null ? word.arabic : "Word")
                .setMessage(messageBuilder.toString())
                .setPositiveButton("OK", null)
                .show();
    }

    private int getPartOfSpeechColor(String partOfSpeech) {
        if (partOfSpeech == null) {
            return Color.BLACK;
        }

        // Matching is by substring after trimming and lowercasing, so "Adverb" gets the verb
        // color. A null value gives black, while unrecognised values get the primary text color.
        String normalizedPos = partOfSpeech.trim().toLowerCase(Locale.ROOT);

        // "pronoun" contains "noun", so it is checked first.
        if (normalizedPos.contains("pronoun")) {
            return getColor(R.color.pos_pronoun);
        } else if (normalizedPos.contains("noun")) {
            return getColor(R.color.pos_noun);
        } else if (normalizedPos.contains("verb")) {
            return getColor(R.color.pos_verb);
        } else if (normalizedPos.contains("preposition")) {
            return getColor(R.color.pos_preposition);
        } else if (normalizedPos.contains("adjective")) {
            return getColor(R.color.pos_adjective);
        } else {
            return getColor(R.color.primary_text);
        }
    }

    private void setupTextToSpeech() {
        // Initialisation is asynchronous. Arabic is set only in the success callback; any other
        // status leaves the engine's default language in place.
        textToSpeech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(Locale.forLanguageTag("ar"));
            }
        });
    }

    private void playCurrentSentence() {
        if (currentSentence == null || currentSentence.arabicText == null || currentSentence.arabicText.trim().isEmpty()) {
            Toast.makeText(this, "Arabic sentence not available.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (textToSpeech == null) {
            return;
        }

        // QUEUE_FLUSH drops any speech still playing, so repeated taps restart the sentence. The
        // utterance id carries the sentence id.
        textToSpeech.speak(
                currentSentence.arabicText,
                TextToSpeech.QUEUE_FLUSH,
                null,
                "sentence_" + currentSentence.id
        );
    }

    @Override
    protected void onDestroy() {
        // Stopping and then shutting down releases the engine. Nulling the field makes later
        // playCurrentSentence calls return early.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }

        super.onDestroy();
    }
    /**
     * Builds a solid shape of the given color with corners rounded by 4 dp, converted to pixels
     * through the display density.
     */
    private Drawable createScrollbarDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        return drawable;
    }
}
