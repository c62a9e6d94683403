// Stand-in for WorkManager's SettableFuture; value is its state: null while pending, a
// CancelledState once cancelled, else what it completed with.
package workfutures;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

public class SettableWorkFuture extends AbstractFuture<Object> {
    public volatile Object value;

    @Override
    public boolean set(Object v) {
        return super.set(v);
    }

    @Override
    public boolean setFuture(ListenableFuture<?> future) {
        return super.setFuture(future);
    }

    @Override
    protected void afterDone() {
        if (isCancelled()) {
            value = new CancelledState(wasInterrupted());
        } else {
            try {
                value = get();
            } catch (Exception e) {
                value = e;
            }
        }
    }
}
