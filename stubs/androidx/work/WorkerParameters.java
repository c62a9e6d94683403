// Stand-in for WorkManager's WorkerParameters: what a worker is created with.
package androidx.work;

import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Lacks the tags and run attempt count WorkManager's WorkerParameters carries.
 */
public final class WorkerParameters {
    public final UUID id;
    public final h inputData;
    public final Executor backgroundExecutor;
    public final WorkerFactory workerFactory;

    public WorkerParameters(UUID id, h inputData, Executor backgroundExecutor, WorkerFactory workerFactory) {
        this.id = id;
        this.inputData = inputData;
        this.backgroundExecutor = backgroundExecutor;
        this.workerFactory = workerFactory;
    }
}
