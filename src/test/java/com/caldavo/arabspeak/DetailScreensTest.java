/*
 * Opens WordDetailActivity and SentenceDetailActivity through their full Robolectric lifecycle
 * with ids that exist in the database. For each, it checks the text the screen shows and which
 * fields it hides, and that a missing or unknown id finishes the screen with a toast.
 */
package com.caldavo.arabspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Adds the extra only when id is not null, so passing null tests the path where the intent
     * carries no id at all.
     */
    private static <T extends android.app.Activity> T open(Class<T> type, String extra, Integer id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (id != null) {
            intent.putExtra(extra, id);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void wordDetailHidesBlankFieldsAndClosesWithoutAWord() {
        // Word 12 has an English meaning but no lemma, gender or Urdu, so those three fields must
        // be hidden rather than shown empty.
        WordDetailActivity word = open(WordDetailActivity.class, WordDetailActivity.EXTRA_WORD_ID, 12);
        assertEquals("Ahmad (a name)", ((TextView) word.findViewById(R.id.wordDetailEnglish)).getText().toString());
        assertEquals(View.GONE, word.findViewById(R.id.wordDetailLemma).getVisibility());
        assertEquals(View.GONE, word.findViewById(R.id.wordDetailGender).getVisibility());
        assertEquals(View.GONE, word.findViewById(R.id.wordDetailUrdu).getVisibility());

        assertTrue(open(WordDetailActivity.class, WordDetailActivity.EXTRA_WORD_ID, null).isFinishing());
        assertEquals("Word not found.", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts means the next assertion can only pass on a toast raised by the
        // unknown id, not on the one left from the missing extra.
        ShadowToast.reset();
        assertTrue(open(WordDetailActivity.class, WordDetailActivity.EXTRA_WORD_ID, 999).isFinishing());
        assertEquals("Word not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sentenceDetailTurnsArabicExplanationsRightToLeft() {
        // Sentence 4 has an explanation written in Arabic script, so the view must switch to
        // right-to-left.
        SentenceDetailActivity arabic = open(SentenceDetailActivity.class, SentenceDetailActivity.EXTRA_SENTENCE_ID, 4);
        TextView explanation = arabic.findViewById(R.id.sentenceDetailExplanation);
        assertTrue(explanation.getText().toString().startsWith("الجذر"));
        assertEquals(View.TEXT_DIRECTION_RTL, explanation.getTextDirection());

        // Sentence 8 has no explanation: the fallback text stays left-to-right while the Arabic
        // sentence itself is still shown.
        SentenceDetailActivity none = open(SentenceDetailActivity.class, SentenceDetailActivity.EXTRA_SENTENCE_ID, 8);
        explanation = none.findViewById(R.id.sentenceDetailExplanation);
        assertEquals("Explanation not available yet.", explanation.getText().toString());
        assertEquals(View.TEXT_DIRECTION_LTR, explanation.getTextDirection());
        assertEquals("تَشَرَّفْنَا", ((TextView) none.findViewById(R.id.sentenceDetailArabic)).getText().toString());

        assertTrue(open(SentenceDetailActivity.class, SentenceDetailActivity.EXTRA_SENTENCE_ID, null).isFinishing());
        assertEquals("Sentence not found.", ShadowToast.getTextOfLatestToast());
        // Unlike the missing extra, an unknown id puts the id into the toast.
        assertTrue(open(SentenceDetailActivity.class, SentenceDetailActivity.EXTRA_SENTENCE_ID, 999).isFinishing());
        assertEquals("Sentence not found. ID: 999", ShadowToast.getTextOfLatestToast());
    }
}
