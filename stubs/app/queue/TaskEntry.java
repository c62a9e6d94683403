// Stand-in for a queued entry (renamed): task is what it runs.
package app.queue;

public class TaskEntry {
    public final Runnable task;

    public TaskEntry(Runnable task) {
        this.task = task;
    }
}
