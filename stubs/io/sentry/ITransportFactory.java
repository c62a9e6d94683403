// Stand-in for Sentry's ITransportFactory.
package io.sentry;

import io.sentry.transport.ITransport;

public interface ITransportFactory {
    ITransport create(SentryOptions options, RequestDetails requestDetails);
}
