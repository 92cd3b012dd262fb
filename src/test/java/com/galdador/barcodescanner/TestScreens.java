/*
 * Gives the Robolectric screen tests shared steps that act on the app and then let its queued work
 * finish. Most steps end with idle(), so the main looper runs what they posted. Results that come
 * from background threads are waited for with await(). Scans and purchases are set up through the
 * app's own ScanDatabase and the billing stub's test hook, so a test sees the same state the
 * screens read. The view and bitmap helpers find on-screen text, unwrap chooser intents and turn a
 * BitMatrix into an image.
 */
package com.galdador.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDebug;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.galdador.up2m.billing.PurchaseManager;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Steps the screen tests share. */
final class TestScreens {

    /**
     * Runs the main-looper tasks already due without moving the virtual clock, which is enough for
     * fragment commits and posted callbacks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper until done holds; AsyncTask work runs on real threads. */
    static void await(BooleanSupplier done) {
        // The deadline is 20 seconds of real time, counted in nanoseconds.
        long end = System.nanoTime() + 20_000_000_000L;
        do {
            // Each round moves virtual time forward 50 ms and runs what falls due, then yields so
            // the background threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.yield();
        } while (!done.getAsBoolean() && System.nanoTime() < end);
        // Checks the condition again after the loop, so running out of time fails the test instead
        // of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    /**
     * The user has bought Remove ads: the billing stand-in is handed the purchase, the app's own
     * PurchaseManager finds it and restarts through SplashActivity (that start is taken here).
     */
    static void buyRemoveAds(Context context) {
        // The stub also arms its next billing flow whenever the list is non-empty.
        BillingClient.setPurchasesForTest(Collections.singletonList(
                new Purchase(Purchase.PurchaseState.PURCHASED, "token-1", true)));
        new PurchaseManager(context).connectBilling();
        // Runs the setup callback that the stub's startConnection posted to the main looper.
        idle();
        // The restart is recorded on the application's shadow, because it is not started from any
        // activity built here.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    static ParentMainActivity openMain() {
        // Built with no intent, so the activity starts as it would with a default launch.
        ParentMainActivity main = Robolectric.buildActivity(ParentMainActivity.class).setup().get();
        idle();
        return main;
    }

    static String tag(ParentMainActivity main) {
        // This is the tag given when the fragment now in parent_main_frame was added. For example,
        // it is "TextView" after showScan.
        return main.getSupportFragmentManager().findFragmentById(R.id.parent_main_frame).getTag();
    }

    /** Chooses a drawer item. */
    static void choose(int itemId) {
        // Goes through the static navigationView field, not through a particular activity
        // instance.
        ParentMainActivity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Chooses a toolbar menu item. */
    static void menu(ParentMainActivity main, int itemId) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // Lets the fragment change that the menu action commits run before the caller looks at the
        // screen.
        idle();
    }

    /** Stores a scan and opens its result screen as the scanner does. */
    static void showScan(ParentMainActivity main, String data, String type, String time, String format) {
        // The row is stored and the connection closed before the screen opens, so the fragment
        // finds the scan when it reads the database.
        ScanDatabase db = new ScanDatabase(main).open();
        db.insertEntry(data, type, time, format);
        db.close();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.parent_main_frame,
                TextViewFragment.newScanInstance(type, time), "TextView").addToBackStack("TextView").commit();
        // The transaction is committed asynchronously, and this idle is what actually applies it.
        idle();
    }

    /** One column of every stored scan. */
    static List<String> scans(Context context, int column) {
        ScanDatabase db = new ScanDatabase(context).open();
        Cursor cursor = db.getAllEntries();
        List<String> values = new ArrayList<>();
        // column is an index into the cursor's columns. Every row is read up to the end of the
        // cursor.
        for (; !cursor.isAfterLast(); cursor.moveToNext()) values.add(cursor.getString(column));
        cursor.close();
        db.close();
        return values;
    }

    /** A file where the app's EraScan folder belongs in the public directory, so no save there can be written. */
    static File blockEraScanFolder(String publicDirectory) throws IOException {
        // A plain file takes the EraScan name inside the public directory, so creating a folder
        // with that name there cannot succeed.
        File blocker = new File(Environment.getExternalStoragePublicDirectory(publicDirectory), "EraScan");
        // The public directory itself is created so that createNewFile has a parent to write into.
        blocker.getParentFile().mkdirs();
        // createNewFile returns false if a file with this name is already there, so a leftover
        // file fails the test here.
        assertTrue(blocker.createNewFile());
        return blocker;
    }

    /** Entries for the named database among the open connections' statistics. */
    static int openConnections(String database) {
        int entries = 0;
        // The match requires a "/" before the name, so "scans.db" does not also count
        // "oldscans.db".
        for (SQLiteDebug.DbStats stats : SQLiteDebug.getDatabaseInfo().dbStats)
            if (stats.dbName.endsWith("/" + database)) entries++;
        return entries;
    }

    /** The first view under root, depth first, that matches, or null. */
    static View find(View root, Predicate<View> match) {
        // Checks the root before its children, so an outer match wins over a match inside it.
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), match);
                if (v != null) return v;
            }
        }
        return null;
    }

    static View withText(View root, String text) {
        // contentEquals compares characters only, so styled or spanned text still matches the
        // plain string.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The intent a chooser offers. */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Returns the intent the chooser wraps, which is what the user would end up sending.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The code drawn black on white. */
    static Bitmap bitmap(BitMatrix m) {
        // Pixels are stored row by row: (x, y) goes at y × width + x. In a 21-wide matrix, (3, 2)
        // lands at index 45.
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                pixels[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        // The stride equals the width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, m.getWidth(), 0, 0, m.getWidth(), m.getHeight());
        return bitmap;
    }
}
