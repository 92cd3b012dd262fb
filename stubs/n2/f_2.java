// Stands in for Play Services Tasks' OnCompleteListener (minified as n2.f_2).
package n2;

public interface f_2<T> {
    void a(l_2<T> task);
}
