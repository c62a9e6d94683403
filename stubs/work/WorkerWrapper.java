// Stand-in for WorkManager's WorkerWrapper: runs one work spec.
package work;

import androidx.work.impl.model.WorkSpec;

public class WorkerWrapper {
    public final WorkSpec workSpec;

    public WorkerWrapper(WorkSpec workSpec) {
        this.workSpec = workSpec;
    }
}
