package app.tasks2;

import java.util.ArrayDeque;

/**
 * Callbacks waiting for a task. A flush hands the task to each queued callback once, in order,
 * outside the lock; callbacks queued during a flush are handed on by that flush.
 */
public final class ListenerQueue {
    private final Object lock = new Object();
    private final ArrayDeque<TaskCallback> queue = new ArrayDeque<>();
    private boolean flushing;

    public void add(TaskCallback callback) {
        synchronized (lock) {
            queue.add(callback);
        }
    }

    public void flush(Task task) {
        synchronized (lock) {
            if (flushing) {
                return;
            }
            flushing = true;
        }
        while (true) {
            TaskCallback callback;
            synchronized (lock) {
                callback = queue.poll();
                if (callback == null) {
                    flushing = false;
                    return;
                }
            }
            callback.onComplete(task);
        }
    }
}
