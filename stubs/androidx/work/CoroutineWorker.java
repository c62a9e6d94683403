// Stand-in for WorkManager's CoroutineWorker: its job is cancelled when its future is.
package androidx.work;

import android.content.Context;
import app.tasks.SwitchTask;
import com.google.common.util.concurrent.SettableFuture;
import java.util.concurrent.CancellationException;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;

/**
 * Unlike WorkManager's CoroutineWorker, startWork stays abstract and no doWork coroutine completes
 * future.
 */
public abstract class CoroutineWorker extends ListenableWorker {
    public final SettableFuture<Result> future = SettableFuture.create();
    public final CompletableJob job = JobKt.Job(null);

    public CoroutineWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        future.addListener(new SwitchTask(23, this), Runnable::run);
    }

    public static void a(CoroutineWorker worker) {
        if (worker.future.isCancelled()) {
            worker.job.cancel((CancellationException) null);
        }
    }
}
