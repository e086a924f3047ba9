/*
 * The README's start command: starts the app in its host, Robolectric, the way a launcher does. It
 * opens the manifest's MAIN/LAUNCHER activity, prints the splash screen, taps Start and prints what
 * Home then shows, including the first-run name dialog (answered with -Dlearner.name=NAME when
 * given). Its name keeps it out of the test suite.
 */
package com.caldavo.arabspeak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launcher activity is found by resolving MAIN plus LAUNCHER within this package, so
        // the manifest decides which class starts; if none resolves, resolveActivity returns null
        // and the run stops with an exception.
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        String launcherActivity = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name;
        // Setting the class makes the intent explicit, as a launcher's is.
        launcher.setClassName(packageName, launcherActivity);

        // asSubclass gives buildActivity the Activity class type it needs, and setup runs create,
        // start and resume so the views are laid out before printing.
        Activity splash = Robolectric.buildActivity(Class.forName(launcherActivity).asSubclass(Activity.class), launcher)
                .setup().get();
        print("Launcher activity " + launcherActivity, splash.getWindow().getDecorView());

        splash.findViewById(R.id.buttonStartLearning).performClick();
        // Robolectric records started activities instead of launching them, so the Home intent is
        // taken from the shadow and built by hand.
        Intent home = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();

        // This is the last dialog created anywhere in the run, or null; isShowing skips one
        // already dismissed.
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        String name = System.getProperty("learner.name");
        if (nameDialog != null && nameDialog.isShowing()) {
            print("Dialog", nameDialog.getWindow().getDecorView());
            if (name != null) {
                System.out.println("(typing the name " + name + " and tapping Continue)");
                // The dialog's views have no id to look up, so its first EditText is found by
                // type.
                ViewTree.find(nameDialog.getWindow().getDecorView(), EditText.class).setText(name);
                nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Running queued main-thread work lets Home apply the entered name before it is
                // printed.
                ShadowLooper.idleMainLooper();
            }
        }
        print("Home (" + main.getClass().getSimpleName() + ")", main.getWindow().getDecorView());
    }

    private static void print(String title, View root) {
        System.out.println("== " + title + " ==");
        printTexts(root);
    }

    /**
     * Walks depth first in layout order; a view that is not VISIBLE cuts off its whole subtree,
     * and button labels print too since Button is a TextView.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
