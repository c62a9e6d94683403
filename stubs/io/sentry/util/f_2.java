// Stand-in for Sentry's renamed Platform: whether this runs on Android (a).
package io.sentry.util;

public final class f_2 {
    public static final boolean a = "The Android Project".equals(System.getProperty("java.vendor"));
}
