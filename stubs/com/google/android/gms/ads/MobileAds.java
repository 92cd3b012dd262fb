// Stand-in for Google Mobile Ads' MobileAds: initialize completes at once, posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    public static void initialize(Context context, B1.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new B1.b_2()));
    }
}
