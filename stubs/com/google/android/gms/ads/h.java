// Stand-in for Google Mobile Ads' AdView (old API), as its callers name it: a plain FrameLayout banner; a destroy, b loadAd, c pause, d resume.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class h extends FrameLayout {
    public h(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(f_2 adSize) {
    }

    public void a() {
        removeAllViews();
    }

    public void b(e_2 request) {
    }

    public void c() {
    }

    public void d() {
    }
}
