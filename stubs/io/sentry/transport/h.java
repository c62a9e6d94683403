// Stand-in for Sentry's ITransportGate under its renamed name.
package io.sentry.transport;

public interface h {
    boolean isConnected();
}
