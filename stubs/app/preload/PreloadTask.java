// Stand-in for a task that preloads a queue (renamed): outcome is the finished load.
package app.preload;

import app.tasks2.Task;
import java.util.concurrent.Executor;

public class PreloadTask {
    public final PersistentQueue queue;
    public final Executor executor;
    public Task outcome;

    public PreloadTask(PersistentQueue queue, Executor executor) {
        this.queue = queue;
        this.executor = executor;
    }
}
