// Stand-in for Sentry's renamed OutboxSender: sends an outbox envelope file as t_2 does, read through
// the envelope reader.
package io.sentry;

public final class D0_2 extends t_2 {
    public D0_2(J_2 hub, EnvelopeReader reader, JsonSerializer serializer, ILogger logger, long flushTimeoutMillis,
            int maxQueueSize) {
        super(hub, reader::read, logger);
    }
}
