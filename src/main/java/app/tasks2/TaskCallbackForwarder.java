/*
 * Links an upstream task to a downstream TaskImpl. As a success, failure or cancel listener it
 * copies that outcome straight onto the held task. As a completion callback it posts a
 * continuation runnable to its executor, and that runnable gets both this forwarder and the
 * finished task.
 */
package app.tasks2;

import com.google.android.gms.internal.mlkit_vision_barcode.ContinueWithRunnable;
import com.google.common.util.concurrent.ContinueWithTaskRunnable;

import java.util.concurrent.Executor;

public final class TaskCallbackForwarder implements TaskCallback, OnSuccessListener, OnFailureListener, OnCanceledListener {
    public final int kind;
    public final Executor executor;
    public final Continuation continuation;
    public final TaskImpl task;

    public TaskCallbackForwarder(Executor executor, Continuation continuation, TaskImpl taskImpl, int kind) {
        this.kind = kind;
        this.executor = executor;
        this.continuation = continuation;
        this.task = taskImpl;
    }

    @Override
    public void onFailure(Exception exception) {
        this.task.setException(exception);
    }

    @Override
    public void onSuccess(Object obj) {
        this.task.setResult(obj);
    }

    @Override
    public void onCanceled() {
        this.task.cancel();
    }

    @Override
    public final void onComplete(Task task) {
        // Kind 0 picks ContinueWithRunnable and any other value picks ContinueWithTaskRunnable.
        // Either way exactly one runnable is posted, and nothing runs on the calling thread.
        switch (this.kind) {
            case 0:
                this.executor.execute(new ContinueWithRunnable(7, this, task, false));
                return;
            default:
                this.executor.execute(new ContinueWithTaskRunnable(7, this, task, false));
                return;
        }
    }
}
