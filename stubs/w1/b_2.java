// Stand-in for Google Mobile Ads' AdError, as its callers name it.
package w1;

public class b_2 {
}
