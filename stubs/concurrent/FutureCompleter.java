// Stand-in for CallbackToFutureAdapter.Completer: a sets its future's value, once.
package concurrent;

import com.google.common.util.concurrent.SettableFuture;

public class FutureCompleter {
    public final SettableFuture<Object> future = SettableFuture.create();

    public boolean a(Object value) {
        return future.set(value);
    }
}
