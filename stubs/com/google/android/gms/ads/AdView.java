// Stand-in for Google Mobile Ads' AdView: a plain FrameLayout banner that loadAd fills with a plain text ad, posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here, as is the size. Mobile Ads requires both to be set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void destroy() {
        removeAllViews();
    }

    public void loadAd(AdRequest request) {
        TextView ad = new TextView(getContext());
        ad.setText("Test ad: " + getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()));
        ad.setGravity(Gravity.CENTER);
        ad.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        ad.setBackgroundColor(Color.rgb(0xFF, 0xF8, 0xE1));
        ad.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        new Handler(Looper.getMainLooper()).post(() -> {
            removeAllViews();
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        });
    }

    public void pause() {
    }

    public void resume() {
    }
}
