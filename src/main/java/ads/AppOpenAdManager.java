/*
 * Holds at most one preloaded full-screen ad and a flag marking that an ad is on screen. The first
 * showAdIfAvailable call only starts a load, and a later call shows the stored ad. Dismissal or a
 * failure to show clears the ad and loads the next one, so each loaded ad is shown at most once.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galdador.up2m.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads the app-open ad and shows it when the app comes to the foreground.
 */
public class AppOpenAdManager {
    private InterstitialAd appOpenAd;
    public boolean isShowingAd = false;

    private void loadAd(Context context) {
        InterstitialAd.load(context, context.getString(R.string.app_open_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Only a successful load stores the ad; a failed load leaves appOpenAd null, so
                // the next call starts another load.
                appOpenAd = ad;
            }
        });
    }

    /** Shows the loaded ad; without one, loads one for the next time. */
    public void showAdIfAvailable(Activity activity) {
        if (isShowingAd) {
            return;
        }
        if (appOpenAd == null) {
            loadAd(activity);
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowingAd = false;
                loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                isShowingAd = false;
                loadAd(activity);
            }
        });
        Log.d("AppOpenAdManager", "Showing app open ad");
        // The flag is set before show, so a call made while the ad is on screen returns at the
        // first check.
        isShowingAd = true;
        appOpenAd.show(activity);
    }
}
