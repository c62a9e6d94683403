package cancellation;

import app.tasks2.Task;
import app.tasks2.TaskImpl;

/**
 * Requests cancellation: its task succeeds when cancel() is first called.
 */
public final class CancelToken {
    public final Task task = new TaskImpl();

    public void cancel() {
        ((TaskImpl) task).trySetResult(null);
    }
}
