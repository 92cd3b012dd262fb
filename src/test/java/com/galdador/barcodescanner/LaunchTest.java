/*
 * Robolectric tests of the app's start. launch drives the splash activity as the home launcher
 * would and advances the clock so its delayed start runs. It then builds the main activity from
 * the intent the splash started. Other test classes reuse launch to reach the main screen the same
 * way.
 */
package com.galdador.barcodescanner;

import static com.galdador.barcodescanner.TestScreens.idle;
import static com.galdador.barcodescanner.TestScreens.tag;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts the launcher activity as the launcher does and follows it to the activity it opens. */
    static ParentMainActivity launch() {
        // An explicit MAIN and LAUNCHER intent naming the splash class, matching what the home
        // screen sends.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.galdador.barcodescanner", SplashActivity.class.getName()));
    }

    /** Starts the launcher activity with the intent and follows it to the activity it opens. */
    static ParentMainActivity launch(Intent launcher) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Advances the main looper's clock four seconds, so work the splash posted with a delay
        // runs before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric records the started intent but does not run it, so the main activity is
        // built from it by hand. idle then lets its startup work finish.
        ParentMainActivity main = Robolectric.buildActivity(ParentMainActivity.class, next).setup().get();
        idle();
        return main;
    }

    @Test
    public void launcherOpensMainScreenWithScanFragmentForFreeUser() {
        ParentMainActivity main = launch();
        // The test expects the launch path to leave isProApp false and to show the Main screen.
        assertEquals(false, SplashActivity.isProApp);
        assertEquals("Main", tag(main));
    }
}
