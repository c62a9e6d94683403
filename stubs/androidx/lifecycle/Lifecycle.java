// Stand-in for Lifecycle: states and the events that move between them.
package androidx.lifecycle;

public abstract class Lifecycle {
    public enum State { CREATED, STARTED, RESUMED }

    public enum Event {
        ON_PAUSE(State.STARTED), ON_STOP(State.CREATED);

        private final State target;

        Event(State target) {
            this.target = target;
        }

        public State getTargetState() {
            return target;
        }
    }

    public abstract State getCurrentState();
}
