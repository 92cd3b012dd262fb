// Stand-in for Google Mobile Ads' NativeAdOptions (+ Builder a_2: f setVideoOptions, a build), as its callers name it.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.t;

public class c_2 {
    public static class a_2 {
        public a_2 f(t videoOptions) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
