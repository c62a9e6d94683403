// Stand-in for Sentry's NoOpLogger (renamed; a is the instance).
package io.sentry;

public final class w0_2 implements ILogger {
    public static final w0_2 a = new w0_2();

    @Override
    public void d(SentryLevel level, String message, Throwable throwable) {
    }

    @Override
    public void j(SentryLevel level, String message, Object... args) {
    }
}
