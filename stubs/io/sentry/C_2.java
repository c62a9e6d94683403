// Stand-in for a renamed Sentry class that holds its options (a).
package io.sentry;

public class C_2 {
    public final SentryOptions a;

    public C_2(SentryOptions options) {
        a = options;
    }
}
