// Stand-in for LifecycleRegistry: moves to each handled event's state.
package androidx.lifecycle;

public class LifecycleRegistry extends Lifecycle {
    private volatile State state;

    public LifecycleRegistry(State initial) {
        state = initial;
    }

    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
    }

    @Override
    public State getCurrentState() {
        return state;
    }
}
