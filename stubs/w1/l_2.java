// Stand-in for Google Mobile Ads' FullScreenContentCallback, as its callers name it: b dismissed, c(b_2) failed to show.
package w1;

public abstract class l_2 {
    public void b() {
    }

    public void c(b_2 adError) {
    }
}
