// Stand-in for kotlinx.coroutines' Handler-backed dispatcher: the handler its tasks are posted to.
package scheduling;

import android.os.Handler;

public class HandlerDispatcher {
    public final Handler handler;

    public HandlerDispatcher(Handler handler) {
        this.handler = handler;
    }
}
