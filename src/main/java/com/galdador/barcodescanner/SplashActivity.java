/*
 * Shows a splash screen, then opens ParentMainActivity and finishes. When is_pro_app is false, it
 * connects billing, initializes ads, fades in the image, slides in the app name after 2000 ms, and
 * after splashDelayMs shows the interstitial loaded in onResume, moving on when that ad closes or
 * at once if it is not loaded. When is_pro_app is true, it skips all of that and goes straight to
 * the main screen. The isProApp value set in onCreate also decides whether onResume loads the
 * interstitial.
 */
package com.galdador.barcodescanner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.galdador.up2m.ads.AdManager;
import com.galdador.up2m.billing.PurchaseManager;

public class SplashActivity extends androidx.appcompat.app.AppCompatActivity
{
    /**
     * At 3000 ms, the interstitial step comes 1000 ms after the title slide starts at 2000 ms.
     */
    private static int splashDelayMs = 3000;
    public static boolean isProApp = false;
    com.google.android.gms.ads.InterstitialAd interstitialAd;

    public void loadInterstitialAd() {
        // Each call replaces interstitialAd with a new object, so a load started on an earlier
        // resume is dropped and the new one starts from scratch.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString( R.string.admob_interstitial_ad_unit_id));
        if(!interstitialAd.isLoading() && !interstitialAd.isLoaded()){
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }
    public void showInterstitialThenNavigate() {
        // A loaded ad sends the user on only when it closes; otherwise navigation happens at once.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    goToMainActivity();
                }
            });
        } else {
            // Interstitial not loaded or ready, navigate to the main activity
            goToMainActivity();
        }
    }
    public void goToMainActivity() {
        // Navigate to the main activity
        Intent intent = new Intent(SplashActivity.this, ParentMainActivity.class);
        startActivity(intent);
        // Finishing removes the splash, so back from the main screen does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve the default SharedPreferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Check the saved theme preference
        boolean isDarkTheme = sharedPreferences.getBoolean("dark_theme", false); // Default is false (light theme)

        // Apply the theme based on user preference
        if (isDarkTheme) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_splash);

        isProApp = sharedPreferences.getBoolean("is_pro_app", false);

        if (!isProApp) {
            PurchaseManager purchaseManager = new PurchaseManager(this);
            purchaseManager.connectBilling();

            AdManager adManager = new AdManager();
            adManager.initializeAds(findViewById(android.R.id.content).getRootView());

            ImageView splashImage = findViewById(R.id.splash_image);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            splashImage.startAnimation(anim);


            // Both handlers post to the main thread's looper, because onCreate runs there.
            new Handler().postDelayed((new Runnable() {
                @Override
                public void run() {
                    TextView splashText = SplashActivity.this.findViewById(R.id.splash_text);
                    splashText.setText(SplashActivity.this.getResources().getString(R.string.app_name));
                    Animation anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.slide_up_splash);
                    splashText.startAnimation(anim);
                }
            }), 2000L);

            // Delay the navigation to the main activity by splashDelayMs milliseconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Not after the user has left the splash.
                    if (!isFinishing()) {
                        showInterstitialThenNavigate();
                    }
                }
            }, splashDelayMs );
        } else {
            // If the user is a pro user, directly navigate to the main activity
            Intent intent = new Intent(SplashActivity.this, ParentMainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();


        if (!isProApp) {
            loadInterstitialAd();
        }
    }
}
