// Stand-in for Sentry's ITransportGate: whether sending may happen now.
package io.sentry.transport;

public interface ITransportGate extends h {}
