/*
 * Wraps a listener and its executor so that a task can notify the listener when the task
 * completes. onComplete filters by kind and by outcome before it dispatches. Kinds 0 to 3 come
 * from the constructors for cancel, complete, failure and success listeners. Kind 4 pairs a
 * ResultConverter with a downstream TaskImpl, which the onSuccess, onFailure and onCanceled
 * callbacks complete. Cancel listeners run inline on the calling thread, while every other kind
 * posts a runnable to the executor carrying this adapter and the task.
 */
package app.tasks2;

import com.google.android.gms.internal.mlkit_vision_barcode.ContinueWithRunnable;
import com.google.common.util.concurrent.ContinueWithTaskRunnable;

import executors.InlineExecutor;
import runnables.ListenerRunnable;

import java.util.concurrent.Executor;

public final class TaskListenerAdapter implements TaskCallback, OnSuccessListener, OnFailureListener, OnCanceledListener {
    /**
     * Fixed by whichever constructor ran; onComplete switches on it.
     */
    public final int kind;
    /**
     * For kinds 0 to 3 this is a private monitor guarding listener. Kind 4 stores the
     * ResultConverter here instead.
     */
    public final Object lock;
    public final Executor executor;
    /**
     * Holds the wrapped listener for kinds 0 to 3, and the downstream TaskImpl for kind 4.
     */
    public final Object listener;

    /**
     * This is the only constructor that takes an InlineExecutor, which is what lets kind 0 call
     * its listener directly.
     */
    public TaskListenerAdapter(InlineExecutor executor, OnCanceledListener onCanceledListener) {
        this.kind = 0;
        this.lock = new Object();
        this.executor = executor;
        this.listener = onCanceledListener;
    }

    public TaskListenerAdapter(Executor executor, OnCompleteListener onCompleteListener) {
        this.kind = 1;
        this.lock = new Object();
        this.executor = executor;
        this.listener = onCompleteListener;
    }

    public TaskListenerAdapter(Executor executor, OnFailureListener onFailureListener) {
        this.kind = 2;
        this.lock = new Object();
        this.executor = executor;
        this.listener = onFailureListener;
    }

    public TaskListenerAdapter(Executor executor, OnSuccessListener onSuccessListener) {
        this.kind = 3;
        this.lock = new Object();
        this.executor = executor;
        this.listener = onSuccessListener;
    }

    public TaskListenerAdapter(Executor executor, ResultConverter resultConverter, TaskImpl taskImpl) {
        this.kind = 4;
        this.executor = executor;
        // No fresh monitor is made here. The lock field holds the converter, and listener holds
        // the task that the callbacks below complete.
        this.lock = resultConverter;
        this.listener = taskImpl;
    }

    /**
     * Assumes kind 4, where listener is a TaskImpl; the failure is copied onto it.
     */
    @Override
    public void onFailure(Exception e) {
        ((TaskImpl) this.listener).setException(e);
    }

    /**
     * Assumes kind 4; the result is copied onto the downstream TaskImpl.
     */
    @Override
    public void onSuccess(Object result) {
        ((TaskImpl) this.listener).setResult(result);
    }

    private void dispatchSuccess(Task task) {
        // This acts only on successful tasks, and it serves kind 3.
        if (task.isSuccessful()) {
            // A null listener ends dispatch here. The lock is released before execute, so the post
            // happens outside it.
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new ContinueWithTaskRunnable(8, this, task, false));
        }
    }

    /**
     * Assumes kind 4; cancellation is passed on to the downstream TaskImpl.
     */
    @Override
    public void onCanceled() {
        ((TaskImpl) this.listener).cancel();
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 0:
                // Kind 0 reacts only to a canceled task, and it reads the canceled field directly.
                if (!((TaskImpl) task).canceled) {
                    return;
                }
                synchronized (this.lock) {
                    if (this.listener == null) {
                        return;
                    }
                }
                ((InlineExecutor) this.executor).getClass();
                // listener is read again under the lock, so it is called with the lock held and a
                // null listener is skipped.
                synchronized (this.lock) {
                    OnCanceledListener onCanceledListener = (OnCanceledListener) this.listener;
                    if (onCanceledListener != null) {
                        onCanceledListener.onCanceled();
                    }
                }
                return;
            case 1:
                // Kind 1 ignores the outcome: it takes and releases the lock, then posts for
                // success, failure or cancellation alike.
                synchronized (this.lock) {
                }
                this.executor.execute(new ListenerRunnable(8, this, task, false));
                return;
            case 2:
                // Kind 2 fires only for failures. A successful task returns early, and so does a
                // canceled one, even though a canceled task is not successful.
                if (task.isSuccessful() || ((TaskImpl) task).canceled) {
                    return;
                }
                synchronized (this.lock) {
                    if (this.listener == null) {
                        return;
                    }
                }
                this.executor.execute(new ContinueWithRunnable(8, this, task, false));
                return;
            case 3:
                dispatchSuccess(task);
                return;
            default:
                // Kind 4, and any value outside 0 to 3, posts a ListenerRunnable with a different
                // first argument than kind 1 uses.
                this.executor.execute(new ListenerRunnable(9, this, task, false));
                return;
        }
    }
}
