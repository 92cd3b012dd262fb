/*
 * Decides on launch whether to show ads before entering the app. When the "inter_splash" remote
 * flag is on, the user is not pro and the device is online, it starts two interstitial loads whose
 * results land in the public static fields openAppAd and interstitialAd. It then plays the logo
 * video and, after about four seconds, hands over to ActivityLoadingAd, which reads those fields.
 * Otherwise it goes straight to the language screen or the main screen. Either way the title slide
 * animation starts at the end of onCreate.
 */
package com.galdador.up2m;

import prefs.FirstOpenPrefs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import utils.UiHelper;
import utils.ConnectivityHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ads.AdManager;

import com.galdador.barcodescanner.ParentMainActivity;

public class ActivitySplash extends AppCompatActivity {
    ImageView logoImage;
    TextView titleText;
    FirstOpenPrefs firstOpenPrefs;
    /**
     * Shared with ActivityLoadingAd, which shows this one first and sets it back to null
     * afterwards; it is filled only by loadPrimaryAd on success.
     */
    public static InterstitialAd openAppAd;
    /**
     * Fallback ad for ActivityLoadingAd, filled by loadSecondaryAd; it stays null if loading fails
     * or has not finished yet.
     */
    public static InterstitialAd interstitialAd;
    Resources appResources;
    AdManager adUnitStore;
    SharedPreferences prefs;
    boolean isProApp;
    FirebaseRemoteConfig remoteConfig;


    /**
     * The initialization status is ignored; the loads in onCreate are issued right after
     * initialize without waiting for this callback.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }

    private void openLoadingAd() {
        startActivity(new Intent(getApplicationContext(), ActivityLoadingAd.class));
        finish();
    }

    private void loadSecondaryAd() {
        // Only onAdLoaded is overridden, so a failed load leaves interstitialAd as it was.
        InterstitialAd.load(this, this.adUnitStore.getSecondaryInterstitialId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                ActivitySplash.interstitialAd = loadedAd;
            }
        });
    }

    private void loadPrimaryAd() {
        InterstitialAd.load(this, this.adUnitStore.getPrimaryInterstitialId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                ActivitySplash.openAppAd = loadedAd;
            }

        });

    }

    /**
     * The delay is 4100 ms on first open and 4000 ms otherwise, giving the two ad loads that long
     * to finish before ActivityLoadingAd reads the fields.
     */
    private void scheduleNextScreen() {
        new Handler(Looper.getMainLooper()).postDelayed(() ->
        {
            // Not after the user has left the splash.
            if (!isFinishing()) {
                openLoadingAd();
            }
        }, firstOpenPrefs.isFirstOpen() ? 4100 : 4000);
    }

    private void navigateAfterSplash() {
        Intent intent;
        boolean nativeLanguage = remoteConfig.getBoolean("Native_language");
        boolean nativeLanguageHigh = remoteConfig.getBoolean("Native_language_high");
        // The language screen is chosen only when a native-language flag is on, this is the first
        // open, and the device is online; any other case, such as a returning user or an offline
        // first open, goes to ParentMainActivity.
        if ((nativeLanguageHigh || nativeLanguage) && firstOpenPrefs.isFirstOpen() && ConnectivityHelper.isConnected(this)) {
            intent = new Intent(getApplicationContext(), LanguageFirstOpenActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), ParentMainActivity.class);
        }
        startActivity(intent);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.prepareWindow(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isDarkTheme = prefs.getBoolean("dark_theme", false);
        // setTheme runs before setContentView so the chosen theme applies to the inflated layout.
        if (isDarkTheme) {
            this.setTheme(R.style.AppTheme_Dark);
        } else {
            this.setTheme(R.style.AppThemeL);
        }
        setContentView(R.layout.activity_splash);

        appResources = getResources();
        adUnitStore = new AdManager(this);
        firstOpenPrefs = new FirstOpenPrefs(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // isProApp comes from the same default preferences file read above, this time through the
        // base context.
        isProApp = prefs.getBoolean("is_pro_app", false);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        TextView adPlaceholderText = findViewById(R.id.ad_loading);
        VideoView logoVideo = findViewById(R.id.logo_splash);
        CardView cardView = findViewById(R.id.adPlaceholder);

        // All three conditions must hold to load ads; for example a pro user with the flag on
        // skips straight to navigateAfterSplash.
        if (remoteConfig.getBoolean("inter_splash") && !isProApp && ConnectivityHelper.isConnected(this)) {
            MobileAds.initialize(this, ActivitySplash::onAdsInitialized);
            loadPrimaryAd();
            loadSecondaryAd();
            adPlaceholderText.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.VISIBLE);
            logoVideo.setVisibility(View.VISIBLE);
            UiHelper.playRawVideo(this,logoVideo,R.raw.logo_intro);
            scheduleNextScreen();
        } else {
            navigateAfterSplash();
        }
        // finish() does not end onCreate, so the animation code below runs on both branches.
        titleText = (TextView) findViewById(R.id.app_name);
        logoImage = (ImageView) findViewById(R.id.splash_logo);
        Animation slideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slided_animation_slow);
        titleText.startAnimation(slideAnim);
    }

}
