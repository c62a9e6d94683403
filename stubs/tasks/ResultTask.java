// Stand-in for Play services' Task with its completion source: d sets the result, e the failure,
// each only once.
package tasks;

public class ResultTask implements TaskHandle {
    private boolean complete;
    private Object result;
    private Exception failure;

    public synchronized boolean d(Object value) {
        if (complete) {
            return false;
        }
        complete = true;
        result = value;
        notifyAll();
        return true;
    }

    public synchronized boolean e(Exception error) {
        if (complete) {
            return false;
        }
        complete = true;
        failure = error;
        notifyAll();
        return true;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized Exception getException() {
        return failure;
    }

    @Override
    public synchronized <X extends Throwable> Object resultOrThrow(Class<X> type) throws X {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (failure != null) {
            if (type.isInstance(failure)) {
                throw type.cast(failure);
            }
            // A failure of another type is wrapped in a plain RuntimeException, while Play
            // services' Task wraps it in RuntimeExecutionException.
            throw new RuntimeException(failure);
        }
        return result;
    }
}
