// Stand-in for a cancellable operation (renamed Future-like).
package app.futures;

public interface Cancellable {
    boolean cancel(boolean mayInterruptIfRunning);
}
