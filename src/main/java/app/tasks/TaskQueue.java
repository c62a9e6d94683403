package app.tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Tasks by state. Pending entries run inline while no task is active; waiting tasks become active
 * when dispatched.
 */
public class TaskQueue {
    public final ArrayList<Object> pending = new ArrayList<>();
    public final HashSet<Object> waiting = new HashSet<>();
    /** The active tasks; null while the queue is idle. */
    public Set<Object> active;
    public final HashMap<Object, Object> byKey = new HashMap<>();

    /** Tells the task of its new state by running its callback. */
    public void dispatch(Task task) {
        task.callback.run();
    }
}
