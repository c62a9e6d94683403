// Stand-in for CallbackToFutureAdapter.Completer: completes its future with a value (a) or an
// error (b).
package V;

import com.google.common.util.concurrent.SettableFuture;

public final class i_2 {
    public final SettableFuture<Object> future = SettableFuture.create();

    public boolean a(Object value) {
        return future.set(value);
    }

    public boolean b(Throwable error) {
        return future.setException(error);
    }
}
