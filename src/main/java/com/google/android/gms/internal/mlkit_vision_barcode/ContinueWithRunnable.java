package com.google.android.gms.internal.mlkit_vision_barcode;

import app.tasks2.OnFailureListener;
import app.tasks2.Task;
import app.tasks2.TaskCallbackForwarder;
import app.tasks2.TaskListenerAdapter;

/**
 * Task runnables. Kind 7 runs a forwarder's continuation and completes its task with the value or
 * the exception; kind 8 hands a failed task's exception to an adapter's failure listener.
 */
public final class ContinueWithRunnable implements Runnable {
    private final int kind;
    private final Object owner;
    private final Task task;

    public ContinueWithRunnable(int kind, Object owner, Task task, boolean unused) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        if (kind == 7) {
            TaskCallbackForwarder forwarder = (TaskCallbackForwarder) owner;
            Object value;
            try {
                value = forwarder.continuation.then(task);
            } catch (Exception e) {
                forwarder.task.setException(e);
                return;
            }
            forwarder.task.setResult(value);
            return;
        }
        TaskListenerAdapter adapter = (TaskListenerAdapter) owner;
        synchronized (adapter.lock) {
            OnFailureListener listener = (OnFailureListener) adapter.listener;
            if (listener != null) {
                listener.onFailure(task.getException());
            }
        }
    }
}
