// Stand-in for DataTransport's TransportContext: the backend an event goes to.
package events;

public final class TransportContext {
    public final String backendName;

    public TransportContext(String backendName) {
        this.backendName = backendName;
    }
}
