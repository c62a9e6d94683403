// Stand-in for Sentry's renamed thread factory (kind 1: SentryExecutorService's daemon threads).
package io.sentry;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class A_2 implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    public A_2(int kind) {
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "SentryExecutorServiceThreadFactory-" + count.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
