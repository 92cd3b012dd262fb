// Stand-in for Google Mobile Ads' VideoController (+ VideoLifecycleCallbacks a_2), as its callers name it: the plain ads carry no video.
package com.google.android.gms.ads;

public class s {
    public boolean a() {
        return false;
    }

    public void b(a_2 callbacks) {
    }

    public abstract static class a_2 {
        public void a() {
        }
    }
}
