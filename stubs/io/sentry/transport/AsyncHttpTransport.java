// Stand-in for Sentry's AsyncHttpTransport: queues envelopes on one thread and sends each through the
// connection while the gate is connected and the rate limiter allows, reporting to the hint.
package io.sentry.transport;

import io.sentry.Hint;
import io.sentry.SentryEnvelope;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.h;
import io.sentry.hints.Retryable;
import io.sentry.hints.SubmissionResult;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AsyncHttpTransport implements ITransport {
    private final SentryOptions options;
    private final RateLimiter rateLimiter;
    private final ITransportGate gate;
    private final HttpConnection connection;
    private final ThreadPoolExecutor executor;

    public AsyncHttpTransport(SentryOptions options, RateLimiter rateLimiter, ITransportGate gate,
            HttpConnection connection) {
        this.options = options;
        this.rateLimiter = rateLimiter;
        this.gate = gate;
        this.connection = connection;
        executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(Math.max(1, options.maxQueueSize)), runnable -> {
                    Thread thread = new Thread(runnable, "SentryAsyncConnection");
                    thread.setDaemon(true);
                    return thread;
                });
    }

    @Override
    public void send(SentryEnvelope envelope, Hint hint) {
        // Checks only the All category; Sentry's transport filters rate-limited items out of each
        // envelope and sends the rest.
        if (rateLimiter.e(h.All)) {
            finish(hint, false, false);
            return;
        }
        // Nothing is written to the envelope cache first; Sentry's transport stores envelopes not
        // already cached on disk before sending them.
        try {
            executor.execute(() -> {
                boolean sent = false;
                boolean retry = true;
                try {
                    if (gate.isConnected()) {
                        retry = false;
                        sent = connection.send(envelope, hint);
                    }
                } catch (Exception e) {
                    retry = true;
                    options.logger.d(SentryLevel.ERROR, "Envelope could not be sent.", e);
                } finally {
                    finish(hint, sent, retry);
                }
            });
        } catch (RejectedExecutionException e) {
            finish(hint, false, true);
        }
    }

    private static void finish(Hint hint, boolean sent, boolean retry) {
        Object sdkHint = hint.typeCheckHint;
        if (retry && sdkHint instanceof Retryable) ((Retryable) sdkHint).setRetry(true);
        if (sdkHint instanceof SubmissionResult) ((SubmissionResult) sdkHint).setResult(sent);
    }

    @Override
    public void flush(long timeoutMillis) {
        try {
            executor.submit(() -> {}).get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            options.logger.d(SentryLevel.DEBUG, "Flush did not finish.", e);
        }
    }

    @Override
    public RateLimiter getRateLimiter() {
        return rateLimiter;
    }

    @Override
    public boolean isHealthy() {
        return !rateLimiter.e(h.All);
    }

    @Override
    public void close() {
        close(false);
    }

    @Override
    public void close(boolean isRestarting) {
        executor.shutdown();
        try {
            if (isRestarting || !executor.awaitTermination(options.flushTimeoutMillis, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
