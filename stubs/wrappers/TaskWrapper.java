// Stand-in for a holder of the task a call completes (renamed).
package wrappers;

public final class TaskWrapper {
    public final Object task;

    public TaskWrapper(Object task) {
        this.task = task;
    }
}
