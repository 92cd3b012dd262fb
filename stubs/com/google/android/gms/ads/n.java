// Stand-in for Google Mobile Ads' MobileAds (old API), as its callers name it: a(Context, listener) = initialize, completed on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class n extends MobileAds {
    public static void a(Context context, com.google.android.gms.ads.x.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new com.google.android.gms.ads.x.b_2()));
    }
}
