/*
 * Immutable sentence record with the Arabic text, its English and Urdu translations, an optional
 * explanation, and the word mappings in the order the repository read them.
 */
package com.caldavo.arabspeak.models;

import java.util.List;

public class Sentence {

    public final long id;

    public final String arabicText;
    public final String englishText;
    public final String urduText;
    public final String explanation;

    public final List<WordMapping> wordMappings;

    public Sentence(
            long id,
            String arabicText,
            String englishText,
            String urduText,
            String explanation,
            List<WordMapping> wordMappings
    ) {
        this.id = id;
        this.arabicText = arabicText;
        this.englishText = englishText;
        this.urduText = urduText;
        this.explanation = explanation;
        this.wordMappings = wordMappings;
    }

    /**
     * Whitespace-only text counts as absent, so an explanation of "  " returns false, the same as
     * null.
     */
    public boolean hasExplanation() {
        return explanation != null && !explanation.trim().isEmpty();
    }
}
