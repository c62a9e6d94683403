// Stand-in for MediatorLiveData's forwarding lambda (renamed): kind 0 sets each value on target.
package observe;

public final class ChangeHandler {
    private final int kind;
    private final CombinedLiveData target;

    public ChangeHandler(int kind, CombinedLiveData target) {
        this.kind = kind;
        this.target = target;
    }

    public void handle(Object value) {
        target.setValue(value);
    }
}
