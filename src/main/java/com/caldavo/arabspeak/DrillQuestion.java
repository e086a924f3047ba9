/*
 * Immutable value for one published drill question as read by DrillDatabase. Its constructor
 * arguments follow the query's column order, and the Arabic prompt arrives already resolved
 * against the linked sentence.
 */
package com.caldavo.arabspeak;

public class DrillQuestion {

    private final int id;
    private final int drillTypeId;
    private final int lessonId;
    private final int sentenceId;
    /**
     * -1 when the row had no word_id, so callers test for -1 rather than for a missing value.
     */
    private final int wordId;
    /**
     * Holds either the question's own prompt_arabic or, when that is NULL, the linked sentence's
     * text; it is null when neither exists.
     */
    private final String promptArabic;
    private final String promptEnglish;
    private final String promptUrdu;
    /**
     * The value getQuestions sorts by within a lesson, with id breaking ties.
     */
    private final int sortOrder;

    public DrillQuestion(
            int id,
            int drillTypeId,
            int lessonId,
            int sentenceId,
            int wordId,
            String promptArabic,
            String promptEnglish,
            String promptUrdu,
            int sortOrder
    ) {
        this.id = id;
        this.drillTypeId = drillTypeId;
        this.lessonId = lessonId;
        this.sentenceId = sentenceId;
        this.wordId = wordId;
        this.promptArabic = promptArabic;
        this.promptEnglish = promptEnglish;
        this.promptUrdu = promptUrdu;
        this.sortOrder = sortOrder;
    }

    public int getId() {
        return id;
    }

    public int getDrillTypeId() {
        return drillTypeId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public int getSentenceId() {
        return sentenceId;
    }

    public int getWordId() {
        return wordId;
    }

    public String getPromptArabic() {
        return promptArabic;
    }

    public String getPromptEnglish() {
        return promptEnglish;
    }

    public String getPromptUrdu() {
        return promptUrdu;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
