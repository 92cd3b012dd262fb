/*
 * Runs the scanner end to end under Robolectric. Camera preview frames, gallery picks and shared
 * images carry generated QR codes, and the tests check the screen shown afterwards, the saved
 * scans and the feedback: vibration, beep, clipboard and browser. They also drive flash, pinch
 * zoom and tap focus on the running camera, and the remove-ads purchase paths. setUp makes
 * AsyncTask work run inline and records every media player created; tearDown clears the test
 * purchases and the static pause-history flag so no test leaks state into the next. Preferences
 * and permissions are set before each launch.
 */
package com.galdador.barcodescanner;

import static com.galdador.barcodescanner.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The shadow below replaces MediaStore's getBitmap for every test in this class, so gallery and
 * shared images decode to their real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanTest.RealImagesMedia.class)
public class ScanTest {

    /** Robolectric answers getBitmap with a blank 100x100 bitmap; this reads the image as the platform does. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealImagesMedia {
        /**
         * Opens the Uri through the resolver and decodes the stream, which try-with-resources
         * closes. A file that does not decode as an image gives null.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Preferences, permissions, system services and started activities are all read through this
     * application object.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener, so its size tells whether a beep sound was created.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ParentMainActivity main;

    @Before
    public void setUp() {
        // AsyncTasks run their work at once; their results still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every media source reports a 200 ms duration and no preparation delay, so a player can
        // reach STARTED at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        BillingClient.setPurchasesForTest(Collections.emptyList());
        ScanFragment.pauseHistory = false;
    }

    // ---------------------------------------------------------------- helpers

    private void prefs(String key, boolean value) {
        // commit writes synchronously, so the value is in place before the activity launches.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    /** Launches with the camera permission, lets the surface appear and returns the opened camera. */
    private Camera startCamera() {
        // The permission must be granted before launch.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main = LaunchTest.launch();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) main.findViewById(R.id.camera_view_barcode)).getFakeSurfaceHolder();
        // The fake holder's callbacks are called by hand with surfaceCreated, which is what starts
        // the camera source.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is found from the scanner's static camera source, so the test acts on the
        // camera the app opened.
        Camera camera = new CameraZoomHelper().findCamera(ScannerFragment.cameraSource);
        assertNotNull(camera);
        return camera;
    }

    /** An NV21 preview frame of the camera's preview size showing a QR code of the text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // The frame is built at the camera's own preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size luma plane followed by interleaved chroma of half that size. For
        // a 640x480 preview that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the picture is pure grey scale.
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            // Index i is row-major: x = i % width and y = i / width. Dark modules get luma 0 and
            // light ones 255.
            nv21[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        return nv21;
    }

    /** A PNG file showing a QR code of the text (blank for null), as a file Uri. */
    private Uri image(String text) throws Exception {
        // A blank 300x300 matrix holds no code, which is used to test an image with nothing to
        // decode.
        Bitmap bitmap = bitmap(text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300));
        // nanoTime keeps file names apart, so two images in one test do not overwrite each other.
        File file = new File(app.getCacheDir(), "code" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    // ---------------------------------------------------------------- job 4: live scan

    @Test
    public void liveFrameWithCodeIsDecodedSignalledSavedAndShown() throws Exception {
        Camera camera = startCamera();

        // Two frames arrive back to back; the checks below show only the first is handled.
        shadowOf(camera).invokePreviewCallback(frame(camera, "hello scanner"));
        shadowOf(camera).invokePreviewCallback(frame(camera, "second code"));
        idle();

        assertEquals("TextView", tag(main));
        List<String> saved = scans(app, 1);
        // Exactly one row is saved, so the second frame was neither decoded into a new scan nor
        // stored.
        assertEquals(1, saved.size());
        assertTrue(saved.get(0), saved.get(0).contains("hello scanner"));
        assertNotNull(withText(main.findViewById(R.id.parent_main_frame), "hello scanner"));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A scan vibrates for 200 ms and starts a single beep player.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void pauseHistoryAutoCopyAndSilentSettingsApply() throws Exception {
        // All four preferences are written before the camera starts.
        prefs("pause_history", true);
        prefs("auto_copy_clipboard", true);
        prefs("beep", false);
        prefs("vibrate", false);
        Camera camera = startCamera();

        shadowOf(camera).invokePreviewCallback(frame(camera, "keep me private"));
        idle();

        assertEquals("TextView", tag(main));
        assertNotNull(withText(main.findViewById(R.id.parent_main_frame), "keep me private"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("keep me private", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // With history paused nothing is saved, while the result is still shown and copied.
        assertTrue(scans(app, 1).isEmpty());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
        // With beep off no media player is created at all.
        assertTrue(players.isEmpty());
    }

    @Test
    public void autoOpenBrowserOpensScannedLinkInsteadOfResult() throws Exception {
        prefs("auto_open_browser", true);
        Camera camera = startCamera();

        shadowOf(camera).invokePreviewCallback(frame(camera, "https://example.org/page"));
        idle();

        // The link opens in a browser view intent instead of the result screen, which is why the
        // main screen stays and the scan is still saved.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/page", browser.getDataString());
        assertEquals("Main", tag(main));
        assertEquals(1, scans(app, 1).size());
    }

    @Test
    public void autoOpenBrowserWithHistoryPausedOpensUpperCaseLinksAndKeepsNone() throws Exception {
        prefs("auto_open_browser", true);
        prefs("pause_history", true);
        // Storage permission lets the gallery menu below go straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera camera = startCamera();

        shadowOf(camera).invokePreviewCallback(frame(camera, "HTTPS://EXAMPLE.ORG/CAMERA"));
        idle();
        // The upper-case scheme is lower-cased while host and path keep their case.
        assertEquals("https://EXAMPLE.ORG/CAMERA", shadowOf(main).getNextStartedActivity().getDataString());

        menu(main, R.id.action_gallery);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The gallery result is fed back to the chooser request as if an image had been picked.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image("HTTPS://EXAMPLE.ORG/GALLERY")));
        idle();
        assertEquals("https://EXAMPLE.ORG/GALLERY", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("Main", tag(main));
        // Neither scan is kept, since history is paused.
        assertTrue(scans(app, 1).isEmpty());
    }

    // ---------------------------------------------------------------- job 5: flash, zoom, focus

    @Test
    public void flashMenuPinchZoomAndTapFocusChangeTheRunningCamera() throws Exception {
        // Capabilities written on this probe camera are read by the camera the app opens next:
        // both focus modes, zoom support up to 2, and a starting zoom of 1.
        Camera probe = Camera.open();
        Camera.Parameters caps = probe.getParameters();
        caps.set("focus-mode-values", "auto,continuous-picture");
        caps.set("zoom-supported", "true");
        caps.set("max-zoom", "2");
        caps.set("zoom", "1");
        probe.setParameters(caps);
        probe.release();
        Camera camera = startCamera();
        // Continuous-picture focus is chosen when the camera starts.
        assertEquals("continuous-picture", camera.getParameters().getFocusMode());

        // The flash menu toggles between torch and off.
        menu(main, R.id.action_flashlight);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        menu(main, R.id.action_flashlight);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // Second finger down 141 px from the first, then pinch in, in, out, out, out.
        SurfaceView view = main.findViewById(R.id.camera_view_barcode);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The pointer index 1 is shifted into the action bits, so this is the second finger going
        // down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
        // Each row is first-finger coordinate, second-finger coordinate, and expected zoom. The
        // start distance is about 141 px. Spans of about 113 and 85 give zoom 0; a span of about
        // 198 gives 1; spans of about 255 and 311 give 2, since zoom stops at the max of 2.
        int[][] moves = {{110, 190, 0}, {120, 180, 0}, {80, 220, 1}, {60, 240, 2}, {40, 260, 2}};
        for (int[] move : moves) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, move[0], move[0], move[1], move[1]));
            assertEquals(move[2], camera.getParameters().getZoom());
        }
        // Pinching does not ask for autofocus.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());

        // A single tap, down then up, requests autofocus.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 200));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds x,y pairs, one per pointer; pointer ids run from 0 in argument order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta state, buttons, device, edge flags, source and flags are all 0, and both
        // precisions are 1.
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // ---------------------------------------------------------------- job 6: scan from gallery

    @Test
    public void galleryDeniedShowsSnackbarInsteadOfPicker() {
        main = LaunchTest.launch();
        menu(main, R.id.action_gallery);
        // With no storage permission, the gallery menu first starts the permission activity.
        Intent dexter = shadowOf(main).getNextStartedActivity();
        Activity asking = Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, dexter).setup().get();
        idle();
        // -1 is the denied result for the requested storage permission.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        idle();

        // The denial shows the permission-required text in the coordinator layout's snackbar.
        assertNotNull(withText(main.findViewById(R.id.myCoordinatorLayout), app.getString(R.string.permission_required)));
    }

    @Test
    public void galleryImageIsDecodedAndImageWithoutCodeGivesToast() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = LaunchTest.launch();

        menu(main, R.id.action_gallery);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps a content picker for any image type.
        Intent picker = chosen(chooser);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // A blank image gives the no-code toast and leaves the scan screen in place.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image(null)));
        idle();
        assertEquals(app.getString(R.string.no_qr_barcode_found), ShadowToast.getTextOfLatestToast());
        assertEquals("Main", tag(main));

        menu(main, R.id.action_gallery);
        chooser = shadowOf(main).getNextStartedActivity();
        // A second pick from the same menu decodes, saves and shows its result.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image("from the gallery")));
        idle();
        assertEquals("TextView", tag(main));
        assertTrue(scans(app, 1).get(0).contains("from the gallery"));
    }

    // ---------------------------------------------------------------- job 7: shared image

    @Test
    public void imageSharedToTheAppIsDecodedAndShown() throws Exception {
        // The image arrives as the stream extra of a send intent that starts the activity.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, image("shared with the app"));
        main = Robolectric.buildActivity(ParentMainActivity.class, share).setup().get();
        idle();

        assertEquals("TextView", tag(main));
        assertTrue(scans(app, 1).get(0).contains("shared with the app"));

        // Back on the scan screen, the shared image is not handled again.
        main.onBackPressed();
        // Two seconds of main-looper time let delayed work run, so a second handling would show up
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Main", tag(main));
        assertEquals(1, scans(app, 1).size());
        // nor by a Scan screen the drawer makes later
        choose(R.id.nav_history);
        choose(R.id.nav_scan);
        assertEquals("Main", tag(main));
        assertEquals(1, scans(app, 1).size());
    }

    // ---------------------------------------------------------------- job 8: remove ads

    @Test
    public void purchaseOwnedAtStartMakesTheAppProAndRestarts() {
        // An owned purchase is present before the splash starts.
        BillingClient.setPurchasesForTest(Collections.singletonList(
                new Purchase(Purchase.PurchaseState.PURCHASED, "token-2", true)));
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_pro_app", false));
        // Becoming pro restarts the app from the splash activity.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removeAdsFlowUnpaidChangesNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main = LaunchTest.launch();
        View noAds = main.findViewById(R.id.no_ads);

        // With no purchase set, the click leaves the app as it was.
        noAds.performClick();
        idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_pro_app", false));
        assertEquals(View.VISIBLE, noAds.getVisibility());
        // The ads container still holds its single ad view.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.ads)).getChildCount());
    }

    @Test
    public void purchaseHandedInMakesTheAppProAndRestartsWithoutAds() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main = LaunchTest.launch();
        // The purchase is set after launch, so it is only picked up through the remove-ads click.
        BillingClient.setPurchasesForTest(Collections.singletonList(
                new Purchase(Purchase.PurchaseState.PURCHASED, "token-1", false)));

        main.findViewById(R.id.no_ads).performClick();
        idle();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_pro_app", false));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is launched to check the pro screens.
        ParentMainActivity pro = LaunchTest.launch(restart);

        assertEquals(View.GONE, pro.findViewById(R.id.no_ads).getVisibility());
        // In the pro launch the remove-ads button is gone and no ad view is added.
        assertEquals(0, ((ViewGroup) pro.findViewById(R.id.ads)).getChildCount());
    }
}
