// Stand-in for Google Mobile Ads' AdListener (old API), as its callers name it: f closed, g(int) failed to load, k loaded, l opened.
package com.google.android.gms.ads;

public abstract class c_2 {
    public void f() {
    }

    public void g(int errorCode) {
    }

    public void k() {
    }

    public void l() {
    }
}
