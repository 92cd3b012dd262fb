// Stand-in for Google Mobile Ads' OnInitializationCompleteListener, taken by MobileAds.initialize.
package B1;

public interface c_2 {
    void a(b_2 status);
}
