// Stand-in for Google Mobile Ads' AdRequest (old API); the same class as w1.g_2.
package com.google.android.gms.ads;

public class AdRequest extends w1.g_2 {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
