// Stand-in for WorkManager's WorkerFactory: builds a worker from its class name.
package androidx.work;

import android.content.Context;

public class WorkerFactory {
    /** Null when the class is missing or cannot be built. */
    public ListenableWorker createWorkerWithDefaultFallback(Context context, String className, WorkerParameters params) {
        try {
            return Class.forName(className).asSubclass(ListenableWorker.class)
                    .getDeclaredConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, params);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Logger.get().error("WM-WorkerFactory", "Could not instantiate " + className);
            return null;
        }
    }
}
