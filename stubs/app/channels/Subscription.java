// Stand-in for a cancellable subscription (renamed).
package app.channels;

public class Subscription {
    public boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
