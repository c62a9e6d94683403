// Stand-in for Firebase App Check's DefaultTokenRefresher: one pending refresh on its executor;
// delaySeconds is the back-off after a failure, -1 while none is set.
package tokencheck;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import support.KindRunnable;

public class RefreshScheduler {
    public final ScheduledExecutorService executor;
    public final Runnable refreshAction;
    public volatile long delaySeconds = -1L;
    public volatile ScheduledFuture<?> future;

    public RefreshScheduler(ScheduledExecutorService executor, Runnable refreshAction) {
        this.executor = executor;
        this.refreshAction = refreshAction;
    }

    public void scheduleIn(long delayMillis) {
        cancel();
        delaySeconds = -1L;
        future = executor.schedule(new KindRunnable(5, this), Math.max(0L, delayMillis), TimeUnit.MILLISECONDS);
    }

    public void refresh() {
        refreshAction.run();
    }

    public void cancel() {
        ScheduledFuture<?> pending = future;
        if (pending != null && !pending.isDone()) {
            pending.cancel(false);
        }
    }
}
