// Stand-in for Sentry's renamed AndroidLogger: logs to android.util.Log under the tag "Sentry".
package io.sentry.android.core;

import android.util.Log;
import io.sentry.ILogger;
import io.sentry.SentryLevel;

public class P_2 implements ILogger {
    @Override
    public void d(SentryLevel level, String message, Throwable throwable) {
        // INFO and WARNING print as DEBUG, unlike Sentry's INFO and WARN.
        Log.println(level == SentryLevel.ERROR ? Log.ERROR : Log.DEBUG, "Sentry",
                throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
    }

    @Override
    public void j(SentryLevel level, String message, Object... args) {
        d(level, String.format(message, args), null);
    }
}
