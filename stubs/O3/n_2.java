// Stands in for FirebaseRemoteConfigSettings (minified O3.n_2) and its Builder (O3.n_2.b_2).
package O3;

public class n_2 {
    private final long minimumFetchIntervalSeconds;

    n_2(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    public static class b_2 {
        private long minimumFetchIntervalSeconds = 43200L;

        public b_2 d(long seconds) {
            minimumFetchIntervalSeconds = seconds;
            return this;
        }

        public n_2 c() {
            return new n_2(minimumFetchIntervalSeconds);
        }
    }
}
