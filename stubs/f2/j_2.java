// Stand-in for Play services tasks' TaskCompletionSource (renamed; b sets the result once).
package f2;

public class j_2 {
    private boolean complete;
    private Object result;

    public synchronized void b(Object value) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized Object getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        return result;
    }
}
