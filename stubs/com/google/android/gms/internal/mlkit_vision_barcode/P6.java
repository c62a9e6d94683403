// Stand-in for Play services' Tasks (renamed: c runs a callable on an executor, e is an already
// successful task).
package com.google.android.gms.internal.mlkit_vision_barcode;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import tasks.ResultTask;

public final class P6 {
    public static ResultTask c(Executor executor, Callable<?> callable) {
        ResultTask task = new ResultTask();
        executor.execute(() -> {
            try {
                task.d(callable.call());
            } catch (Exception e) {
                task.e(e);
            }
        });
        return task;
    }

    public static ResultTask e(Object result) {
        ResultTask task = new ResultTask();
        task.d(result);
        return task;
    }
}
