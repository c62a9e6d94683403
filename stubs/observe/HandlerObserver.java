// Stand-in for an Observer calling a handler with each value (renamed).
package observe;

import androidx.lifecycle.H_2;

public final class HandlerObserver implements H_2 {
    private final ChangeHandler handler;

    public HandlerObserver(ChangeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onChanged(Object value) {
        handler.handle(value);
    }
}
