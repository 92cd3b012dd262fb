// Stand-in for Google Mobile Ads' AdSize (old API), as its callers name it: a(Context, int) = anchored adaptive banner size.
package com.google.android.gms.ads;

import android.content.Context;

public class f_2 {
    public static f_2 a(Context context, int width) {
        return new f_2();
    }
}
