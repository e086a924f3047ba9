/*
 * Wraps Android TextToSpeech to speak Arabic drill text. The constructor starts the engine
 * asynchronously. Its init callback requests Saudi Arabic, marks the manager ready only when that
 * language is usable, logs the Arabic voices the engine offers and sets a slower rate. speakArabic
 * does nothing until ready is set, and shutdown releases the engine for good.
 */
package com.caldavo.arabspeak;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;

import java.util.Locale;
import java.util.Set;

public class DrillAudioManager {

    /**
     * Values below 1.0 slow speech relative to the engine's normal rate.
     */
    private static final float SPEECH_RATE = 0.82f;

    private final Context context;
    private TextToSpeech textToSpeech;
    /**
     * Written from the init callback and reset by shutdown; while false, speakArabic drops its
     * input silently.
     */
    private boolean ready = false;

    public DrillAudioManager(Context context) {
        this.context = context.getApplicationContext();

        textToSpeech = new TextToSpeech(this.context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                // Only LANG_MISSING_DATA and LANG_NOT_SUPPORTED count as failure. For example, an
                // engine with Arabic but no Saudi variant returns LANG_AVAILABLE, which still
                // counts as ready.
                int result = textToSpeech.setLanguage(new Locale("ar", "SA"));

                ready = result != TextToSpeech.LANG_MISSING_DATA
                        && result != TextToSpeech.LANG_NOT_SUPPORTED;

                // Log the available Arabic voices.
                Set<Voice> availableVoices = textToSpeech.getVoices();

                for (Voice voice : availableVoices) {
                    if (voice.getLocale().getLanguage().equals("ar")) {
                        Log.d(
                                "ArabSpeakVoices",
                                "Name: " + voice.getName()
                                        + " | Locale: " + voice.getLocale()
                                        + " | Quality: " + voice.getQuality()
                                        + " | Features: " + voice.getFeatures()
                        );
                    }
                }

                if (ready) {
                    textToSpeech.setSpeechRate(SPEECH_RATE);
                }

            } else {
                ready = false;

                Log.e(
                        "ArabSpeakVoices",
                        "TextToSpeech initialization failed: " + status
                );
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void speakArabic(String text) {
        if (!ready || text == null || text.trim().isEmpty()) {
            return;
        }

        // The rate is set again before every utterance, not only once during initialisation.
        textToSpeech.setSpeechRate(SPEECH_RATE);

        // QUEUE_FLUSH drops whatever is still playing or queued, so quick repeated taps play only
        // the latest text. Every utterance shares one id.
        textToSpeech.speak(
                text,
                TextToSpeech.QUEUE_FLUSH,
                null,
                "arabspeak_drill_audio"
        );
    }

    public void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    /**
     * After this, stop becomes a no-op because the engine is null, and speakArabic returns early
     * because ready is false.
     */
    public void shutdown() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }

        ready = false;
    }
}
