// Stand-in for WorkManager's WorkConstraintsTracker: checks a work's constraints against the
// trackers.
package androidx.work.impl.constraints;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

public class WorkConstraintsTracker {
    private final WorkManagerImpl.Trackers trackers;

    public WorkConstraintsTracker(WorkManagerImpl.Trackers trackers) {
        this.trackers = trackers;
    }

    public boolean areAllConstraintsMet(WorkSpec spec) {
        return !spec.requiresNetwork || trackers.networkConnected;
    }
}
