// Stand-in for Google Mobile Ads' AdLoader (+ Builder a_2) (old API), as its callers name it: loads a plain-text native ad, posted to the main looper; with no connected network the ad listener's g(2) (network error) instead.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.j;

public class d_2 {
    private final Context context;
    private j.a_2 listener;
    private c_2 adListener;

    private d_2(Context context) {
        this.context = context;
    }

    public void a(e_2 request) {
        String headline = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!online) {
                if (adListener != null) adListener.g(2);
            } else if (listener != null) listener.d(new j(headline, "A plain test ad.", "Open"));
        });
    }

    public static class a_2 {
        private final d_2 loader;

        public a_2(Context context, String adUnitId) {
            loader = new d_2(context);
        }

        public a_2 e(j.a_2 listener) {
            loader.listener = listener;
            return this;
        }

        public a_2 f(c_2 adListener) {
            loader.adListener = adListener;
            return this;
        }

        public a_2 g(com.google.android.gms.ads.formats.c_2 options) {
            return this;
        }

        public d_2 a() {
            return loader;
        }
    }
}
