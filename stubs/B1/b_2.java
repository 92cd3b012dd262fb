// Stand-in for Google Mobile Ads' InitializationStatus, as its callers name it.
package B1;

public class b_2 {
}
