// Stand-in for Firebase's DefaultHeartBeatController: what it is built from.
package heartbeat;

import android.content.Context;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * Only keeps its constructor arguments, whereas Firebase's DefaultHeartBeatController also records
 * heartbeats and builds the heartbeat header from them.
 */
public class HeartbeatController {
    public final Context context;
    public final String persistenceKey;
    public final Set<Object> consumers;
    public final Supplier<Object> userAgent;
    public final Executor executor;

    public HeartbeatController(Context context, String persistenceKey, Set<Object> consumers, Supplier<Object> userAgent, Executor executor) {
        this.context = context;
        this.persistenceKey = persistenceKey;
        this.consumers = consumers;
        this.userAgent = userAgent;
        this.executor = executor;
    }
}
