// Stand-in for the future-adapter completer: finishing it completes its future once.
package tasks;

import com.google.common.util.concurrent.SettableFuture;

public class Completer {
    public final SettableFuture<Object> future = SettableFuture.create();

    public boolean finish(Object value) {
        return future.set(value);
    }
}
