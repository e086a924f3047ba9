/*
 * Looks up one sentence's explanation text in the sentences table of an open SQLite database and
 * wraps it with a right-to-left flag and an availability flag. getExplanation runs the query and
 * classifies the text. explainSentence reduces that result to a plain trimmed string, which is
 * empty when nothing usable was found. Direction is chosen by counting Arabic-script characters
 * against ASCII Latin letters.
 */
package com.caldavo.arabspeak;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class ExplanationEngine {

    /**
     * Immutable result. When available is false, text holds a fixed placeholder message and rtl is
     * false.
     */
    public static class ExplanationResult {
        public final String text;
        public final boolean rtl;
        public final boolean available;

        public ExplanationResult(String text, boolean rtl, boolean available) {
            this.text = text;
            this.rtl = rtl;
            this.available = available;
        }
    }

    private ExplanationEngine() {
    }

    /**
     * Returns "" rather than the placeholder message when the explanation is missing or blank. The
     * int id is widened to long for getExplanation.
     */
    public static String explainSentence(SQLiteDatabase db, int sentenceId) {
        ExplanationResult result = getExplanation(db, sentenceId);
        if (result != null) {
            if (!result.available || result.text == null || result.text.trim().isEmpty()) {
                return "";
            } else {
                return result.text.trim();
            }
        } else {
            return "";
        }
    }

    public static ExplanationResult getExplanation(SQLiteDatabase db, long sentenceId) {
        // A null or closed database, or an id of zero or below, yields the placeholder result
        // without running a query.
        if (db == null || !db.isOpen() || sentenceId <= 0) {
            return unavailable();
        }

        String explanationText = "";
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(
                    "SELECT explanation FROM sentences WHERE id = ?",
                    new String[]{String.valueOf(sentenceId)}
            );

            // Only the first matching row is read. A missing column (index -1) or a NULL value
            // leaves the text as the empty string.
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("explanation");
                Log.d("EXPLANATION_DEBUG", "sentenceId = " + sentenceId);
                Log.d("EXPLANATION_DEBUG", "columnIndex = " + index);
                if (index >= 0 && !cursor.isNull(index)) {
                    explanationText = cursor.getString(index);
                }
            }
        } finally {
            // Closing in finally releases the cursor even when the query or the read throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        if (explanationText == null || explanationText.trim().isEmpty()) {
            return unavailable();
        }

        explanationText = explanationText.trim();
        boolean isRtl = isPredominantlyRightToLeft(explanationText);

        return new ExplanationResult(explanationText, isRtl, true);
    }

    private static ExplanationResult unavailable() {
        return new ExplanationResult("Explanation not available yet.", false, false);
    }

    /**
     * Counts only Arabic-script chars and ASCII letters; digits, spaces and punctuation are
     * ignored. A tie is treated as left-to-right. For "Root: كتب" there are 3 Arabic against 4
     * Latin, so the result is false.
     */
    private static boolean isPredominantlyRightToLeft(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }

        int arabicLetterCount = 0;
        int latinLetterCount = 0;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (isArabicScript(ch)) {
                arabicLetterCount++;
            } else if (isLatinLetter(ch)) {
                latinLetterCount++;
            }
        }

        return arabicLetterCount > latinLetterCount;
    }

    /**
     * Tests a single UTF-16 char against five inclusive code-point ranges, so characters outside
     * the Basic Multilingual Plane never count.
     */
    private static boolean isArabicScript(char ch) {
        return (ch >= 0x0600 && ch <= 0x06FF) ||
                (ch >= 0x0750 && ch <= 0x077F) ||
                (ch >= 0x08A0 && ch <= 0x08FF) ||
                (ch >= 0xFB50 && ch <= 0xFDFF) ||
                (ch >= 0xFE70 && ch <= 0xFEFF);
    }

    private static boolean isLatinLetter(char ch) {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }
}
