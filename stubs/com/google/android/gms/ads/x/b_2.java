// Stand-in for Google Mobile Ads' InitializationStatus (old API), as its callers name it; the same class as B1.b_2.
package com.google.android.gms.ads.x;

public class b_2 extends B1.b_2 {
}
