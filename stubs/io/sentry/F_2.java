// Stand-in for Sentry's renamed IConnectionStatusProvider.IConnectionStatusObserver.
package io.sentry;

public interface F_2 {
    void onConnectionStatusChanged(E_2 status);
}
