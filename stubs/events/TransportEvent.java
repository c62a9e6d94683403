// Stand-in for DataTransport's EventInternal: a payload with metadata.
package events;

import java.util.Map;

public final class TransportEvent {
    public final byte[] payload;
    public final Map<String, String> metadata;

    public TransportEvent(byte[] payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = metadata;
    }
}
