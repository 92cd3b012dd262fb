// Stands in for FirebaseRemoteConfigSettings (minified O3.n_2) and its Builder (O3.n_2.b_2); with no server there is nothing to fetch, so no interval is kept.
package O3;

public class n_2 {
    public static class b_2 {
        public b_2 d(long seconds) {
            return this;
        }

        public n_2 c() {
            return new n_2();
        }
    }
}
