/*
 * Runs the scan screen: it sets the theme, toolbar and drawer, places a camera scanner fragment
 * once camera permission is granted, and turns a detected barcode into a saved history entry and a
 * shown result. handleBarcode is public and is also called from onActivityResult, which decodes an
 * image picked from the gallery or, on creation, one shared through the launching intent's
 * EXTRA_STREAM. handleBarcode formats the barcode, inserts it into ScanDatabase, then showResult
 * copies it, opens a URL in a browser or swaps the main frame to TextViewFragment. Three static
 * flags loaded by PreferenceLoader steer showResult, and the database is open only between
 * onCreateView and onDestroyView.
 */
package com.galdador.barcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.up2m.ads.AdManager;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class for Scan information
 */
public class ScanFragment extends Fragment {

	/*
	Variables shared with other classes
	 */
	public static TypedValue typedValue;
	public static Resources.Theme theme;
	/**
	 * These three start false and are refilled from preferences by PreferenceLoader; they keep
	 * their last values between loads.
	 */
	public static boolean pauseHistory;
	public static boolean autoOpenBrowser;
	public static boolean autoCopyClipboard;


	private Activity activity;
	View rootView;
	private Camera camera=null;
	/**
	 * Starts false for each new fragment and flips only after the camera accepts the new flash
	 * mode.
	 */
	boolean flashOn = false;
	private Uri streamUri;// Just for handling shared files
	public static CoordinatorLayout coordinatorLayout;
	/**
	 * The time of the latest handled barcode; showResult uses it with the type number to find the
	 * row again.
	 */
	private String scanTime;
	private ScanDatabase database;

	/**
	 * Reset in onResume, so at most one image is handled between resets.
	 */
	private boolean scanHandled = false; // False until a scanned image has been handled.
	/**
	 * Per instance and starting false, so it only guards repeated onCreateView calls on this same
	 * fragment.
	 */
	public boolean streamHandled = false;
	private SimpleDateFormat dateFormat;
	/** Added to the shared drawer in setupDrawer and taken off it in onDestroyView. */
	private ActionBarDrawerToggle toggle;

	private static boolean isCameraPermissionGranted(AppCompatActivity activity) {
		int permission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
		return permission == PackageManager.PERMISSION_GRANTED;
	}

	private void requestCameraPermission(){
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
					5678);
	}

	private void startScanner() {
		if (!isCameraPermissionGranted((AppCompatActivity) activity)) {
			// No scanner fragment is added on this path; the permission request goes out under
			// code 5678.
			requestCameraPermission();
		} else{
			FragmentTransaction fragmentTransaction = ((AppCompatActivity) activity)
					.getSupportFragmentManager().beginTransaction();
			// Puts a new ScannerFragment in scanner_frame, kept off the back stack so Back does
			// not undo it; commitAllowingStateLoss lets the commit run even after the activity
			// state is saved.
			fragmentTransaction.replace(R.id.scanner_frame, new ScannerFragment());
			fragmentTransaction.disallowAddToBackStack();
			fragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	public void handleBarcode(Barcode barcode) {

		// The stored row keeps the type number and the format name next to the formatted text.
		String type = new ResultTypeLabels()
				.getTypeLabel(activity,
				barcode.valueFormat);
		ResultTextFormatter formatter = new ResultTextFormatter();
		String formattedText = formatter.getResultText(
				activity, type, barcode);

		Date now = new Date();
		// One-second resolution, so two scans of one type within the same second get the same type
		// and time pair used by deleteEntry and newScanInstance.
		scanTime = dateFormat.format(now);

		try {
			// A failed insert is only printed; the result is still shown.
			database.insertEntry(formattedText,
					Integer.toString(barcode.valueFormat), scanTime, new ResultTextFormatter().getBarcodeFormatName(barcode.format));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Errors from showResult, such as a URL text without the marker, are printed here and not
		// rethrown.
		try {
			showResult(barcode, formattedText, scanTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Started with execute in onResume, it runs off the main thread, so the flags may change after
	 * onResume returns.
	 */
	private class PreferenceLoader extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			pauseHistory = ParentMainActivity.preferences.getBoolean("pause_history", false);
			autoOpenBrowser = ParentMainActivity.preferences
					.getBoolean("auto_open_browser", false);
			autoCopyClipboard = ParentMainActivity.preferences.getBoolean(
					"auto_copy_clipboard", false);
			return null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (ParentMainActivity.navigationView!=null && !ParentMainActivity.navigationView.getMenu().getItem(0).isChecked()) {
			ParentMainActivity.navigationView.setCheckedItem(R.id.nav_scan);

		}

		scanHandled = false;

		new PreferenceLoader().execute();

	}


	/**
	 * For Copying text to clipboard
	 * @param message Text to be copied
	 */
	public void copyToClipboard(String message) {


		ClipboardManager manager = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);

		ClipData data = ClipData.newPlainText("Text", message);

		// The clip carries the label "Text"; if setting it throws, the text_not_found toast is
		// shown in place of the copied one.
		try {
			manager.setPrimaryClip(data);
			Toast.makeText(activity,
					rootView.getResources()
							.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();


		} catch (Exception e) {
			Toast.makeText(activity,
					rootView.getResources().getString(R.string.text_not_found),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void showResult(Barcode barcode, String formattedText,
						   String scanTime) {
		if (autoCopyClipboard) {
			// Copies the raw value as is, not formattedText.
			copyToClipboard(barcode.rawValue);
		}
		// Only URL barcodes open directly; the second piece between the newline-wrapped markers is
		// taken as the address, and a text with no such marker throws here. normalizeScheme
		// lowercases the scheme before the view intent is sent.
		if (autoOpenBrowser && barcode.valueFormat == Barcode.URL) {
			String url = formattedText.split("\n\\$\\^EraScan#2\\(\n")[1];
			// The result screen, which drops a paused scan from history, is skipped here.
			if (pauseHistory) {
				database.deleteEntry(Integer.toString(barcode.valueFormat), scanTime);
			}
			startActivity(new Intent(
					Intent.ACTION_VIEW, Uri.parse(url).normalizeScheme()));
		} else {

			FragmentTransaction transaction = ((AppCompatActivity) activity)
					.getSupportFragmentManager().beginTransaction();

			// The result screen gets the type number and scanTime, the same pair the row was
			// inserted with, rather than the text.
			transaction.replace(R.id.parent_main_frame, TextViewFragment
					.newScanInstance(Integer.toString(barcode.valueFormat),
							scanTime), "TextView");

			transaction.addToBackStack("TextView");
			transaction.commit();

		}
	}

	public void setupDrawer(Toolbar toolbar) {
		// The screen height in pixels is captured now and applied as the drawer's minimum height
		// after its next layout.
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		final int height = size.y;

		// Handling the navigation drawer
		toggle = new ActionBarDrawerToggle(activity,
		 ParentMainActivity.drawerLayout, toolbar, R.string.nav_open_drawer,
				R.string.nav_close_drawer);

		ParentMainActivity.drawerLayout.addDrawerListener(toggle);
		toggle.syncState();

		ViewTreeObserver viewTreeObserver = ParentMainActivity.navigationView.getViewTreeObserver();

		final NavigationView navView = ParentMainActivity.navigationView;

		viewTreeObserver.addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Applied once: setMinimumHeight requests another layout, so a listener left
						// in place would lay the drawer out again on every pass.
						navView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						navView.setMinimumHeight(height);
					}
				});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.menu_main, menu);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Cached here; every other method that uses activity depends on this having run.
		activity = getActivity();

		// The theme is chosen before the layout is inflated.
		if (ParentMainActivity.preferences.getBoolean("dark_theme", false)) {
			activity.setTheme(R.style.DarkTheme);
		} else {
			activity.setTheme(R.style.LightTheme);
		}

		rootView = inflater.inflate(R.layout.activity_main, container, false);

		if (!ParentMainActivity.isProApp) {
			(new AdManager()).showAds(activity.findViewById(android.R.id.content).getRootView());
		}

		final Toolbar toolbar = rootView
				.findViewById(R.id.toolbar);

		((AppCompatActivity) activity).setSupportActionBar(toolbar);
		((AppCompatActivity) activity).getSupportActionBar().setTitle(getResources().getString(R.string.scan));
		// Lets this fragment's onCreateOptionsMenu and onOptionsItemSelected be called.
		setHasOptionsMenu(true);

		coordinatorLayout = rootView
				.findViewById(R.id.myCoordinatorLayout);

		setupDrawer(toolbar);

		typedValue = new TypedValue();
		theme = activity.getTheme();
		activity.getSharedPreferences("Permissions", Context.MODE_PRIVATE);

		startScanner();

		// The database and dateFormat must be ready before the shared-image path below, because it
		// reaches handleBarcode directly.
		database = new ScanDatabase(activity);
		database.open();

		dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa", Locale.getDefault());


		Intent intent = activity.getIntent();

		// An intent without EXTRA_STREAM still runs this path with a null streamUri, which
		// onActivityResult then ignores.
		if (intent != null && !streamHandled) {
			streamHandled = true;
			streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			// A Scan screen made later (from the drawer) does not take the same file again.
			intent.removeExtra(Intent.EXTRA_STREAM);
			// The image is scanned before onResume loads the settings, so they are read first.
			new PreferenceLoader().doInBackground();
			// Null data makes the handler fall back to streamUri; the doInBackground call above
			// ran synchronously on this thread, not in the background.
			onActivityResult(100, Activity.RESULT_OK, null);

		}

		AppRater.showRateDialogIfDue(activity);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		database.close();
		ParentMainActivity.drawerLayout.removeDrawerListener(toggle);
	}


	/*
	For light and flash
	 */
	private void toggleFlashlight(MenuItem item) {

		// With no camera source yet, the tap does nothing and the icon stays as it is.
		if (ScannerFragment.cameraSource != null) {

			camera = ScanFragment.findCamera(ScannerFragment.cameraSource);

			if (camera != null) {
				try {
					Camera.Parameters p = camera.getParameters();
					p.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_OFF
							: Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
					// Reached only after setParameters succeeds, so on an exception the flag and
					// the icon keep their old state.
					flashOn = !flashOn;

					item.setIcon(flashOn ?
							getResources().getDrawable(R.drawable.ic_flash_on_white_30dp) :
							getResources().getDrawable(R.drawable.ic_flash_off_white_30dp));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Reads the camera held by the camera source through reflection
	private static Camera findCamera(CameraSource source) {
		// Takes the first field declared on CameraSource whose type is Camera and reads it from
		// source; null when no such field exists or access fails, and the field's value may itself
		// be null.
		Field[] declaredFields = CameraSource.class
				.getDeclaredFields();
		for (Field field : declaredFields) {
			if (field.getType() == Camera.class) {

				field.setAccessible(true);
				try {
					return (Camera) field.get(source);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}


	/*
	Open gallery when options menu item is clicked
	 */
	private void openGallery() {

		pickImageFromGallery();
	}

	private void pickImageFromGallery(){
		// Storage read permission comes first; once granted, the chooser's result returns under
		// request code 100, the code onActivityResult handles. A denial shows the shared snackbar,
		// and a rationale prompt just continues the request.
		Dexter.withContext(activity)
				.withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
				.withListener(new PermissionListener() {
					@Override
					public void onPermissionGranted(PermissionGrantedResponse response) {

						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(intent, "Select Image For Scan..."), 100);
					}
					@Override
					public void onPermissionDenied(PermissionDeniedResponse response) {
						ParentMainActivity.showPermissionSnackbar("gallery");
					}

					@Override
					public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
						token.continuePermissionRequest();
					}
				}).check();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageData) {
		super.onActivityResult(requestCode, resultCode, imageData);

		// Anything other than RESULT_OK with request code 100 is ignored.
		AppCompatActivity appActivity = (AppCompatActivity) activity;
		if (resultCode == AppCompatActivity.RESULT_OK) {
			if (requestCode == 100) {

				Uri uri;

				// A gallery result carries the picked URI; the shared-image call passes null data
				// and uses streamUri.
				if (imageData != null) {
					uri = imageData.getData();
				} else {
					uri = streamUri;
				}

				Bitmap bitmap = null;

				if (uri != null) {
					try {
						// A load failure leaves bitmap null, and then no barcode is looked for and
						// no message is shown.
						bitmap = MediaStore.Images.Media.getBitmap(appActivity.getContentResolver(), uri);
					} catch (IOException e) {
						e.printStackTrace();
					}

					boolean barcodeFound = false;
					BarcodeDetector detector =
							new BarcodeDetector.Builder(appActivity).build();

					if (!detector.isOperational()) {
						Toast.makeText(appActivity, "Could not set up the detector!", Toast.LENGTH_SHORT).show();
						return;
					}

					if (bitmap != null){
						Frame.Builder frameBuilder = new Frame.Builder();
						frameBuilder.setBitmap(bitmap);
						Frame frame = frameBuilder.build();
						SparseArray<Barcode> barcodes = detector.detect(frame);

						// Only the first barcode found, valueAt(0), is handled, and only if no
						// image has been handled since the last onResume.
						if (barcodes.size() != 0) {
							barcodeFound = true;
							if (!scanHandled) {
								handleBarcode(barcodes.valueAt(0));
								scanHandled = true;
							}
						} else {
							if (!scanHandled) {
								barcodeFound = false;
							}
						}

						// The not-found toast also depends on scanHandled, so it is not shown once
						// an image has been handled since the last onResume.
						if (!barcodeFound && !scanHandled) {
							Toast.makeText(appActivity,
									getResources().getString(R.string.no_qr_barcode_found), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.action_flashlight:
				toggleFlashlight(item);
				return true;

			case R.id.action_gallery:
				openGallery();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
