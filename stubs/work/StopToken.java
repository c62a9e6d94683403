// Stand-in for WorkManager's StartStopToken: the work it started.
package work;

import support.WorkId;

public final class StopToken {
    public final WorkId id;

    public StopToken(WorkId id) {
        this.id = id;
    }
}
