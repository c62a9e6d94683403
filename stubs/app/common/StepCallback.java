// Stand-in for the preload steps (renamed lambdas): kind 2 takes the loaded elements into the
// queue and passes the task on; kind 3 gives the finished task to the preload task.
package app.common;

import app.preload.PersistentQueue;
import app.preload.PreloadTask;
import app.tasks2.Continuation;
import app.tasks2.OnCompleteListener;
import app.tasks2.Task;

public final class StepCallback implements Continuation, OnCompleteListener {
    private final int kind;
    private final Object target;

    public StepCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object then(Task task) {
        ((PersistentQueue) target).elements = task.getResult();
        return task;
    }

    @Override
    public void onComplete(Task task) {
        ((PreloadTask) target).outcome = task;
    }
}
