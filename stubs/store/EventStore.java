// Stand-in for DataTransport's SQLiteEventStore as its SynchronizationGuard: critical sections run
// one at a time; persisted events are kept per transport context.
package store;

import events.TransportContext;
import events.TransportEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventStore {
    public final Map<TransportContext, List<TransportEvent>> events = new LinkedHashMap<>();

    public interface CriticalSection {
        Object execute();
    }

    public synchronized Object runCriticalSection(CriticalSection section) {
        return section.execute();
    }

    public synchronized void persist(TransportContext context, TransportEvent event) {
        List<TransportEvent> list = events.get(context);
        if (list == null) {
            list = new ArrayList<>();
            events.put(context, list);
        }
        list.add(event);
    }
}
