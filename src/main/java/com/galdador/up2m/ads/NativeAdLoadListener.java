/*
 * Singleton load callback that hands each loaded native ad to NativeAdViews.onNativeAdLoaded,
 * which stores it as the ad the exit view is filled from.
 */
package com.galdador.up2m.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class NativeAdLoadListener
        implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public static final NativeAdLoadListener INSTANCE =
            new NativeAdLoadListener();

    private NativeAdLoadListener() {
    }

    @Override
    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        NativeAdViews.onNativeAdLoaded(nativeAd);
    }
}
