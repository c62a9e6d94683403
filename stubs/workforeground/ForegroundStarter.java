// Stand-in for WorkManager's WorkForegroundRunnable: its future and the worker it asks.
package workforeground;

import androidx.work.ListenableWorker;
import workfutures.SettableWorkFuture;

public class ForegroundStarter {
    public final SettableWorkFuture future = new SettableWorkFuture();
    public final ListenableWorker worker;

    public ForegroundStarter(ListenableWorker worker) {
        this.worker = worker;
    }
}
