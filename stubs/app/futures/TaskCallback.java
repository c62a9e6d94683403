// Stand-in for CallbackToFutureAdapter.Completer: completes or fails its future once.
package app.futures;

import com.google.common.util.concurrent.SettableFuture;

public class TaskCallback {
    public final SettableFuture<Object> future = SettableFuture.create();

    public boolean complete(Object value) {
        return future.set(value);
    }

    public boolean fail(Throwable error) {
        return future.setException(error);
    }
}
