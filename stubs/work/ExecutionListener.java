// Stand-in for WorkManager's ExecutionListener: told when a work has run and whether to reschedule.
package work;

import support.WorkId;

public interface ExecutionListener {
    void onExecuted(WorkId id, boolean needsReschedule);
}
