// Stand-in for Sentry's renamed EnvelopeSender: sends a cached envelope file through the hub, waits
// for the flush and deletes the file unless the hint asks for a retry.
package io.sentry;

import io.sentry.hints.Retryable;
import io.sentry.hints.g_2;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class t_2 implements I_2 {
    interface Reader {
        c1_2 read(InputStream stream) throws IOException;
    }

    private final J_2 hub;
    private final ILogger logger;
    private final Reader reader;

    /**
     * Flush timeout and queue size are ignored; Sentry's sender uses them.
     */
    public t_2(J_2 hub, JsonSerializer serializer, ILogger logger, long flushTimeoutMillis, int maxQueueSize) {
        this(hub, serializer::d, logger);
    }

    t_2(J_2 hub, Reader reader, ILogger logger) {
        this.hub = hub;
        this.reader = reader;
        this.logger = logger;
    }

    @Override
    public void a(String path, Hint hint) {
        File file = new File(path);
        Object sdkHint = hint.typeCheckHint;
        try (InputStream stream = new BufferedInputStream(new FileInputStream(file))) {
            c1_2 envelope = reader.read(stream);
            if (envelope == null) {
                logger.j(SentryLevel.ERROR, "Envelope %s is empty.", path);
            } else {
                hub.n(envelope, hint);
                if (sdkHint instanceof g_2 && !((g_2) sdkHint).waitFlush()) {
                    logger.j(SentryLevel.DEBUG, "Timed out waiting for envelope submission: %s", path);
                }
            }
        } catch (IOException e) {
            logger.d(SentryLevel.ERROR, "Envelope " + path + " could not be sent.", e);
        } finally {
            // Deletes even when the hint is not Retryable; Sentry's sender then keeps the file.
            if (!(sdkHint instanceof Retryable && ((Retryable) sdkHint).isRetry()) && file.delete()) {
                logger.j(SentryLevel.DEBUG, "Deleted file %s.", path);
            }
        }
    }
}
