// Stand-in for Sentry's Integration marker.
package io.sentry;

public interface Integration {}
