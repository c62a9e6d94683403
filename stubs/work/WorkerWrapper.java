// Stand-in for WorkManager's WorkerWrapper: runs one work spec.
package work;

import androidx.work.impl.model.WorkSpec;

public class WorkerWrapper {
    public final WorkSpec workSpec;
    public final workfutures.SettableWorkFuture resultFuture = new workfutures.SettableWorkFuture();
    public volatile int stopReason = -256;

    public WorkerWrapper(WorkSpec workSpec) {
        this.workSpec = workSpec;
    }

    /** Stops the work: records why and cancels its result. */
    public void interrupt(int reason) {
        stopReason = reason;
        resultFuture.cancel(true);
    }
}
