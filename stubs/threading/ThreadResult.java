// Stand-in for a task completed once by a result or an error (renamed).
package threading;

import java.util.concurrent.CountDownLatch;

public class ThreadResult {
    private final CountDownLatch done = new CountDownLatch(1);
    public volatile Object result;
    public volatile Exception error;

    public void setResult(Object value) {
        if (done.getCount() == 0) throw new IllegalStateException("Task is already complete");
        result = value;
        done.countDown();
    }

    public void setError(Exception e) {
        if (done.getCount() == 0) throw new IllegalStateException("Task is already complete");
        error = e;
        done.countDown();
    }

    public boolean isComplete() {
        return done.getCount() == 0;
    }
}
