package executors;

import java.util.concurrent.Executor;

/**
 * Kind 2: runs each task on the calling thread.
 */
public final class InlineExecutor implements Executor {
    private final int kind;

    public InlineExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }
}
