/*
 * Posts every runnable to a main-looper Handler, so the task runs later on the main thread, even
 * when execute is called from it.
 */
package executors;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

/**
 * Kind 3: runs each task on the main thread.
 */
public final class DefaultExecutor implements Executor {
    private final int kind;
    /**
     * The Handler is bound to the main looper, so instances can be built on any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DefaultExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
