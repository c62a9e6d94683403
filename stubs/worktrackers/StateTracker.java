// Stand-in for WorkManager's ConstraintTracker: the state it last read.
package worktrackers;

public class StateTracker {
    public volatile Object currentState;

    public StateTracker(Object initialState) {
        currentState = initialState;
    }
}
