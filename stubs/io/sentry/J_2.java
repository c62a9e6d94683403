// Stand-in for Sentry's renamed hub: its options (k), envelope capture (n) through the transport the
// options' factory makes, flush and rate limiter.
package io.sentry;

import io.sentry.protocol.t_2;
import io.sentry.transport.ITransport;
import io.sentry.transport.RateLimiter;

public final class J_2 {
    private final SentryOptions options;
    private final ITransport transport;

    public J_2(SentryOptions options) {
        this.options = options;
        transport = options.transportFactory.create(options, RequestDetails.resolve(options));
    }

    public SentryOptions k() {
        return options;
    }

    public boolean isEnabled() {
        return true;
    }

    /** Hands the envelope to the transport; its event id, or the empty id when not sent. */
    public t_2 n(SentryEnvelope envelope, Hint hint) {
        try {
            transport.send(envelope, hint == null ? new Hint() : hint);
        } catch (Exception e) {
            options.logger.d(SentryLevel.ERROR, "Capturing envelope failed.", e);
            return t_2.EMPTY;
        }
        return envelope.a.a == null ? t_2.EMPTY : envelope.a.a;
    }

    public RateLimiter getRateLimiter() {
        return transport.getRateLimiter();
    }

    public void flush(long timeoutMillis) {
        transport.flush(timeoutMillis);
    }
}
