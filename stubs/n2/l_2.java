// Stands in for Play Services Tasks' Task (minified n2.l_2): a task that is already complete.
package n2;

public class l_2<T> {
    private final boolean successful;
    private final T result;

    public l_2(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean o() {
        return successful;
    }

    public T l() {
        return result;
    }

    public l_2<T> c(f_2<T> listener) {
        listener.a(this);
        return this;
    }
}
