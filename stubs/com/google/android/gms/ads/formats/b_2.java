// Stand-in for Google Mobile Ads' NativeAd, as its callers name it: only its Image (b_3, a = getDrawable).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class b_2 {
    public abstract static class b_3 {
        public abstract Drawable a();
    }
}
