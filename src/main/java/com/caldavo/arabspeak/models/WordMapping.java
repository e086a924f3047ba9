/*
 * Ties a Word to one slot in a sentence. position orders the slots and displayForm holds the form
 * stored for that slot in sentence_words.
 */
package com.caldavo.arabspeak.models;

public class WordMapping {

    public final Word word;
    public final int position;

    public final String displayForm;

    public WordMapping(
            Word word,
            int position,
            String displayForm
    ) {
        this.word = word;
        this.position = position;
        this.displayForm = displayForm;
    }
}
