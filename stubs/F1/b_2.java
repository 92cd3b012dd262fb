// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback, as its callers name it: b = loaded.
package F1;

public abstract class b_2 {
    public void b(a_2 interstitialAd) {
    }
}
