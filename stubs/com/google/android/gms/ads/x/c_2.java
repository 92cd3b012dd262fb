// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (old API), as its callers name it.
package com.google.android.gms.ads.x;

public interface c_2 {
    void a(b_2 status);
}
