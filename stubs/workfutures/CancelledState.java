// Stand-in for AbstractFuture.Cancellation: the value of a cancelled future.
package workfutures;

public final class CancelledState {
    public final boolean wasInterrupted;

    public CancelledState(boolean wasInterrupted) {
        this.wasInterrupted = wasInterrupted;
    }
}
