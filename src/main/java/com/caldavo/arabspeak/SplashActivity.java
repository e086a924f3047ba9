/*
 * Shows a splash screen with one greeting pair picked at random from a fixed table. The content
 * fades in, and tapping the start button moves on to MainActivity.
 */
package com.caldavo.arabspeak;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class SplashActivity extends AppCompatActivity {

    /**
     * Each row holds the text for textArabicGreeting at index 0 and the English line for
     * textEnglishGreeting at index 1. Every row needs both entries, or the indexing below fails.
     */
    private static final String[][] GREETINGS = {
            {"\u0645\u064e\u0631\u0652\u062d\u064e\u0628\u064b\u0627", "Hello"},
            {"\u0623\u064e\u0647\u0652\u0644\u064b\u0627 \u0648\u064e\u0633\u064e\u0647\u0652\u0644\u064b\u0627", "Welcome"},
            {"\u0627\u0644\u0633\u064e\u0651\u0644\u064e\u0627\u0645\u064f \u0639\u064e\u0644\u064e\u064a\u0652\u0643\u064f\u0645\u0652", "Peace be upon you"},
            {"\u0648\u064e\u0639\u064e\u0644\u064e\u064a\u0652\u0643\u064f\u0645\u064f \u0627\u0644\u0633\u064e\u0651\u0644\u064e\u0627\u0645\u064f", "And peace be upon you"},
            {"\u0645\u064e\u0639\u064e \u0627\u0644\u0633\u064e\u0651\u0644\u064e\u0627\u0645\u064e\u0629\u0650", "Goodbye"},
            {"\u0625\u0650\u0644\u064e\u0649 \u0627\u0644\u0644\u0650\u0651\u0642\u064e\u0627\u0621\u0650", "See you"},
            {"\u0645\u064e\u0627 \u0627\u0633\u0652\u0645\u064f\u0643\u064e\u061f", "What is your name?"},
            {"\u0627\u0633\u0652\u0645\u0650\u064a ...", "My name is ..."},
            {"\u0643\u064e\u064a\u0652\u0641\u064e \u062d\u064e\u0627\u0644\u064f\u0643\u064e\u061f", "How are you?"},
            {"\u0623\u064e\u0646\u064e\u0627 \u0628\u0650\u062e\u064e\u064a\u0652\u0631\u064d", "I am fine"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView arabicGreetingView = findViewById(R.id.textArabicGreeting);
        TextView englishGreetingView = findViewById(R.id.textEnglishGreeting);
        Button startButton = findViewById(R.id.buttonStartLearning);

        Random random = new Random();
        // nextInt(length) returns 0 to length-1, here 0–9, so any row can be chosen. A fresh pick
        // happens whenever onCreate runs again, such as after a configuration change.
        int index = random.nextInt(GREETINGS.length);
        arabicGreetingView.setText(GREETINGS[index][0]);
        englishGreetingView.setText(GREETINGS[index][1]);

        View splashContent = findViewById(R.id.splashContent);
        // Alpha goes from fully transparent to opaque over 700 ms and runs once.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(700);
        splashContent.startAnimation(fadeIn);

        startButton.setOnClickListener(v -> {
            startActivity(new Intent(this, MainActivity.class));
            // finish removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            finish();
        });
    }
}
