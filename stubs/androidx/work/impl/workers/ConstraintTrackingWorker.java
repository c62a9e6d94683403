// Stand-in for WorkManager's ConstraintTrackingWorker: runs the worker named in its input once its
// constraints are met.
package androidx.work.impl.workers;

import android.content.Context;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.constraints.OnConstraintsStateChangedListener;
import androidx.work.impl.model.WorkSpec;
import app.tasks.SwitchTask;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

/**
 * Has no stop handling, so delegate is never stopped with this worker, unlike WorkManager's, which
 * stops it.
 */
public class ConstraintTrackingWorker extends ListenableWorker implements OnConstraintsStateChangedListener {
    public final Object lock = new Object();
    public volatile boolean areConstraintsUnmet;
    public final SettableFuture<Result> future = SettableFuture.create();
    public ListenableWorker delegate;

    public ConstraintTrackingWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public ListenableFuture<Result> startWork() {
        getBackgroundExecutor().execute(new SwitchTask(24, this));
        return future;
    }

    @Override
    public void onConstraintsStateChanged(WorkSpec spec, boolean met) {
        if (!met) {
            synchronized (lock) {
                areConstraintsUnmet = true;
            }
        }
    }
}
