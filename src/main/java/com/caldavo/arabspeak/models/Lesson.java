/*
 * Immutable lesson record holding its id, parent unit id, title, sort position and ordered
 * sentence list. Its accessors treat a null list as empty, so callers need no null checks.
 */
package com.caldavo.arabspeak.models;

import java.util.List;

public class Lesson {

    public final int id;
    public final int unitId;
    public final String title;
    public final int sortOrder;

    public final List<Sentence> sentences;

    public Lesson(
            int id,
            int unitId,
            String title,
            int sortOrder,
            List<Sentence> sentences
    ) {
        this.id = id;
        this.unitId = unitId;
        this.title = title;
        this.sortOrder = sortOrder;
        this.sentences = sentences;
    }

    public int getSentenceCount() {
        return sentences == null ? 0 : sentences.size();
    }

    /**
     * Returns null instead of throwing for a null list or an index outside 0..size-1; for example,
     * index 3 on a three-sentence lesson gives null.
     */
    public Sentence getSentence(int index) {
        if (sentences == null || index < 0 || index >= sentences.size()) {
            return null;
        }
        return sentences.get(index);
    }
}
