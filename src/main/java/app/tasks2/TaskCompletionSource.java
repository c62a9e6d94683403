/*
 * The producer handle for one TaskImpl. The code that does the work sets the outcome here, and
 * consumers read the public task field. trySetException records the exception under the task's
 * lock only if no outcome exists yet, and then it flushes the queued listeners. The token
 * constructor registers a success listener on the token's task, using the shared default executor.
 */
package app.tasks2;

import callbacks.SourceCallback;
import cancellation.CancelToken;
import executors.DefaultExecutor;
import listeners.CallbackListener;
import util.Checks;

public final class TaskCompletionSource
{
    public final TaskImpl task = new TaskImpl();

    public final void setException(Exception exception) {
        this.task.setException(exception);
    }

    public final void setResult(Object obj) {
        this.task.setResult(obj);
    }

    public final boolean trySetException(Exception exception) {
        TaskImpl taskImpl = this.task;
        taskImpl.getClass();

        // The argument is checked before the lock is taken, so no task state changes ahead of the
        // check.
        Checks.checkNotNull("Exception must not be null", exception);
        synchronized (taskImpl.lock) {
            if (taskImpl.complete) {
                // A later attempt returns false and leaves the first outcome in place.
                return false;
            }

            taskImpl.complete = true;
            taskImpl.exception = exception;
        }
        // The flush runs after the synchronized block, so listener dispatch never happens while
        // the task's lock is held.
        taskImpl.listenerQueue.flush(taskImpl);

        return true;
    }

    public final void trySetResult(Object obj) {
        this.task.trySetResult(obj);
    }

    public TaskCompletionSource() {
    }

    public TaskCompletionSource(CancelToken token) {
        SourceCallback listener = new SourceCallback(16, this);
        // getClass dereferences token, so a null token fails here before any listener is
        // registered.
        token.getClass();
        CallbackListener taskCallback = new CallbackListener(14, listener);
        DefaultExecutor executor = TaskDefaults.defaultExecutor;
        // token.task is cast to TaskImpl, so the token must hold a TaskImpl.
        TaskImpl taskImpl = (TaskImpl) token.task;
        taskImpl.addOnSuccessListenerOn(executor, taskCallback);
    }
}
