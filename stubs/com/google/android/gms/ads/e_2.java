// Stand-in for Google Mobile Ads' AdRequest (old API), as its callers name it; the same class as w1.g_2.
package com.google.android.gms.ads;

public class e_2 extends w1.g_2 {
    public static class a_2 {
        public e_2 d() {
            return new e_2();
        }
    }
}
