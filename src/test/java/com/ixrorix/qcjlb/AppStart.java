/*
 * Walks the app from its launcher activity for up to five screens. Each pass builds the activity
 * from the current intent, lets the main looper run, prints the visible texts, and then follows
 * the next activity the screen started. The walk stops early when a screen starts none.
 */
package com.ixrorix.qcjlb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): starts the backend stand-in, launches the
 * manifest's launcher activity under Robolectric, waits as a user would and prints each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Advances the main looper through 4 seconds of posted and delayed work, so tasks the
            // screen schedules with a delay also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // With a condition that is already true, this only idles the main looper once more.
            TestSupport.waitUntil(() -> true);
            StringBuilder texts = new StringBuilder();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("screen: " + type.getSimpleName() + " |" + texts);
            // This is null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text is appended as " text |", giving lines such as "screen: Main | a | b |".
            texts.append(' ').append(((TextView) view).getText()).append(" |");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
