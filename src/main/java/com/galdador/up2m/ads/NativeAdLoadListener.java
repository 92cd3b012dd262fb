package com.galdador.up2m.ads;

import com.google.android.gms.ads.formats.j;

public final class NativeAdLoadListener
        implements j.a_2 {
    /**
     * This stateless singleton hands every loaded ad to NativeAdViews, replacing the previously
     * stored ad.
     */
    public static final NativeAdLoadListener INSTANCE =
            new NativeAdLoadListener();

    private NativeAdLoadListener() {
    }

    @Override
    public final void d(j nativeAd) {
        NativeAdViews.onNativeAdLoaded(nativeAd);
    }
}
