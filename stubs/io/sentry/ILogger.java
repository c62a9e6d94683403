// Stand-in for Sentry's ILogger (renamed log methods d and j).
package io.sentry;

public interface ILogger {
    void d(SentryLevel level, String message, Throwable throwable);

    void j(SentryLevel level, String message, Object... args);
}
