// Stand-in for Google Mobile Ads' InterstitialAd (old API), as its callers name it: a local ad network, nothing leaves the machine.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class k {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private c_2 listener;
    private boolean loading;
    private boolean loaded;

    public k(Context context) {
    }

    public void g(String adUnitId) {
    }

    public void e(c_2 listener) {
        this.listener = listener;
    }

    public void d(e_2 request) {
        loading = true;
        handler.post(() -> {
            loading = false;
            loaded = true;
            if (listener != null) listener.k();
        });
    }

    public boolean b() {
        return loaded;
    }

    public boolean c() {
        return loading;
    }

    public void j() {
        if (!loaded) return;
        loaded = false;
        handler.post(() -> {
            if (listener != null) listener.l();
            handler.post(() -> {
                if (listener != null) listener.f();
            });
        });
    }
}
