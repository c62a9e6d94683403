// Stand-in for Sentry's renamed Flushable hint.
package io.sentry.hints;

public interface g_2 {
    boolean waitFlush();
}
