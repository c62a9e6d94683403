// Stand-in for DataTransport's DefaultScheduler: registered backends by name and its store guard.
package transport;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger("TransportRuntime.DefaultScheduler");
    public final Map<String, Object> backendRegistry = new HashMap<>();
    public final Object guard;

    public EventScheduler(Object guard) {
        this.guard = guard;
    }
}
