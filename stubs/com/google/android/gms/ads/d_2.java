// Stand-in for Google Mobile Ads' AdLoader (+ Builder a_2) (old API), as its callers name it: loads a plain-text native ad, posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.j;

public class d_2 {
    private final Context context;
    private final String adUnitId;
    private final j.a_2 listener;

    d_2(Context context, String adUnitId, j.a_2 listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void a(e_2 request) {
        String headline = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.d(new j(headline, adUnitId, "Open"));
        });
    }

    public static class a_2 {
        private final Context context;
        private final String adUnitId;
        private j.a_2 listener;

        public a_2(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public a_2 e(j.a_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 f(c_2 adListener) {
            return this;
        }

        public a_2 g(com.google.android.gms.ads.formats.c_2 options) {
            return this;
        }

        public d_2 a() {
            return new d_2(context, adUnitId, listener);
        }
    }
}
