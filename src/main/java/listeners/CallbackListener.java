package listeners;

import app.tasks2.OnCanceledListener;
import app.tasks2.OnSuccessListener;

/**
 * Kind 14: a cancel token's task succeeding means cancellation was requested; tells the listener.
 */
public final class CallbackListener implements OnSuccessListener {
    private final int kind;
    private final OnCanceledListener listener;

    public CallbackListener(int kind, OnCanceledListener listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object result) {
        listener.onCanceled();
    }
}
