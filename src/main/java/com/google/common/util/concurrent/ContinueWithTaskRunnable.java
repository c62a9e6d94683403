/*
 * Kind 7 chains a continuation that returns a task. A thrown exception fails the forwarder's task
 * directly, and a null return is reported through forwarder.onFailure. Otherwise the forwarder
 * listens for success, failure and cancellation on the returned task, so that task's outcome
 * becomes its own. Any other kind passes the task's result to the adapter's success listener, if
 * one is still set.
 */
package com.google.common.util.concurrent;

import app.tasks2.OnSuccessListener;
import app.tasks2.Task;
import app.tasks2.TaskCallbackForwarder;
import app.tasks2.TaskDefaults;
import app.tasks2.TaskImpl;
import app.tasks2.TaskListenerAdapter;

/**
 * Task runnables. Kind 7 runs a forwarder's continuation, which returns a task, and has the
 * forwarder follow that task; kind 8 hands a successful task's result to an adapter's success
 * listener.
 */
public final class ContinueWithTaskRunnable implements Runnable {
    private final int kind;
    private final Object owner;
    private final Task task;

    /**
     * The fourth argument is accepted but not stored.
     */
    public ContinueWithTaskRunnable(int kind, Object owner, Task task, boolean unused) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        if (kind == 7) {
            TaskCallbackForwarder forwarder = (TaskCallbackForwarder) owner;
            Object next;
            try {
                next = forwarder.continuation.then(task);
            } catch (Exception e) {
                forwarder.task.setException(e);
                return;
            }
            if (next == null) {
                forwarder.onFailure(new NullPointerException("Continuation returned null"));
                return;
            }
            // The continuation must return a TaskImpl, or this cast throws ClassCastException.
            TaskImpl nextTask = (TaskImpl) next;
            nextTask.addOnSuccessListenerOn(TaskDefaults.defaultCallback, forwarder);
            nextTask.addOnFailureListenerOn(TaskDefaults.defaultCallback, forwarder);
            nextTask.addOnCanceledListener(forwarder);
            return;
        }
        TaskListenerAdapter adapter = (TaskListenerAdapter) owner;
        // The listener is read and called under adapter.lock, so it cannot be cleared under that
        // lock between the null check and the call.
        synchronized (adapter.lock) {
            OnSuccessListener listener = (OnSuccessListener) adapter.listener;
            if (listener != null) {
                listener.onSuccess(task.getResult());
            }
        }
    }
}
