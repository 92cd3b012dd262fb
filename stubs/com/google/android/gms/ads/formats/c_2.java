// Stand-in for Google Mobile Ads' NativeAdOptions (+ Builder a_2: f setVideoOptions, a build), as its callers name it.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.t;

public class c_2 {
    public final t videoOptions;

    c_2(t videoOptions) {
        this.videoOptions = videoOptions;
    }

    public static class a_2 {
        private t videoOptions;

        public a_2 f(t videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public c_2 a() {
            return new c_2(videoOptions);
        }
    }
}
