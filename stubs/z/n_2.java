// Stand-in for CameraX's renamed CameraExecutor: runs tasks on its executor service (c), guarded by a.
package z;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class n_2 implements Executor {
    public final Object a = new Object();
    public final ExecutorService c;

    public n_2(ExecutorService service) {
        c = service;
    }

    @Override
    public void execute(Runnable command) {
        c.execute(command);
    }
}
