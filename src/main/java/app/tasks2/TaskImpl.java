/*
 * Holds one outcome, a result, an exception or cancellation, and hands it to queued callbacks.
 * Each completion method sets complete and its value under lock, then flushes listenerQueue
 * outside it; each add method queues its callback and flushes at once if the task is already
 * complete. Continuations return a new TaskImpl that a forwarder or adapter completes later. The
 * getters read state under the same lock, after checkFinished.
 */
package app.tasks2;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import util.Checks;

/**
 * A task finished once, by a result, an exception or cancellation. Listeners added before or after
 * get the outcome once, on their executor.
 */
public final class TaskImpl extends Task {
    /**
     * Guards complete, result and exception; canceled is volatile, so isCanceled reads it without
     * the lock.
     */
    public final Object lock = new Object();
    public final ListenerQueue listenerQueue = new ListenerQueue();
    public boolean complete;
    public volatile boolean canceled;
    public Object result;
    public Exception exception;

    @Override
    public TaskImpl addOnCompleteListener(OnCompleteListener onCompleteListener) {
        return addOnCompleteListenerOn(TaskDefaults.defaultExecutor, onCompleteListener);
    }

    @Override
    public TaskImpl addOnCompleteListenerOn(Executor executor, OnCompleteListener onCompleteListener) {
        return add(new TaskListenerAdapter(executor, onCompleteListener));
    }

    @Override
    public TaskImpl addOnFailureListenerOn(Executor executor, OnFailureListener onFailureListener) {
        return add(new TaskListenerAdapter(executor, onFailureListener));
    }

    @Override
    public TaskImpl addOnSuccessListenerOn(Executor executor, OnSuccessListener onSuccessListener) {
        return add(new TaskListenerAdapter(executor, onSuccessListener));
    }

    /** The listener runs on the completing thread. */
    public TaskImpl addOnCanceledListener(OnCanceledListener onCanceledListener) {
        return add(new TaskListenerAdapter(TaskDefaults.defaultCallback, onCanceledListener));
    }

    /** The returned task gets what the continuation returns, or what it throws. */
    public TaskImpl continueWith(Executor executor, Continuation continuation) {
        // In the shown code continueWith and continueWithTask differ only in the mode, 0 or 1,
        // given to the forwarder.
        TaskImpl next = new TaskImpl();
        add(new TaskCallbackForwarder(executor, continuation, next, 0));
        return next;
    }

    /** The continuation returns a task; the returned task takes that task's outcome. */
    public TaskImpl continueWithTask(Executor executor, Continuation continuation) {
        TaskImpl next = new TaskImpl();
        add(new TaskCallbackForwarder(executor, continuation, next, 1));
        return next;
    }

    /** On success the converter's task gives the outcome; a failure or cancellation passes on. */
    public TaskImpl onSuccessTask(Executor executor, ResultConverter converter) {
        TaskImpl next = new TaskImpl();
        add(new TaskListenerAdapter(executor, converter, next));
        return next;
    }

    /**
     * Queuing before the check matters: if a completion slipped in between a check and a later
     * queue, its flush would find the queue empty and the callback would wait forever. In this
     * order either that completion's flush or the one below hands the callback on.
     */
    private TaskImpl add(TaskCallback callback) {
        listenerQueue.add(callback);
        synchronized (lock) {
            if (!complete) {
                return this;
            }
        }
        // Flushed outside lock, so callbacks do not run while holding it.
        listenerQueue.flush(this);
        return this;
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public Object getResult() {
        synchronized (lock) {
            // Throws TaskStateException before completion and CancellationException for a canceled
            // task, so result is returned only once the task has finished without cancellation.
            checkFinished();
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    /** Like getResult, but a failure of the given exception type is thrown as it is. */
    @Override
    public Object getResultOfType(Class cls) {
        synchronized (lock) {
            checkFinished();
            // isInstance is false for null, so a success falls through to result. Example: with
            // IOException.class a stored IOException is thrown as it is, while a stored
            // IllegalStateException is still wrapped.
            if (cls.isInstance(exception)) {
                throw TaskImpl.<RuntimeException>rethrow(exception);
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Exception> T rethrow(Exception exception) throws T {
        throw (T) exception;
    }

    private void checkFinished() {
        if (!complete) {
            throw new TaskStateException("Task is not yet complete");
        }
        if (canceled) {
            throw new CancellationException("Task is already canceled.");
        }
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            // A canceled task has neither exception nor result, so canceled is tested on its own.
            return complete && !canceled && exception == null;
        }
    }

    public void setResult(Object obj) {
        if (!trySetResult(obj)) {
            throw new TaskStateException("Task is already complete", exception);
        }
    }

    public boolean trySetResult(Object obj) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = obj;
        }
        listenerQueue.flush(this);
        return true;
    }

    public void setException(Exception e) {
        // isSuccessful tests exception == null, so a null here would make a failed task look
        // successful.
        Checks.checkNotNull("Exception must not be null", e);
        synchronized (lock) {
            if (complete) {
                throw new TaskStateException("Task is already complete", exception);
            }
            complete = true;
            exception = e;
        }
        listenerQueue.flush(this);
    }

    /** Returns false if the task already finished. */
    public boolean cancel() {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            canceled = true;
        }
        listenerQueue.flush(this);
        return true;
    }
}
