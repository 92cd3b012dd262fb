// Stand-in for Google Mobile Ads' interstitial InterstitialAd, as its callers name it: a load, b setFullScreenContentCallback, d show.
package F1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import w1.g_2;
import w1.l_2;

public class a_2 {
    private l_2 callback;

    public static void a(Context context, String adUnitId, g_2 request, b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new a_2()));
    }

    public void b(l_2 callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.b();
        });
    }
}
