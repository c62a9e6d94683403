// Stand-in for Lifecycle's renamed Observer.
package androidx.lifecycle;

public interface H_2 {
    void onChanged(Object value);
}
