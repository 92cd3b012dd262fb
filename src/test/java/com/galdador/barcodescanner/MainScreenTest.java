/*
 * Robolectric tests of the main activity's shell: drawer navigation, the back key, permission
 * snackbars, settings, the rate prompt and ads. Most tests start through LaunchTest.launch so the
 * splash runs first. Result and created-code screens are opened directly through showScan or a
 * fragment transaction. drawerLayout and navigationView are read as static fields of
 * ParentMainActivity. The helpers stand in for drawn frames, permission answers and settings rows.
 */
package com.galdador.barcodescanner;

import static com.galdador.barcodescanner.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Lets the drawer's slide run, as frames would. */
    private static void frames() {
        // Twenty 50 ms steps advance one second of looper time. computeScroll after each step
        // moves the drawer's settling slide on, since no frames are drawn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ParentMainActivity.drawerLayout.computeScroll();
        }
    }

    private static View window(ParentMainActivity main) {
        return main.getWindow().getDecorView();
    }

    /** Opens a saved scan's result screen as the scanner does. */
    private static void openResult(ParentMainActivity main, String type, String data) {
        // The time and the QR_CODE format are fixed, because these tests check only the screen,
        // not the stored entry.
        showScan(main, data, type, "01-Jan-2024 10:00:00 AM", "QR_CODE");
    }

    /** Opens a generated code's screen as the create forms do. */
    private static void openCreated(ParentMainActivity main) {
        // Puts a CreateResultFragment for the text hello in the main frame, tagged CreateResult
        // and pushed on the back stack so back can pop it.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.parent_main_frame, CreateResultFragment.newInstance(
                "hello", main.getString(R.string.text), BarcodeFormat.QR_CODE), "CreateResult").addToBackStack("CreateResult").commit();
        idle();
    }

    @Test
    public void recreatedMainScreenKeepsTheScreenShown() {
        // Built without the splash. recreate then simulates a configuration change such as
        // rotation.
        ActivityController<ParentMainActivity> rotated = Robolectric.buildActivity(ParentMainActivity.class).setup();
        idle();
        int[] items = {R.id.nav_history, R.id.nav_setting};
        String[] tags = {"History", "Settings"};
        for (int i = 0; i < items.length; i++) {
            choose(items[i]);
            rotated.recreate();
            idle();
            // After each recreation the chosen screen's tag must be restored, not reset to Main.
            assertEquals(tags[i], tag(rotated.get()));
        }
    }

    @Test
    public void drawerItemsReplaceTheScreenOrShareAndRate() {
        ParentMainActivity main = LaunchTest.launch();
        Fragment scan = main.getSupportFragmentManager().findFragmentById(R.id.parent_main_frame);
        choose(R.id.nav_scan);
        // Choosing Scan while Scan is shown keeps the same fragment instance.
        assertSame(scan, main.getSupportFragmentManager().findFragmentById(R.id.parent_main_frame));

        // from a result screen too, where the interstitial shown on the way must not send a back
        openResult(main, "7", "hello");
        // Each item must both show its screen and be checked in the drawer. The list ends on Scan,
        // which shows Main.
        int[] items = {R.id.nav_history, R.id.nav_create_barcode, R.id.nav_favorites, R.id.nav_setting, R.id.nav_scan};
        String[] tags = {"History", "Create", "Favorites", "Settings", "Main"};
        for (int i = 0; i < items.length; i++) {
            choose(items[i]);
            assertEquals(tags[i], tag(main));
            assertTrue(tags[i], ParentMainActivity.navigationView.getMenu().findItem(items[i]).isChecked());
        }
        choose(R.id.nav_setting);
        Fragment settings = main.getSupportFragmentManager().findFragmentById(R.id.parent_main_frame);
        // Choosing Settings again must neither replace the fragment nor push another back stack
        // entry.
        int depth = main.getSupportFragmentManager().getBackStackEntryCount();
        choose(R.id.nav_setting);
        assertSame(settings, main.getSupportFragmentManager().findFragmentById(R.id.parent_main_frame));
        assertEquals(depth, main.getSupportFragmentManager().getBackStackEntryCount());

        choose(R.id.nav_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text joins share_text and google_play_link with a single space.
        assertEquals(main.getString(R.string.share_text) + " " + main.getString(R.string.google_play_link),
                share.getStringExtra(Intent.EXTRA_TEXT));
        choose(R.id.nav_rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(main.getString(R.string.google_play_link), rate.getDataString());
    }

    @Test
    public void backClosesDrawerThenLeavesResultThroughInterstitialThenOffersExit() {
        ParentMainActivity main = LaunchTest.launch();
        ArrayList<View> toggle = new ArrayList<>();
        // The drawer toggle is found by its content description, nav_open_drawer.
        window(main).findViewsWithText(toggle, main.getString(R.string.nav_open_drawer), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        frames();
        assertTrue(ParentMainActivity.drawerLayout.isDrawerOpen(Gravity.START));
        // Back with the drawer open only closes it: no exit dialog appears and Main stays.
        main.onBackPressed();
        frames();
        assertFalse(ParentMainActivity.drawerLayout.isDrawerOpen(Gravity.START));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Main", tag(main));

        choose(R.id.nav_history);
        main.onBackPressed();
        // Back from a drawer screen returns straight to Main.
        assertEquals("Main", tag(main));

        // the result screens wait for the interstitial to close, then go back
        openResult(main, "7", "hello");
        main.onBackPressed();
        // Right after back the tag is unchanged. Only idle lets the pending close and pop run.
        assertEquals("TextView", tag(main));
        idle();
        assertEquals("Main", tag(main));
        openCreated(main);
        main.onBackPressed();
        assertEquals("CreateResult", tag(main));
        idle();
        assertEquals("Main", tag(main));

        // Back on Main shows the exit dialog instead of finishing. The dialog carries the app's
        // label, and its exit button finishes the activity.
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(withText(exit.getWindow().getDecorView(), main.getApplicationInfo().loadLabel(main.getPackageManager()).toString()));
        exit.findViewById(R.id.exit_btn).performClick();
        assertTrue(main.isFinishing());
    }

    /** Denies the asked permission; the snackbar's action must ask for it again. */
    private static void denyAndRetry(ParentMainActivity main, int code, String permission) {
        // Answers the request as the system would, then clicks the snackbar action found by its
        // permission_string text. The last request must carry the same code and permission.
        main.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        withText(window(main), main.getString(R.string.permission_string)).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(code, asked.requestCode);
        assertEquals(permission, asked.requestedPermissions[0]);
    }

    private static void grant(ParentMainActivity main, int code, String permission) {
        shadowOf(main.getApplication()).grantPermissions(permission);
        // Clearing earlier intents lets the caller read the intent the grant itself starts, such
        // as the call.
        shadowOf(main).clearNextStartedActivities();
        main.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    @Test
    public void deniedPermissionsShowSnackbarWhoseActionAsksAgain() {
        ParentMainActivity main = LaunchTest.launch();
        // The launch itself has already asked for a permission under code 5678, which the test
        // pairs with CAMERA.
        assertEquals(5678, shadowOf(main).getLastRequestedPermission().requestCode);
        denyAndRetry(main, 5678, Manifest.permission.CAMERA);
        grant(main, 5678, Manifest.permission.CAMERA);
        // Once the camera is granted, scanner_frame holds a ScannerFragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.scanner_frame) instanceof ScannerFragment);
        denyAndRetry(main, 6789, Manifest.permission.READ_EXTERNAL_STORAGE);

        // the write snackbar sits on whichever saving screen is shown
        choose(R.id.nav_history);
        // History, Favorites and a created code each show the write snackbar in turn, all under
        // code 3834.
        denyAndRetry(main, 3834, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(R.id.nav_favorites);
        denyAndRetry(main, 3834, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openCreated(main);
        denyAndRetry(main, 3834, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // 4 is Barcode.PHONE. Tapping the call button asks for CALL_PHONE under code 101.
        openResult(main, "4", "+1 555-1234$^EraScan#2(Mobile");
        main.findViewById(R.id.call).performClick();
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        denyAndRetry(main, 101, Manifest.permission.CALL_PHONE);
        grant(main, 101, Manifest.permission.CALL_PHONE);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The expected tel URI holds only the digits 15551234.
        assertEquals("tel:15551234", call.getDataString());
    }

    /** The settings list's row for the preference with this key, scrolled into view. */
    private static View row(PreferenceFragmentCompat prefs, String key) {
        // Scrolling first makes the row exist, since the list binds only rows near the visible
        // area.
        prefs.scrollToPreference(key);
        idle();
        View v = withText(prefs.getListView(), prefs.findPreference(key).getTitle().toString());
        while (v != null && v.getParent() != prefs.getListView()) v = (View) v.getParent();
        // Returns the list's direct child, reached by climbing up from the title's text view, or
        // null when the title is not found.
        return v;
    }

    @Test
    public void settingsSwitchesStoreWhatTheScreensRead() {
        ParentMainActivity main = LaunchTest.launch();
        choose(R.id.nav_setting);
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentById(R.id.settings);
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(main);
        // each switch's first click flips the default its reader assumes
        String[] keys = {"beep", "vibrate", "pause_history", "auto_open_browser", "auto_copy_clipboard"};
        // The default each screen reads with: beep and vibrate on, the others off. One click must
        // store the opposite.
        boolean[] readDefaults = {true, true, false, false, false};
        for (int i = 0; i < keys.length; i++) {
            row(prefs, keys[i]).performClick();
            assertEquals(keys[i], !readDefaults[i], stored.getBoolean(keys[i], readDefaults[i]));
        }
        // The country preference starts stored as 0. Picking list position 5 must store 5.
        assertEquals("0", stored.getString("product_search_country", null));
        row(prefs, "product_search_country").performClick();
        idle();
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        countries.getListView().performItemClick(null, 5, 5);
        idle();
        assertEquals("5", stored.getString("product_search_country", null));
        // The about and privacy rows only need to exist.
        assertNotNull(row(prefs, "about"));
        assertNotNull(row(prefs, "privacy_policy"));

        row(prefs, "screen_awake").performClick();
        // After the screen_awake click, the window no longer has FLAG_KEEP_SCREEN_ON.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        row(prefs, "dark_theme").performClick();
        Intent restart = shadowOf(main).getNextStartedActivity();
        // Switching the theme restarts through the splash activity.
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // the old screens go with the old task: the finished splash is no top to clear to
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking checks that both task bits are set, whatever other flags the intent carries.
        assertEquals(task, restart.getFlags() & task);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ParentMainActivity dark = Robolectric.buildActivity(ParentMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        TypedValue primary = new TypedValue();
        // Both the new splash and the new main screen must resolve colorPrimary to the dark
        // theme's colour.
        for (android.app.Activity a : new android.app.Activity[]{splash, dark}) {
            a.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
            assertEquals(dark.getColor(R.color.colorPrimaryDarkTheme), primary.data);
        }
        // The screen_awake choice survives the restart.
        assertEquals(0, dark.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Activity from the latest rateDialogOnLaunch call, kept so a test can read the intents it
     * started.
     */
    private static ParentMainActivity launched;

    /** Starts the main screen; the rate dialog it shows, if any. */
    private static AlertDialog rateDialogOnLaunch() {
        // Reset so that a dialog from an earlier launch is not mistaken for this launch's dialog.
        ShadowDialog.reset();
        launched = openMain();
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not an AlertDialog or is not showing.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    @Test
    public void rateDialogAfterFiveLaunchesAndADay() {
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // Many launches, but the first launch was just now. A day has not passed, so no dialog
        // appears.
        rater.edit().putLong("launch_count", 10).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
        assertNull(rateDialogOnLaunch());
        // First launch two days ago (86400000 ms per day), but the count is 3. The test expects no
        // dialog on this launch and a dialog on the next one.
        rater.edit().putLong("launch_count", 3).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 86400000L).commit();
        assertNull(rateDialogOnLaunch());

        AlertDialog later = rateDialogOnLaunch();
        assertNotNull(withText(later.getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.rate_it_support_us)));
        // Neutral only dismisses the dialog, so the next launch asks again.
        later.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(later.isShowing());

        AlertDialog rate = rateDialogOnLaunch();
        shadowOf(launched).clearNextStartedActivities();
        // Positive opens the app's store page with a view intent.
        rate.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(launched).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.galdador.barcodescanner", store.getDataString());
        // rated: not asked again, and launches are no longer counted
        long count = rater.getLong("launch_count", 0);
        assertNull(rateDialogOnLaunch());
        assertEquals(count, rater.getLong("launch_count", 0));

        // Clearing dontshowagain brings the dialog back. Negative then stops both the dialog and
        // the counting, as rating did.
        rater.edit().putBoolean("dontshowagain", false).commit();
        rateDialogOnLaunch().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        count = rater.getLong("launch_count", 0);
        assertNull(rateDialogOnLaunch());
        assertEquals(count, rater.getLong("launch_count", 0));
    }

    @Test
    public void freeUserSeesBannerSidebarAndResultAds() {
        ParentMainActivity main = LaunchTest.launch();
        FrameLayout banner = main.findViewById(R.id.ads);
        // The banner frame holds an AdView as its first child.
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // Waits for layout to give the banner a height before checking that its content is shown.
        await(() -> banner.getHeight() > 0);
        assertTrue(((ViewGroup) banner.getChildAt(0)).getChildAt(0).isShown());
        FrameLayout sidebar = main.findViewById(R.id.ads_unified_sidebar);
        UnifiedNativeAdView ad = (UnifiedNativeAdView) sidebar.getChildAt(0);
        String headline = main.getApplicationInfo().loadLabel(main.getPackageManager()).toString();
        // The test expects the sidebar native ad's headline to equal the app's label.
        assertEquals(headline, ((TextView) ad.getHeadlineView()).getText().toString());

        // a result screen hides the banner for its own native ad; back on Scan the banner returns
        openResult(main, "7", "hello");
        // The result screen hides the banner and shows the native ad in fl_adplaceholder.
        assertEquals(View.GONE, banner.getVisibility());
        assertNotNull(withText(main.findViewById(R.id.fl_adplaceholder), headline));
        main.onBackPressed();
        idle();
        // After back to Scan the banner is visible again.
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
