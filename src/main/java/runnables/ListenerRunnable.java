/*
 * Runs one of two task continuations, chosen by kind. Kind 8 hands the finished task to the
 * adapter's complete listener while holding the adapter's lock. Any other kind reads the adapter's
 * listener as the dependent task and its lock field as the converter, then settles that task from
 * the source task: canceled, failed, or converted into a further task.
 */
package runnables;

import app.tasks2.OnCompleteListener;
import app.tasks2.ResultConverter;
import app.tasks2.Task;
import app.tasks2.TaskDefaults;
import app.tasks2.TaskImpl;
import app.tasks2.TaskListenerAdapter;

/**
 * Task runnables. Kind 8 hands the finished task to an adapter's complete listener; kind 9 runs an
 * adapter's converter on a successful result and has the adapter's task follow the task it returns.
 */
public final class ListenerRunnable implements Runnable {
    private final int kind;
    private final TaskListenerAdapter adapter;
    private final Task task;

    public ListenerRunnable(int kind, TaskListenerAdapter adapter, Task task, boolean unused) {
        this.kind = kind;
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void run() {
        if (kind == 8) {
            // The listener is read and called under the adapter's lock; a null listener means
            // nobody is told.
            synchronized (adapter.lock) {
                OnCompleteListener listener = (OnCompleteListener) adapter.listener;
                if (listener != null) {
                    listener.onComplete(task);
                }
            }
            return;
        }
        TaskImpl target = (TaskImpl) adapter.listener;
        // Cancellation is checked before the exception, so a canceled source cancels the target
        // even if it also reports an exception.
        if (task.isCanceled()) {
            target.cancel();
            return;
        }
        if (task.getException() != null) {
            target.setException(task.getException());
            return;
        }
        TaskImpl next;
        try {
            next = ((ResultConverter) adapter.lock).convert(task.getResult());
        } catch (Exception e) {
            target.setException(e);
            return;
        }
        // A converter returning null is reported to the adapter as a NullPointerException failure,
        // not left pending.
        if (next == null) {
            adapter.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // The adapter is registered for success, failure and cancellation of the returned task,
        // which is how the target follows it.
        next.addOnSuccessListenerOn(TaskDefaults.defaultCallback, adapter);
        next.addOnFailureListenerOn(TaskDefaults.defaultCallback, adapter);
        next.addOnCanceledListener(adapter);
    }
}
