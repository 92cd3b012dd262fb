// Stand-in for Google Mobile Ads' AdLoader (old API): loads a plain-text native ad, posted to the main looper; with no connected network the ad listener's onAdFailedToLoad(2) (network error) instead.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Context context;
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;
    private AdListener adListener;

    private AdLoader(Context context) {
        this.context = context;
    }

    public void loadAd(AdRequest request) {
        String headline = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!online) {
                if (adListener != null) adListener.onAdFailedToLoad(2);
            } else if (listener != null) listener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(headline, "A plain test ad.", "Open"));
        });
    }

    public static class Builder {
        private final AdLoader loader;

        /**
         * The ad unit id is ignored here. The real loader requests ads for it.
         */
        public Builder(Context context, String adUnitId) {
            loader = new AdLoader(context);
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            loader.listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            loader.adListener = adListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}
