// Stand-in for Sentry's renamed ISentryExecutorService.
package io.sentry;

import java.util.concurrent.Future;

public interface S_2 {
    Future<?> submit(Runnable runnable);

    Future<?> x(Runnable runnable, long delayMillis);

    void k(long timeoutMillis);

    boolean isClosed();
}
