/*
 * Immutable dictionary entry that mirrors one row of the words table: the Arabic form and its
 * lemma, the English and Urdu meanings, a transliteration and the grammatical tags. Any string may
 * be null, because the repository copies column values exactly as the cursor returns them.
 */
package com.caldavo.arabspeak.models;

public class Word {

    public final long id;

    public final String arabic;
    public final String lemma;

    public final String english;
    public final String urdu;
    public final String transliteration;

    public final String partOfSpeech;
    public final String gender;
    public final String numberType;

    public Word(
            long id,
            String arabic,
            String lemma,
            String english,
            String urdu,
            String transliteration,
            String partOfSpeech,
            String gender,
            String numberType
    ) {
        this.id = id;
        this.arabic = arabic;
        this.lemma = lemma;
        this.english = english;
        this.urdu = urdu;
        this.transliteration = transliteration;
        this.partOfSpeech = partOfSpeech;
        this.gender = gender;
        this.numberType = numberType;
    }
}
