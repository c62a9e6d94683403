// Stand-in for Sentry's AnrIntegration: start lock (S), closed flag (c) and the watchdog start (b),
// which installs one watchdog per process.
package io.sentry.android.core;

import io.sentry.Integration;
import io.sentry.SentryLevel;

public final class AnrIntegration implements Integration {
    private static SentryAndroidOptions watchDogOptions;
    public final Object S = new Object();
    public boolean c;

    public void b(SentryAndroidOptions options) {
        synchronized (AnrIntegration.class) {
            if (watchDogOptions != null) return;
            watchDogOptions = options;
        }
        options.logger.j(SentryLevel.DEBUG, "AnrIntegration installed.");
    }
}
