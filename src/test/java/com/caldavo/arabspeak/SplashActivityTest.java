/*
 * Checks that the launcher intent resolves to SplashActivity, that the splash screen shows a
 * greeting with Arabic script and a non-empty English line, and that Start opens MainActivity and
 * finishes the splash.
 */
package com.caldavo.arabspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsAGreetingPairAndStartOpensHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.caldavo.arabspeak");
        // Resolving the main launcher intent for the package must pick SplashActivity as the entry
        // screen.
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        String arabic = ((TextView) splash.findViewById(R.id.textArabicGreeting)).getText().toString();
        String english = ((TextView) splash.findViewById(R.id.textEnglishGreeting)).getText().toString();
        // The greeting must contain at least one character in the Arabic Unicode block, U+0600 to
        // U+06FF.
        assertTrue(arabic.matches(".*[\\u0600-\\u06FF].*"));
        assertTrue(!english.isEmpty());

        // Start opens the home screen and finishes the splash, so it is not left on the back
        // stack.
        splash.findViewById(R.id.buttonStartLearning).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
