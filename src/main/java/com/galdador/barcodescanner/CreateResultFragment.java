/*
 * Shows a barcode built from the text and format passed to newInstance, lets the user recolour its
 * foreground and background, and saves or shares it as a PNG. onCreateView reads the arguments,
 * encodes the first bitmap in black on white and wires every button to onClick. After that, each
 * confirmed colour pick re-encodes barcodeBitmap from the same data. Save and share both ask for
 * storage-write permission through Dexter and then call saveBitmapToPictures. That method records
 * the written file in the static savedImageFile, which share then turns into a content URI. When
 * ParentMainActivity.isProApp is false, the fragment also loads ads and adds a menu item that
 * starts a billing flow.
 */
package com.galdador.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingFlowParams;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.galdador.up2m.ads.AdManager;
import com.galdador.up2m.barcode.BarcodeBitmapEncoder;
import com.galdador.up2m.billing.PurchaseManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CreateResultFragment extends Fragment implements View.OnClickListener {
    /**
     * The bitmap currently shown. Save and share both write this object, so it always carries the
     * colours last applied.
     */
    Bitmap barcodeBitmap;
    ImageView barcodeView;
    String data;
    /**
     * Restored from the enum name stored in the arguments, and passed unchanged to every encode.
     */
    com.google.zxing.BarcodeFormat barcodeFormat;
    Activity activity;

    private AdManager adManager;

    String backgroundColorKey = "background";
    String foregroundColorKey = "foreground";
    /**
     * Starting colours used for the first encode in onCreateView. The picker replaces them for
     * this fragment instance only.
     */
    int backgroundColor = Color.WHITE;
    int foregroundColor = Color.BLACK;

    /**
     * Set by each call to saveBitmapToPictures, even one that fails. shareBarcode builds its URI
     * from it right after its own save.
     */
    public static File savedImageFile;

    /**
     * Assigned in onCreateView. saveBitmapToPictures is static and reads its strings through this view, so
     * no save may run before onCreateView. Cleared in onDestroy, so the view does not outlive its activity.
     */
    public static View contentView;
    public static Resources.Theme theme;

    private void requestWriteAndSave() {
        String REQUESTED_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        Dexter.withContext(activity).withPermission(REQUESTED_PERMISSION).withListener(new PermissionListener() {

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // The pattern gives day, short month name, year and 12-hour time with dots, so the
                // file name contains no colons. Month name and AM/PM follow the default locale.
                // Two saves in the same second get the same name, and the second overwrites the
                // first.
                String currentDateandTime = new SimpleDateFormat("dd-MMM-yyyy hh.mm.ss aa",
                        Locale.getDefault()).format(new Date());

                String message = saveBitmapToPictures(barcodeBitmap, currentDateandTime + ".png");
                Toast.makeText(contentView.getContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // this method is called when have been denied
                ParentMainActivity.showPermissionSnackbar("write");
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // this method is called when have been previously denied by user
                token.continuePermissionRequest();
            }
        }).check();
    }

    private void showColorPicker(final String colorKey) {
        int selectedColor;
        @SuppressWarnings("ConstantConditions")
        final FloatingActionButton colorButton;

        // Any key other than foregroundColorKey is treated as background. The button to tint is
        // chosen here, before the dialog exists, so the OK handler tints the button that opened
        // it.
        if (colorKey.equals(foregroundColorKey)) {
            selectedColor = foregroundColor;
            colorButton = contentView.findViewById(R.id.foreground_color_picker_button);
        } else {
            selectedColor = backgroundColor;
            colorButton = contentView.findViewById(R.id.background_color_picker_button);
        }

        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(activity);
        builder.setTitle(getString(R.string.choose_color));
        builder.initialColor(selectedColor);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.density(12);
        builder.setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {

            }
        });
        // Colours change only when OK is pressed. Moving the wheel or pressing cancel leaves both
        // colour fields, the image and the button tint as they were.
        builder.setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
            @Override

            public void onClick(DialogInterface dialogInterface, int selectedColor, final Integer[] allColors) {

                // The field is updated before encoding, so a failed encode still leaves the new
                // colour stored. The image and button keep their old look, and the next successful
                // encode uses the new value.
                if (colorKey.equals(foregroundColorKey)) {
                    foregroundColor = selectedColor;
                } else {
                    backgroundColor = selectedColor;

                }

                BarcodeBitmapEncoder barcodeBitmapEncoder = new BarcodeBitmapEncoder();
                //generating bitmap with responding color scheme
                try {
                    // Re-encodes from the original data with both current colours, rather than
                    // recolouring the old bitmap. The new bitmap replaces barcodeBitmap, so later
                    // saves and shares use it.
                    barcodeBitmap = barcodeBitmapEncoder.encodeBitmap(data, barcodeFormat, activity, foregroundColor, backgroundColor);
                    barcodeView.setImageBitmap(barcodeBitmap);
                    colorButton.setBackgroundTintList(ColorStateList.valueOf(selectedColor));
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });

        builder.build().show();
    }

    public CreateResultFragment() {
        // Required empty public constructor
    }

    /**
     * The stored arguments survive fragment re-creation. The format is kept as its enum name, e.g.
     * QR_CODE, so that restoreState can turn it back with valueOf.
     */
    public static CreateResultFragment newInstance(String data, String dataType, com.google.zxing.BarcodeFormat barcodeFormat) {
        CreateResultFragment fragment = new CreateResultFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putString("dataType", dataType);
        args.putString("barcodeFormat", barcodeFormat.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads only data and barcodeFormat. With a null bundle, both fields stay null and the first
     * encode fails inside its try block.
     */
    private void restoreState(Bundle savedState) {
        if (savedState != null) {
            data = savedState.getString("data");
            barcodeFormat = com.google.zxing.BarcodeFormat.valueOf(savedState.getString("barcodeFormat"));
        }
    }

    /**
     * Writes into Pictures/EraScan, creating the folder if needed, and overwrites any file with
     * the same name. A write error is logged and returns the save_failed message.
     */
    public static String saveBitmapToPictures(Bitmap barcodeBitmap, String fileName) {
        File tempdir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "/EraScan");
        // If the folder cannot be created, opening the stream below throws, and the method returns
        // the save_failed text.
        if (!tempdir.exists())
            tempdir.mkdirs();

        // Assigned before the write is attempted, so after a failure it names a file that may be
        // missing or partly written.
        savedImageFile = new File(tempdir + "/" + fileName);
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(savedImageFile);
            // PNG is lossless, so the quality value of 100 has no effect. If barcodeBitmap is
            // null, the call throws, and that is caught below as a failed save.
            barcodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return contentView.getResources().getString(R.string.save_failed);
        } finally {
            try {
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Needs contentView to be set. For fileName "x.png" the text ends in "
        // Pictures/EraScan/x.png".
        return contentView.getResources().getString(R.string.saved_successfully_to) + " Pictures/EraScan/" + fileName;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts the Play Billing purchase with the product details and client held statically by
        // PurchaseManager. The result arrives through that client's listener, not in this
        // fragment.
        if (item.getItemId() == R.id.action_pro) {
            //launching billing dialogue
            BillingFlowParams.Builder removeAdsBuilder = BillingFlowParams.newBuilder();
            removeAdsBuilder.setSkuDetails(PurchaseManager.removeAdsDetails);
            BillingFlowParams removeAdsParams = removeAdsBuilder.build();
            PurchaseManager.billingClient.launchBillingFlow(getActivity(), removeAdsParams);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showInterstitialThenExit() {
        // Pro builds and builds with no interstitial loaded leave at once by simulating a back
        // press. Otherwise the ad is shown, and this method does not press back itself.
        if (!ParentMainActivity.isProApp) {
            // adManager stays null until onCreateView has run in a non-pro build, so the null
            // check comes before the ad is read.
            if (adManager != null && adManager.interstitialAd.isLoaded()) {
                adManager.showInterstitial();
            } else {
                ParentMainActivity.simulateBackPress(activity);
            }
        } else {
            ParentMainActivity.simulateBackPress(activity);
        }
    }

    public void saveBarcode() {
        requestWriteAndSave();
    }

    public void shareBarcode() {
        String REQUESTED_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Same permission flow as requestWriteAndSave. Only the granted branch differs.
        Dexter.withContext(activity).withPermission(REQUESTED_PERMISSION).withListener(new PermissionListener() {

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                try {
                    // A fixed name is used, so each share overwrites the copy left by the one
                    // before, instead of adding a new timestamped file.
                    String saved = saveBitmapToPictures(barcodeBitmap, "EraScan.png");
                    // Nothing is shared when the copy could not be written.
                    if (saved.equals(getString(R.string.save_failed))) {
                        Toast.makeText(activity, saved, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/png");
                    // FileProvider grants other apps access through a content URI, not a file
                    // path. If the file lies outside the provider's configured paths,
                    // getUriForFile throws, and the catch below shows save_failed.
                    Uri fileURI = FileProvider.getUriForFile(activity, "com.galdador.up2m.provider", savedImageFile);
                    share.putExtra(Intent.EXTRA_STREAM, fileURI);
                    startActivity(Intent.createChooser(share, "Share Qr/Barcode using..."));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // this method is called when have been denied
                ParentMainActivity.showPermissionSnackbar("write");
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // this method is called when have been previously denied by user
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * One listener serves all four buttons registered in onCreateView.
     */
    @Override
    public void onClick(View view) {
        // Views with other ids are ignored.
        switch (view.getId()) {
            case R.id.save_data:
                saveBarcode();
                break;

            case R.id.share_data:
                shareBarcode();
                break;

            case R.id.background_color_picker_button:
                showColorPicker(backgroundColorKey);
                break;

            case R.id.foreground_color_picker_button:
                showColorPicker(foregroundColorKey);
                break;


        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Pro builds never inflate menu_settings, so onOptionsItemSelected never sees action_pro there.
        if (!ParentMainActivity.isProApp) {
            inflater.inflate(R.menu.menu_settings, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments come from newInstance. Without them, data and barcodeFormat stay null.
        restoreState(getArguments());
        // Must come first. Everything below, and the static save method, reach views and resources
        // through contentView.
        contentView = inflater.inflate(R.layout.activity_create_result, container, false);
        activity = getActivity();

        if (!ParentMainActivity.isProApp) {
            adManager = new AdManager();
            // The interstitial is loaded against the activity's root view and the native ad into
            // this fragment's layout. hideAds is then applied to the root.
            View rootView = activity.findViewById(android.R.id.content).getRootView();
            adManager.loadAds(rootView, "INTERSTITIAL_ADS");
            adManager.loadAds(contentView, "UNIFIED_NATIVE_ADS");
            adManager.hideAds(rootView);
        }

        activity.getSharedPreferences("Permissions", Context.MODE_PRIVATE);
        TypedValue typedValue = new TypedValue();
        theme = activity.getTheme();

        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // SRC_ATOP tints the whole navigation icon white while keeping its shape.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorPrimaryWhite), PorterDuff.Mode.SRC_ATOP);

        View topBar = contentView.findViewById(R.id.actionbar);
        // Lifts the bar above its overlapping siblings in the layout so it stays visible and
        // clickable.
        topBar.bringToFront();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        this.setHasOptionsMenu(true);

        barcodeView = contentView.findViewById(R.id.image_barcode);

        BarcodeBitmapEncoder barcodeBitmapEncoder = new BarcodeBitmapEncoder();
        //generating bitmap with responding color scheme
        try {
            // If encoding throws, the image stays empty and barcodeBitmap stays null. Save and
            // share then report save_failed.
            barcodeBitmap = barcodeBitmapEncoder.encodeBitmap(data, barcodeFormat, activity, foregroundColor, backgroundColor);
            barcodeView.setImageBitmap(barcodeBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View save = contentView.findViewById(R.id.save_data);
        View share = contentView.findViewById(R.id.share_data);
        View bgcolorChangeButton = contentView.findViewById(R.id.background_color_picker_button);
        View fgcolorChangeButton = contentView.findViewById(R.id.foreground_color_picker_button);

        save.setOnClickListener(this);
        share.setOnClickListener(this);
        bgcolorChangeButton.setOnClickListener(this);
        fgcolorChangeButton.setOnClickListener(this);

        TypedValue value = new TypedValue();
        ((Activity) contentView.getContext()).getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView.findViewById(R.id.relative_background).setBackgroundResource(R.drawable.bg_half_circle_color_gradient);
            contentView.findViewById(R.id.save_data).setBackgroundResource(R.drawable.image_button_effect);
            contentView.findViewById(R.id.share_data).setBackgroundResource(R.drawable.image_button_effect);
        } else {
            contentView.findViewById(R.id.relative_background).setBackgroundColor(value.data);
            contentView.findViewById(R.id.save_data).setBackgroundColor(value.data);
            contentView.findViewById(R.id.share_data).setBackgroundColor(value.data);
        }
        // LayoutParams sizes are raw pixels. Large is checked first, so a screen that counts as
        // both gets the larger sizes. A screen that is neither keeps the sizes from the layout.
        if (ParentMainActivity.isLargeScreen(contentView.getContext())) {
            contentView.findViewById(R.id.relative_background).getLayoutParams().height = 700;
            barcodeView.getLayoutParams().height = 800;
            barcodeView.getLayoutParams().width = 800;
        } else if (ParentMainActivity.isMediumScreen(contentView.getContext())) {
            contentView.findViewById(R.id.relative_background).getLayoutParams().height = 400;
            barcodeView.getLayoutParams().height = 450;
            barcodeView.getLayoutParams().width = 450;

        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        // The native ad is held statically by ParentMainActivity, so it is released here along
        // with this fragment.
        if (ParentMainActivity.nativeAd != null) {
            ParentMainActivity.nativeAd.destroy();
        }
        contentView = null;
        super.onDestroy();
    }
}
