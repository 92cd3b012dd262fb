/*
 * Scans barcodes from the back camera and acts on each result. onCreateView sets a touch listener,
 * builds a Mobile Vision detector and a CameraSource in setupCamera, starts a sweeping bar
 * animation and opens the scan history store. A surface callback starts the camera when the
 * preview surface is created and stops it when the surface is destroyed. The detector's processor
 * passes the first non-empty barcode to onBarcodeScanned, which saves it to history and calls
 * showResult for vibration, beep, clipboard copy and then either a browser or the result screen.
 * The scanned flag allows one handled barcode until onResume clears it and reloads the beep and
 * vibrate settings; touches on the preview drive pinch zoom and tap focus through CameraZoomHelper
 * using the static camera fields.
 */
package com.galdador.barcodescanner;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingFlowParams;
import com.galdador.up2m.billing.PurchaseManager;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Scanner Fragment
 */

public class ScannerFragment extends Fragment  implements View.OnTouchListener, View.OnClickListener{

    /**
     * Frame whose vertical position and height set the range of the scanner bar's sweep.
     */
    private View       scannerLayout;
    private View       scannerBar;
    /**
     * Built only after the first layout pass, and null until then because startScannerAnimation
     * resets it.
     */
    private ObjectAnimator scannerAnimator;

    /**
     * Formats on a 12-hour clock with an AM/PM marker and seconds, with month names from the
     * default locale. Its output, together with the value format string, identifies an entry in
     * deleteEntry and TextViewFragment.newScanInstance.
     */
    private SimpleDateFormat dateFormat;
    private String scanTime;

    /**
     * Opened in onCreateView and closed in onDestroyView, so it can be used only while the view
     * exists.
     */
    private ScanDatabase historyStore;

    /**
     * Filled from preferences by LoadSettingsTask, where a missing key means true. Until that task
     * finishes they keep their last value, which is false on first use.
     */
    private boolean beepEnabled = false;
    private boolean vibrateEnabled = false;
    /**
     * Read by the detector processor's callback and reset by onResume.
     */
    private boolean scanned = false;
    private Context context;
    private Activity activity;

    private CameraZoomHelper focusHelper;

    /**
     * Static so that the surface callback and onTouch reach the same source. It is replaced each
     * time setupCamera runs.
     */
    public static CameraSource cameraSource;
    SurfaceView barcodeView;
    /**
     * Looked up again through focusHelper.findCamera on every touch. While it is null, a touch
     * does nothing beyond performClick.
     */
    public static Camera camera;
    /**
     * Finger distance recorded in onTouch when a second pointer goes down, kept static between
     * touch events.
     */
    public static float pinchDistance = 0;

    /**
     * Reads the beep and vibrate switches off the main thread and writes them straight into the
     * fragment's fields.
     */
    private class LoadSettingsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            beepEnabled = ParentMainActivity.preferences.getBoolean("beep", true);
            vibrateEnabled = ParentMainActivity.preferences.getBoolean("vibrate", true);
            return null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scanner, container,false);
        barcodeView = v.findViewById(R.id.camera_view_barcode);
        // The touch listener is set only if the layout contains the camera view. An exception here
        // is logged and view setup continues.
        if(barcodeView != null) {
            try {
                barcodeView.setOnTouchListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        scannerLayout = v.findViewById(R.id.scannerLayout);
        scannerBar = v.findViewById(R.id.scannerBar);
        // Kept in fields for onBarcodeScanned, playBeep, vibrate, copyToClipboard and onClick.
        // requireActivity throws if the fragment is not attached.
        context = getContext();
        activity = requireActivity();


        // A failure while building the detector or camera source is only logged, and the view is
        // still returned.
        try{
            setupCamera();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Scanner animation
        startScannerAnimation();

        focusHelper = new CameraZoomHelper();

        // init history store
        historyStore = new ScanDatabase(getContext());
        // Must be open before any detection reaches onBarcodeScanned, which inserts into this
        // store.
        historyStore.open();
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa",Locale.getDefault());

        // The remove-ads button is optional in the layout. In the pro app it is hidden, but its
        // click listener stays set.
        if (v.findViewById(R.id.no_ads) != null) {
            v.findViewById(R.id.no_ads).setOnClickListener(this);
        }
        if (ParentMainActivity.isProApp){
            if (v.findViewById(R.id.no_ads) != null) {
                v.findViewById(R.id.no_ads).setVisibility(View.GONE);
            }
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the open call in onCreateView.
        historyStore.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms scanning so that the next detected barcode is handled after returning, for
        // example from the result screen.
        scanned = false;

        // Settings are re-read each time onResume runs, so changes made elsewhere take effect on return.
        new LoadSettingsTask().execute();
    }


    /**
     * Waits to build the animator until the layout is measured, because getY and getHeight are
     * still zero before the first layout pass.
     */
    private void startScannerAnimation() {
        scannerAnimator = null;
        scannerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on its first call, so the animator is built once even though
                        // global layout events keep firing.
                        scannerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Example: a layout at y=100 with height 500 gives bottom 600, so the bar
                        // moves from 100 to 588 and stops 12 pixels short of the bottom edge. It
                        // then reverses, and each direction takes 3000 ms with easing at both
                        // ends.
                        final float bottom = scannerLayout.getY() + scannerLayout.getHeight();

                        scannerAnimator = ObjectAnimator.ofFloat(scannerBar, "translationY",
                                scannerLayout.getY(), bottom - 12f);
                        scannerAnimator.setRepeatMode(ValueAnimator.REVERSE);
                        scannerAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        scannerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        scannerAnimator.setDuration(3000L);
                        scannerAnimator.start();
                    }
                });
    }


    //----------------------Setup the camera-------------------------
    private void setupCamera()
    {
        // Builds a detector with default settings, registers surface callbacks that run the
        // camera, attaches the one-shot processor, and stores a new back-facing CameraSource in
        // the static field.
        final Context context = getContext();
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(context)
                        .build();
        if (!barcodeDetector.isOperational()) {
            // While the detector is not ready, warn if the device is low on storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver only reads the current sticky broadcast. A non-null
            // result means the low-storage state is active, and a toast tells the user.
            boolean hasLowStorage = context.registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(getContext(), getResources().getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show();
            }
        }

        try {
            if(barcodeView != null)
            {

                barcodeView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                     public void surfaceCreated(SurfaceHolder surfaceHolder) {
                        try {
                            if (cameraSource != null && barcodeView.getHolder() != null) {


                                // Without the camera permission this returns quietly and the
                                // preview stays empty, because no permission request is made here.
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }

                                // Reads the static field when the callback runs, so it starts
                                // whichever source setupCamera last assigned.
                                cameraSource.start(barcodeView.getHolder());
                            }
                        } catch (Exception e) {
                            Log.e("CAMERA SOURCE ERROR", String.valueOf(e));
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                        // Stopping the camera along with the surface lets surfaceCreated start it
                        // again when the surface comes back.
                        if (cameraSource != null) {
                            cameraSource.stop();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Handles the first barcode with a non-empty value, once per resume
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Only the first item in the array is considered; any other barcodes in the same
                // frame are dropped.
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0 && !scanned && !barcodes.valueAt(0).rawValue.equals("")){
                    onBarcodeScanned(barcodes.valueAt(0));
                    // The flag is set only after onBarcodeScanned returns, and only onResume clears it.
                    // Until then, every further detection is ignored.
                    scanned = true;

                }


            }
        });

        CameraSource.Builder builder = new CameraSource.Builder(context, barcodeDetector);
        builder.setFacing(CameraSource.CAMERA_FACING_BACK);
        builder.setAutoFocusEnabled(true);

        // Use the stored focus mode when the camera supports one
        if (!ParentMainActivity.preferences.contains("SUPPORTED_CAMERA_FOCUS_MODE")){
            // Called only when the key is absent. The read below falls back to the sentinel if
            // nothing was stored.
            CameraFocusHelper.saveSupportedFocusMode();
        }

        String focusMode = ParentMainActivity.preferences.getString("SUPPORTED_CAMERA_FOCUS_MODE",
                "no_focus_mode_supported");
        
        if (!focusMode.equals("no_focus_mode_supported")) {
            builder.setFocusMode(focusMode);
        }
        else {
            // When no focus mode is supported, the only extra setting is a 15 fps request, added
            // to the auto-focus flag set above.
            builder.setRequestedFps(15.0f);
        }

        // Building the source does not start the camera; surfaceCreated calls start.
        cameraSource = builder.build();
    }

    /**
     * Runs from the detector processor and gets the type label and result text from
     * ResultTypeLabels and ResultTextFormatter. The timestamp is kept in scanTime for showResult
     * and history. The history insert and showResult each catch their own exceptions, so a failed
     * insert still shows the result.
     */
    public void onBarcodeScanned(Barcode barcode) {
        String resultTypeLabel = new ResultTypeLabels().getTypeLabel(activity, barcode.valueFormat);
        String resultText = new ResultTextFormatter().getResultText(activity, resultTypeLabel, barcode);
        scanTime = dateFormat.format(new Date());
        try {
            // Stores the value format as a decimal string. deleteEntry and newScanInstance later
            // use that same string together with scanTime.
            historyStore.insertEntry(resultText, Integer.toString(barcode.valueFormat), scanTime, new ResultTextFormatter().getBarcodeFormatName(barcode.format));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            showResult(barcode, resultText, scanTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibration and beep come first, then the clipboard copy, then exactly one of two targets: the
     * browser or the result screen.
     */
    private void showResult(Barcode barcode, String resultText, String scanTime) {
        /* Vibrate if needed */
        if (vibrateEnabled) {
            vibrate();
        }
        /* emmit beep if needed */
        if (beepEnabled) {
            playBeep();
        }

        /* copy to clipboard if settings allow */
        if (ScanFragment.autoCopyClipboard) {
            copyToClipboard(barcode.rawValue);
        }

        /* open browser automatically if url */
        if (ScanFragment.autoOpenBrowser && barcode.valueFormat == Barcode.URL) {
            // The result screen, which drops a paused scan from history, is skipped here.
            if (ScanFragment.pauseHistory) {
                historyStore.deleteEntry(Integer.toString(barcode.valueFormat), scanTime);
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(resultText.split("\n\\$\\^EraScan#2\\(\n")[1]).normalizeScheme());
            startActivity(browserIntent);
        } else {
            // Replaces the main frame with the result screen for this entry and adds it to the
            // back stack. Back then returns to the scanner, where onResume re-arms scanning.
            FragmentTransaction ft = requireActivity().getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.parent_main_frame, TextViewFragment
                            .newScanInstance(Integer.toString(barcode.valueFormat), scanTime),
                    "TextView");
            ft.addToBackStack("TextView");
            ft.commit();
        }
    }

    private void playBeep()
    {
        try {
            @SuppressLint("InlinedApi")
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.stop();
                    player.release();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    // returning true keeps android from calling
                    // onCompletion after an error.
                    Log.w("BEEP_MANAGER", "Failed to beep " + what + ", " + extra);
                    mp.stop();
                    mp.release();
                    return true;
                }
            });
            AssetFileDescriptor file = null;
            try {
                file = context.getResources().openRawResourceFd(R.raw.zxing_beep);
                mediaPlayer.setDataSource(
                        file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed as soon as setDataSource returns, because the
                // player does not depend on it after that.
                file.close();
                // Plays at 10% volume on both channels.
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException ioe) {
                Log.w("BeepManager", ioe);
                // On an I/O failure the player is released here, since neither listener will run.
                mediaPlayer.release();
            } catch (Throwable t) {
                // Other failures close the descriptor and rethrow. The outer catch then logs any
                // exception.
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                throw t;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void vibrate() {
        // Gives a single 200 ms pulse. API 26 and later use VibrationEffect with the default
        // amplitude; older versions use the plain duration call.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        }else{
            //deprecated in API 26
            vibrator.vibrate(200);
        }
    }


    public void copyToClipboard(String copiedText) {
        // Toasts are posted with runOnUiThread so they appear on the UI thread whichever thread
        // calls this. An exception from setPrimaryClip shows the failure toast instead.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Text", copiedText);
        try {
            clipboard.setPrimaryClip(clip);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Copied To Clipboard!", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Text Not Found", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.no_ads) {
            try {
                ((ImageView) v).setColorFilter(ContextCompat.getColor(activity, R.color.colorSemitransparent), android.graphics.PorterDuff.Mode.MULTIPLY);
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(PurchaseManager.removeAdsDetails);
                BillingFlowParams flowParams = builder.build();
                PurchaseManager.billingClient.launchBillingFlow(activity, flowParams);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        ((ImageView) v).setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimaryWhite), android.graphics.PorterDuff.Mode.MULTIPLY);

                    }
                }, 100);
            } catch (Exception e) {
                // Any exception in the flow setup shows a generic toast.
                Toast.makeText(context, "Oops something went wrong", Toast.LENGTH_SHORT).show();
            }

        }

    }

  /**
   * Always returns true, so every event on the preview is consumed. The camera is looked up again
   * on each event.
   */
  @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        try {
            if (v!= null) {
                v.performClick();
            }

            if(focusHelper != null) {
                camera = focusHelper.findCamera(cameraSource);
            }

            if (camera !=null) {
                Camera.Parameters param = camera.getParameters();
                if(param != null) {
                    int action = event.getActionMasked();
                    if (event.getPointerCount() > 1) {
                        if (action == MotionEvent.ACTION_POINTER_DOWN) {
                            // Records the starting finger distance when the second finger lands.
                            pinchDistance = focusHelper.getPinchDistance(event);
                        } else if (action == MotionEvent.ACTION_MOVE && param.isZoomSupported()) {
                            // Cancels any running autofocus before the zoom changes.
                            camera.cancelAutoFocus();
                            focusHelper.handlePinchZoom(event, param);
                        }
                    }

                    else if (action == MotionEvent.ACTION_UP) {
                        // When a single pointer is released, the helper focuses at the touch
                        // position.
                        focusHelper.autoFocusOnTouch(event, param);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

}
