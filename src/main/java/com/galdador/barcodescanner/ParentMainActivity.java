/*
 * Hosts the app's screens as fragments swapped into parent_main_frame, each under a string tag
 * ("Main", "Create", "History", "Favorites", "Settings"), and routes drawer picks, the back key,
 * activity results and permission results to them. onCreate reads the default preferences and sets
 * the theme before it inflates the layout. Unless is_pro_app is set, it also creates an AdManager
 * and starts banner, interstitial and native ad loads. Many fields are static, so fragments and
 * the static helpers showPermissionSnackbar and simulateBackPress reach the activity, drawer and
 * preferences of whichever instance last ran onCreate. Back handling and snackbars read the tag of
 * the fragment in parent_main_frame, so those tags must match the ones given to the replace calls.
 */
package com.galdador.barcodescanner;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.galdador.up2m.ads.AdManager;
import com.galdador.up2m.ads.ExitDialogClickListener;
import com.galdador.up2m.ads.NativeAdLoadListener;
import com.galdador.up2m.ads.NativeAdViews;
import com.galdador.up2m.barcode.CreateHistoryFragment;
import com.galdador.up2m.details.PhoneDetailHolder;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class ParentMainActivity extends androidx.appcompat.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Read from the is_pro_app preference in onCreate. When true, no AdManager is created, so
     * adManager stays null and each ad call is skipped, and a back press that reaches the Main
     * exit branch leaves directly instead of opening the exit dialog.
     */
    public static boolean isProApp = false;
    public static com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd;
    /**
     * Reassigned on each screen switch, because a transaction that has been committed cannot be
     * committed again.
     */
    private androidx.fragment.app.FragmentTransaction fragmentTransaction;
    /**
     * These statics are overwritten by each onCreate, so they point at the newest instance of this
     * activity; display is also reassigned by isLargeScreen and isMediumScreen and read by
     * showExitDialog.
     */
    public static DrawerLayout drawerLayout;
    public static NavigationView navigationView;
    public static Activity activity;
    public static SharedPreferences preferences;
    public static Display display;

    /**
     * True once showExitDialog has opened its dialog; a second call while it is true finishes the
     * activity instead, and canceling the dialog sets it back to false.
     */
    private boolean exitDialogShown = false;

    /**
     * currentView anchors permission snackbars and the dial after request 101; currentTheme is set
     * only by the write branch of showPermissionSnackbar and keeps its last value between calls.
     */
    private static View currentView;
    private static Resources.Theme currentTheme;

    /**
     * True only for the duration of simulateBackPress, so onBackPressed sends the TextView and
     * CreateResult screens to the default back handling instead of their ad handlers.
     */
    private static boolean isSystemBackPress = false;

    /**
     * Null in the pro app, so each use below checks for null first.
     */
    private AdManager adManager;


    /**
     * Reads the phone number and the display name of the picked contact.
     */
    private ArrayList<String> readContactFromIntent(Intent data) {
        // Returns the number at index 0 and the name at index 1, which is the order
        // onActivityResult reads them in. A null intent gives an empty list, and the get(0) that
        // follows throws; onActivityResult catches that.
        ArrayList<String> list = new ArrayList<String>();
        if (data != null) {
            Uri contactData = data.getData();
            Cursor c = getContentResolver().query(contactData, null, null, null, null);
            String number = null;
            String name = null;
            // Each row overwrites both values, so with several rows the last row's number and name
            // are the ones returned.
            while (c.moveToNext()) {
                number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            c.close();
            // replaceAll takes a regex, but a lone hyphen has no special meaning in one, so only
            // hyphens are dropped: 12-34-56 becomes 123456.
            list.add(number.replaceAll("-", ""));
            list.add(name);
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A canceled picker changes nothing. 5131 fills the phone
            // number and first name from the picked contact, 2132 fills only the phone number, and
            // 4232 fills the email from the chosen account. Any exception here is only logged,
            // including one from a view missing from the current layout.
            if ((requestCode == 5131) && (resultCode == RESULT_OK)) {
                EditText phoneNumberText = findViewById(R.id.phone_number);
                EditText firstNameText = findViewById(R.id.first_name);

                ArrayList<String> list = readContactFromIntent(data);

                // A picked contact therefore fills two fields with one cursor query, and each
                // field is left untouched if the query throws.
                phoneNumberText.setText(list.get(0));
                firstNameText.setText(list.get(1));
            } else if ((requestCode == 2132) && (resultCode == RESULT_OK)) {
                EditText phoneNumberText = findViewById(R.id.phone_number);
                ArrayList<String> list = readContactFromIntent(data);
                phoneNumberText.setText(list.get(0));
            } else if ((requestCode == 4232) && (resultCode == RESULT_OK)) {
                EditText emailText = findViewById(R.id.email);
                String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME); // auth account is returned after email selection

                emailText.setText(email);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(android.view.MenuItem menuItem) {
        try {
            // fragmentName is the tag of the fragment now shown in parent_main_frame. Each screen
            // branch compares it with its own tag, so picking the screen already shown does
            // nothing. If the frame is empty, getTag on null throws, the outer catch logs it, and
            // the drawer still closes below.
            String fragmentName = getSupportFragmentManager().findFragmentById(R.id.parent_main_frame).getTag();
            switch (menuItem.getItemId()) {
                case R.id.nav_scan: {
                    if (fragmentName != null) {
                        if (!fragmentName.equals("Main")) {
                            try {
                                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.parent_main_frame, new ScanFragment(), "Main");
                                // Putting the switch on the back stack lets a back press return to
                                // the screen that was shown before it.
                                fragmentTransaction.addToBackStack("Main");
                                fragmentTransaction.commit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case R.id.nav_create_barcode: {
                    if (fragmentName != null) {
                        if (!fragmentName.equals("Create")) {
                            try {
                                // adManager.showInterstitial runs before every switch except to the
                                // scan screen. In the pro app adManager is null and this step is
                                // skipped.
                                if (adManager != null) {
                                    adManager.showInterstitial();
                                }

                                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.parent_main_frame, new CreateBarcodeFragment(), "Create");
                                fragmentTransaction.addToBackStack("Create");
                                fragmentTransaction.commit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case R.id.nav_history: {
                    if (fragmentName != null) {
                        if (!fragmentName.equals("History")) {
                            try {
                                if (adManager != null) {
                                    adManager.showInterstitial();
                                }
                                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.parent_main_frame, new HistoryFragment(), "History");
                                fragmentTransaction.addToBackStack("History");
                                fragmentTransaction.commit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case R.id.nav_favorites: {
                    if (fragmentName != null) {
                        if (!fragmentName.equals("Favorites")) {
                            try {
                                if (adManager != null) {
                                    adManager.showInterstitial();
                                }
                                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.parent_main_frame, new FavoritesFragment(), "Favorites");
                                fragmentTransaction.addToBackStack("Favorites");
                                fragmentTransaction.commit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case R.id.nav_setting: {
                    if (fragmentName != null) {
                        if (!fragmentName.equals("Settings")) {
                            try {
                                if (adManager != null) {
                                    adManager.showInterstitial();
                                }
                                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.parent_main_frame, new SettingsFragment(), "Settings");
                                fragmentTransaction.addToBackStack("Settings");
                                fragmentTransaction.commit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                }
                case R.id.nav_share: {
                    // Shares the share_text string followed by the google_play_link string as
                    // plain text, and the system resolves which app receives it.
                    Intent myIntent = new Intent(Intent.ACTION_SEND);
                    myIntent.setType("text/plain");
                    String shareBody = getString(R.string.share_text);
                    myIntent.putExtra(Intent.EXTRA_TEXT, shareBody + " " + getString(R.string.google_play_link));
                    startActivity(myIntent);
                    break;
                }
                case R.id.nav_rate: {
                    // The google_play_link string is parsed as a URI and opened with ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.google_play_link)));
                    startActivity(intent);
                    break;
                }
                // Unlike the nav_scan branch, this one makes no addToBackStack("Main") call on the transaction.
                default: {
                    if (fragmentName != null) {
                        if (!fragmentName.equals("Main")) {
                            try {
                                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.parent_main_frame, new ScanFragment(), "Main");
                                fragmentTransaction.commit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs after every branch, including one that threw; returning true tells NavigationView
        // to mark the picked item as selected.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is checked first and takes the press by itself, so the screen logic below
        // runs only with the drawer closed.
        final String fragmentName = getSupportFragmentManager().findFragmentById(R.id.parent_main_frame).getTag();

        // Check if drawer is open
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // 處理主頁面的返回鍵邏輯
            if (fragmentName.equals("Main") && NativeAdViews.nativeAd != null ) {
                try {
                    if (!isFinishing()) {
                        // 專業版直接退出
                        if (isProApp) {
                            super.onBackPressed();
                        } else {
                            // 免費版彈出退出對話框
                            showExitDialog();
                        }
                    }
                    // Logged after either outcome, and also when the activity is already finishing
                    // and nothing was shown.
                    Log.i("RateMaker", "Activity Die!");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("ExitAdRateDialog", "Show rate dialog error!");
                }
            }
            // 處理文字檢視頁面
            // 判斷是否不是模擬的返回鍵操作
            else if (fragmentName.equals("TextView") && !isSystemBackPress) {
                // The fragment's ad handler gets the press instead of a pop; a press sent through
                // simulateBackPress skips this branch and pops normally.
                handleTextViewBack();
            }

            // 創建結果頁面
            // 判斷是否不是模擬的返回鍵操作
            else if (fragmentName.equals("CreateResult") && !isSystemBackPress) {
                handleCreateResultBack();
            } else {
                // Pops the fragment back stack, or finishes the activity when the stack is empty.
                super.onBackPressed();
            }
        }
    }

    // Whether the smallest screen side is wider than 720dp
    public static boolean isLargeScreen(Context context) {
        // Pixels become dp by dividing by density: 1440x2560 px at density 2.0 is 720x1280 dp, and
        // 720 is not above 720, so the result is false. context must be an Activity, or the cast
        // throws. The static display is overwritten here.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        float heightDp = displayMetrics.heightPixels / displayMetrics.density;

        return Math.min(widthDp, heightDp) > 720;
    }

    // Whether the smallest screen side is wider than 600dp
    public static boolean isMediumScreen(Context context) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        float heightDp = displayMetrics.heightPixels / displayMetrics.density;

        // Example: 1200x1920 px at density 2.0 gives a smallest side of 600 dp, which is not above
        // 600, so the result is false; the same pixels at density 1.5 give 800 dp, so it is true.
        float smallestWidthDp = Math.min(widthDp, heightDp);

        return (smallestWidthDp > 600);
    }

    /**
     * Asks every CreateResultFragment in getFragments() to show its interstitial and exit. The back
     * press itself is not passed on to super.
     */
    private void handleCreateResultBack() {
        // getFragments lists the fragments currently added to this manager; if none is a
        // CreateResultFragment, the press is simply dropped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof CreateResultFragment) {
                CreateResultFragment createResultFragment = (CreateResultFragment) fragment;

                createResultFragment.showInterstitialThenExit();
            }
        }
    }

    /**
     * Asks every TextViewFragment in getFragments() to show its ad; the back press is not passed on to
     * super.
     */
    private void handleTextViewBack() {
        // As with CreateResult, if no TextViewFragment is present the press does nothing.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof TextViewFragment) {
                TextViewFragment textViewFragment = (TextViewFragment) fragment;
                textViewFragment.showAd();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve the default SharedPreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Check the saved theme preference
        boolean isDarkTheme = preferences.getBoolean("dark_theme", false); // Default is light theme

        // Apply the theme based on user preference
        if (isDarkTheme) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        // Published before the layout and fragments are created, so static helpers such as
        // showPermissionSnackbar have an activity to work with.
        activity = this;

        // Inflated after setTheme so that the views resolve their theme attributes from the chosen
        // light or dark style.
        setContentView(R.layout.activity_parent_main);

        // Kept for showExitDialog, which reads its metrics to give the exit ad the screen width.
        display = getWindowManager().getDefaultDisplay();

        // Initialize AdManager
        isProApp = preferences.getBoolean("is_pro_app", false);

        if (!isProApp) {
            adManager = new AdManager();
            // The banner and interstitial are loaded through AdManager with the content root view;
            // the native ad built below goes to the shared NativeAdLoadListener.INSTANCE, apart
            // from the sidebar ad that loadNativeAd requests on each resume.
            adManager.loadAds(findViewById(android.R.id.content).getRootView(), "BANNER");
            adManager.loadAds(findViewById(android.R.id.content).getRootView(), "INTERSTITIAL_ADS");

            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, getResources().getString(R.string.admob_native_ad_unit_id));
            // 註冊監聽器
            builder.forUnifiedNativeAd(NativeAdLoadListener.INSTANCE);
            builder.build().loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }

        // 初始化DrawerLayout和NavigationView
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // 處理側邊選單選擇事件
        navigationView.setNavigationItemSelectedListener(this);


        getSharedPreferences("Permissions", MODE_PRIVATE);


        try {
            boolean screenAwakeDefaulValue = true;
            // screen_awake defaults to true, so the screen stays on until the user turns that
            // setting off.
            boolean screenAwake = preferences.getBoolean("screen_awake", screenAwakeDefaulValue);
            if (screenAwake) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.parent_main_frame, new ScanFragment(), "Main");
            // Recreated (after a rotation, say), the activity keeps the screens its fragment
            // manager has restored.
            if (savedInstanceState == null) fragmentTransaction.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Each code matches the one requested by the snackbar actions in showPermissionSnackbar:
        // 5678 camera, 6789 gallery read, 101 phone call, 3834 external storage write. An empty
        // grantResults, which the platform sends when the request is interrupted, counts as
        // denied. Any other code is ignored.
        switch (requestCode) {
            case 5678: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.scanner_frame, new ScannerFragment());
                        // Kept off the back stack so a back press does not remove the scanner;
                        // commitAllowingStateLoss lets the commit go through even after the
                        // activity's state was saved, where commit would throw.
                        transaction.disallowAddToBackStack();
                        transaction.setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.commitAllowingStateLoss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Explain to the user why the permission is needed
                    showPermissionSnackbar("camera");
                }
                return;
            }
            case 6789: {
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Explain to the user why the permission is needed
                    showPermissionSnackbar("gallery");
                }
                return;
            }

            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Relies on TextViewFragment.contentView being set, so the dial only works
                    // while that fragment's view exists.
                    currentView = TextViewFragment.contentView.findViewById(R.id.dynamic_text_view_content);
                    PhoneDetailHolder phoneDetailHolder = new PhoneDetailHolder(currentView);
                    phoneDetailHolder.dial();
                } else {
                    // Explain to the user why the permission is needed
                    showPermissionSnackbar("call");
                }
                return;
            }
            case 3834: {
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Explain to the user why the permission is needed
                    showPermissionSnackbar("write");
                }
                return;
            }
        }
    }


    /**
     * onBackPressed runs synchronously between the two assignments, so the flag is true only for
     * this single press and is back to false before the method returns.
     */
    public static void simulateBackPress(Activity activity) {
        isSystemBackPress = true;

        // 模擬按下返回鍵
        activity.onBackPressed();
        isSystemBackPress = false;
    }


    @Override
    public void onDestroy() {
        // The banner is released before super.onDestroy; the pro app has no AdManager and skips
        // this.
        if (adManager != null) {
            adManager.destroyBanner();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adManager != null) {
            // The banner pauses before super.onPause; onResume resumes it after super.onResume, so
            // the two calls pair up in the free app.
            adManager.pauseBanner();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.resumeBanner();

            // A new sidebar native ad is requested on every resume, not only the first.
            loadNativeAd();
        }
    }

    /**
     * Requests one native ad for the admob_native_ad_unit_id unit. When it loads, a fresh
     * ad_unified_sidebar view is inflated, filled by populateNativeAdView and placed in
     * ads_unified_sidebar. In a layout without that frame the view is still inflated and filled,
     * but it is never attached. Video starts muted, and a failed load changes nothing on screen.
     */
    private void loadNativeAd() {
        try {
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, getString(R.string.admob_native_ad_unit_id));
            builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
                    // Show the ad.
                    FrameLayout frameLayout =  findViewById(R.id.ads_unified_sidebar);
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_sidebar, null);
                    populateNativeAdView(unifiedNativeAd, adView);

                    if (frameLayout != null) {
                        // Cleared first so each resume leaves exactly one ad in the frame instead
                        // of stacking them.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                }
            });
            com.google.android.gms.ads.formats.NativeAdOptions.Builder adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
            com.google.android.gms.ads.VideoOptions.Builder videoOptions = new com.google.android.gms.ads.VideoOptions.Builder();
            videoOptions.setStartMuted(true);
            adOptions.setVideoOptions(videoOptions.build());
            builder.withNativeAdOptions(adOptions.build());
            builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
            builder.build().loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        } catch (Exception ex) {
            Log.d("Exception", "error" + ex.getMessage());
        }
    }

    /**
     * Each asset view is registered on adView by id before any text is set, and setNativeAd comes
     * last, after all the views are filled. A missing body or call to action becomes INVISIBLE and
     * keeps its space in the layout, while a missing icon becomes GONE and gives its space up.
     */
    public void populateNativeAdView(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));

        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.GONE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.GONE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() != null) {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
        }
        adView.getStarRatingView().setVisibility(View.GONE);

        if (nativeAd.getAdvertiser() != null) {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }
        adView.getAdvertiserView().setVisibility(View.GONE);

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        com.google.android.gms.ads.VideoController videoController = nativeAd.getVideoController();

        if (videoController.hasVideoContent()) {
            // Pass video lifecycle callbacks to the VideoController.
            videoController.setVideoLifecycleCallbacks(new com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    // Show any one Permission Snackbar while no permission
    public static void showPermissionSnackbar(String type) {
        // Builds a snackbar whose action asks again for the permission named by type, using the
        // same request code that onRequestPermissionsResult handles; the types are camera,
        // gallery, call and write, and any other value shows nothing. Each type anchors to a
        // static view of the fragment that needs the permission, so that fragment's view must
        // exist when this runs.
        Snackbar snackbar;

        if (type.equals("camera")) {
            // LENGTH_INDEFINITE keeps the camera and call snackbars up until they are acted on or
            // dismissed; the gallery and write ones are short.
            snackbar = Snackbar.make(ScanFragment.coordinatorLayout, activity.getResources().getString(R.string.permission_required), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.permission_string, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Get user permission to allow the application camera
                    androidx.core.app.ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},
                            5678);
                }
            });
            // resolveAttribute writes into the shared ScanFragment.typedValue, so each color is
            // read right after its own resolve call, before the next call overwrites it.
            ScanFragment.theme.resolveAttribute(R.attr.colorMainRed, ScanFragment.typedValue, true);
            snackbar.getView().setBackgroundColor(ScanFragment.typedValue.data);
            ScanFragment.theme.resolveAttribute(R.attr.colorPrimaryWhite, ScanFragment.typedValue, true);
            snackbar.setActionTextColor(ScanFragment.typedValue.data);
            snackbar.show();
        } else if (type.equals("gallery")) {
            snackbar = Snackbar.make(ScanFragment.coordinatorLayout, activity.getResources().getString(R.string.permission_required), Snackbar.LENGTH_SHORT);
            snackbar.setAction(R.string.permission_string, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Get user permission to allow the gallery read
                    androidx.core.app.ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            6789);
                }
            });
            ScanFragment.theme.resolveAttribute(R.attr.colorMainRed, ScanFragment.typedValue, true);
            snackbar.getView().setBackgroundColor(ScanFragment.typedValue.data);
            ScanFragment.theme.resolveAttribute(R.attr.colorPrimaryWhite, ScanFragment.typedValue, true);
            snackbar.setActionTextColor(ScanFragment.typedValue.data);
            snackbar.show();
        } else if (type.equals("call")) {
            currentView = TextViewFragment.contentView.findViewById(R.id.dynamic_text_view_content);
            snackbar = Snackbar.make(currentView, activity.getResources().getString(R.string.permission_required), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.permission_string, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Get user permission to allow the phone call
                    androidx.core.app.ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CALL_PHONE},
                            101);
                }
            });
            // This one uses a drawable background instead of colorMainRed, and its action color
            // comes from TextViewFragment's theme, still written through ScanFragment.typedValue.
            snackbar.getView().setBackgroundResource(R.drawable.image_button_without_radius_default_gradient_background);
            TextViewFragment.theme.resolveAttribute(R.attr.colorPrimaryWhite, ScanFragment.typedValue, true);
            snackbar.setActionTextColor(ScanFragment.typedValue.data);
            snackbar.show();
        } else if (type.equals("write")) {
            try {
                // The anchor and theme come from whichever of four screens is in
                // parent_main_frame. If no tag matches or that screen's view is null, the previous
                // currentView and currentTheme are reused, and a null anchor or theme throws
                // inside this try, where the catch only logs it.
                String fragmentName = ((ParentMainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.parent_main_frame).getTag();

                if (fragmentName.equals("CreateResult") && CreateResultFragment.contentView != null) {
                    currentView = CreateResultFragment.contentView.findViewById(R.id.create_result_layout);
                    currentTheme = CreateResultFragment.theme;
                } else if (fragmentName.equals("History") && HistoryFragment.rootView != null) {
                    currentView = HistoryFragment.rootView.findViewById(R.id.history_layout);
                    currentTheme = HistoryFragment.theme;
                } else if (fragmentName.equals("Favorites") && FavoritesFragment.rootView != null) {
                    currentView = FavoritesFragment.rootView.findViewById(R.id.favorites_layout);
                    currentTheme = FavoritesFragment.theme;
                } else if (fragmentName.equals("CreateHistory") && CreateHistoryFragment.rootView != null) {
                    currentView = CreateHistoryFragment.rootView.findViewById(R.id.create_history_layout);
                    currentTheme = CreateHistoryFragment.theme;
                }

                snackbar = Snackbar.make(currentView, activity.getResources().getString(R.string.permission_required), Snackbar.LENGTH_SHORT);
                snackbar.setAction(R.string.permission_string, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Get user permission to allow writing to external storage
                        androidx.core.app.ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                3834);
                    }
                });
                currentTheme.resolveAttribute(R.attr.colorMainRed, ScanFragment.typedValue, true);
                snackbar.getView().setBackgroundColor(ScanFragment.typedValue.data);
                currentTheme.resolveAttribute(R.attr.colorPrimaryWhite, ScanFragment.typedValue, true);
                snackbar.setActionTextColor(ScanFragment.typedValue.data);
                snackbar.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // 退出對話框
    private void showExitDialog() {
        // A call while exitDialogShown is true finishes the activity; otherwise this builds the
        // exit dialog from ad_dialog_exit, has NativeAdViews fill the ad, wires exit_btn to
        // ExitDialogClickListener, and marks the dialog as shown.
        if (exitDialogShown) {
            // Close the app when the exit dialog is already shown
            finish();
        } else {
            // Show the exit dialog
            String packageName = getPackageName();
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Uses the display stored in onCreate; if reading it fails, adWidth keeps its
                // earlier value and the dialog still opens.
                ParentMainActivity.display.getMetrics(displayMetrics);
                NativeAdViews.adWidth = displayMetrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }

            final Dialog mExitSharedNativeAdRateDialog = new Dialog(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            // The layout and the button are looked up by name at runtime, so renaming
            // ad_dialog_exit or exit_btn is not caught at build time; an unknown name yields id 0,
            // and inflate then throws.
            View layout_alert_exit = inflater.inflate(getResources().getIdentifier(
                    "ad_dialog_exit", "layout", packageName), null, false);

            NativeAdViews.populateExitNativeAd(this, layout_alert_exit);

            View mExitBtn = layout_alert_exit.findViewById(getResources().getIdentifier("exit_btn",
                    "id", packageName));
            mExitBtn.setOnClickListener(new ExitDialogClickListener(mExitSharedNativeAdRateDialog, this));

            // Set the dialog window background transparent
            Window mExitSharedNativeAdRateDialogWindow = mExitSharedNativeAdRateDialog.getWindow();
            if (mExitSharedNativeAdRateDialogWindow != null) {
                mExitSharedNativeAdRateDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            mExitSharedNativeAdRateDialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Only a completed back press (ACTION_UP, not canceled) closes the app from
                    // the dialog; ACTION_DOWN and other keys return false and get the dialog's
                    // default handling.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                            dialog.cancel();
                            // Close the app
                            finish();
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });

            // Canceling the dialog clears the flag, so the next back press opens the dialog again
            // instead of finishing.
            mExitSharedNativeAdRateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Allow the exit dialog to be shown again
                    exitDialogShown = false;
                }
            });
            // The window feature has to be requested before setContentView, otherwise the platform
            // throws.
            mExitSharedNativeAdRateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mExitSharedNativeAdRateDialog.setContentView(layout_alert_exit);
            mExitSharedNativeAdRateDialog.setCancelable(true);
            mExitSharedNativeAdRateDialog.create();
            mExitSharedNativeAdRateDialog.show();

            Window window = mExitSharedNativeAdRateDialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // This second setLayout replaces the first, leaving the dialog full width, as tall as
            // its content, and at the bottom center.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            // Show the exit dialog
            exitDialogShown = true;
        }
    }

}
