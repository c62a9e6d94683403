// Stand-in for WorkManager's Processor: the running wrappers by work spec id and its listeners.
package work;

import java.util.ArrayList;
import java.util.HashMap;

public class WorkProcessor {
    public static final String TAG = "WM-Processor";
    public final Object lock = new Object();
    public final ArrayList<Object> listeners = new ArrayList<>();
    public final HashMap<String, WorkerWrapper> wrappers = new HashMap<>();

    public WorkerWrapper getWrapper(String workSpecId) {
        return wrappers.get(workSpecId);
    }

    public WorkerWrapper removeWrapper(String workSpecId) {
        return wrappers.remove(workSpecId);
    }

    /** Interrupts the work the token started, if it still runs. */
    public void stopWork(StopToken token, int reason) {
        WorkerWrapper wrapper;
        synchronized (lock) {
            wrapper = removeWrapper(token.id.workSpecId);
        }
        if (wrapper != null) {
            wrapper.interrupt(reason);
        }
    }
}
