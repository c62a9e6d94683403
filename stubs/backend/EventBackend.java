// Stand-in for DataTransport's TransportBackend: decorates an event before it is stored.
package backend;

import events.TransportEvent;

public interface EventBackend {
    TransportEvent decorate(TransportEvent event);
}
