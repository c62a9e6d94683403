package callbacks;

import app.tasks2.OnCanceledListener;
import app.tasks2.TaskCompletionSource;

/**
 * Kind 16: cancels the source's task when its cancel token fires.
 */
public final class SourceCallback implements OnCanceledListener {
    private final int kind;
    private final TaskCompletionSource source;

    public SourceCallback(int kind, TaskCompletionSource source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public void onCanceled() {
        source.task.cancel();
    }
}
