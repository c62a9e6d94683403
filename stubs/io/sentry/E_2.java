// Stand-in for Sentry's renamed IConnectionStatusProvider.ConnectionStatus.
package io.sentry;

public enum E_2 { CONNECTED, DISCONNECTED }
