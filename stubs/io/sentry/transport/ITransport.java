// Stand-in for Sentry's ITransport.
package io.sentry.transport;

import io.sentry.Hint;
import io.sentry.SentryEnvelope;
import java.io.Closeable;
import java.io.IOException;

public interface ITransport extends Closeable {
    void send(SentryEnvelope envelope, Hint hint) throws IOException;

    void flush(long timeoutMillis);

    RateLimiter getRateLimiter();

    boolean isHealthy();

    void close(boolean isRestarting) throws IOException;
}
