/*
 * Immutable value for one answer choice, built by DrillDatabase.getOptions from a drill_options
 * row. drillQuestionId points back to the owning question's id, and sortOrder is the display order
 * that query has already applied.
 */
package com.caldavo.arabspeak;

public class DrillOption {

    private final int id;
    private final int drillQuestionId;
    private final String optionText;
    /**
     * True only when the stored is_correct value was exactly 1.
     */
    private final boolean isCorrect;
    private final int sortOrder;

    public DrillOption(
            int id,
            int drillQuestionId,
            String optionText,
            boolean isCorrect,
            int sortOrder
    ) {
        this.id = id;
        this.drillQuestionId = drillQuestionId;
        this.optionText = optionText;
        this.isCorrect = isCorrect;
        this.sortOrder = sortOrder;
    }

    public int getId() {
        return id;
    }

    public int getDrillQuestionId() {
        return drillQuestionId;
    }

    public String getOptionText() {
        return optionText;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
