/*
 * Shows, two seconds after opening, whichever interstitial the splash screen preloaded into the
 * static fields of ActivitySplash, then moves on to the language screen on first open or to the
 * main screen otherwise. The two callbacks clear the field of the ad that was shown and continue
 * navigation when it is dismissed or fails to show, so a shown ad is not shown again on a later
 * visit.
 */
package com.galdador.up2m;

import prefs.FirstOpenPrefs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import utils.UiHelper;

import com.galdador.barcodescanner.ParentMainActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class ActivityLoadingAd extends AppCompatActivity {
    FirstOpenPrefs firstOpenChecker;
    /**
     * Attached only to openAppAd; nulling the shared static field drops the ad that was just shown
     * before navigation continues.
     */
    FullScreenContentCallback openAppAdCallback = new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
            ActivitySplash.openAppAd = null;
            openNextScreen();
        }
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            ActivitySplash.openAppAd = null;
            openNextScreen();
        }
    };
    FullScreenContentCallback interstitialAdCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            ActivitySplash.interstitialAd = null;
            openNextScreen();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            ActivitySplash.interstitialAd = null;
            openNextScreen();
        }
    };

    /**
     * openAppAd takes priority over interstitialAd; if neither has loaded by the time this runs,
     * navigation happens at once without an ad.
     */
    private void showLoadedAd() {
        if (ActivitySplash.openAppAd != null) {
            ActivitySplash.openAppAd.setFullScreenContentCallback(openAppAdCallback);
            ActivitySplash.openAppAd.show(this);
        } else if (ActivitySplash.interstitialAd != null) {
            ActivitySplash.interstitialAd.setFullScreenContentCallback(interstitialAdCallback);
            ActivitySplash.interstitialAd.show(this);
        } else {
            openNextScreen();
        }
    }

    /**
     * finish() removes this screen from the back stack, so Back from the next screen does not
     * return here.
     */
    private void openNextScreen() {
        Intent intent;
        if (firstOpenChecker.isFirstOpen()) {
            intent = new Intent(getApplicationContext(), LanguageFirstOpenActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), ParentMainActivity.class);
        }
        startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.prepareWindow(this);
        setContentView(R.layout.activity_ad_loading);
        firstOpenChecker= new FirstOpenPrefs(this);

        VideoView videoView = findViewById(R.id.logo_splash);
        CardView cardView = findViewById(R.id.adPlaceholder);
        UiHelper.playRawVideo(this,videoView, R.raw.logo_intro);

        // The isFinishing check skips the ad if the activity is already closing, for example after
        // Back during the 2000 ms wait.
        new Handler(Looper.getMainLooper()).postDelayed(()-> { if (!isFinishing()) showLoadedAd(); }, 2000);
    }
}
