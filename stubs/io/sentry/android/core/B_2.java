// Stand-in for Sentry's BuildInfoProvider (renamed).
package io.sentry.android.core;

import io.sentry.ILogger;

public final class B_2 {
    public final ILogger logger;

    public B_2(ILogger logger) {
        this.logger = logger;
    }
}
