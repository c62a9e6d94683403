// Stand-in for Sentry's RateLimiter: a 429 answer's Retry-After holds back every category.
package io.sentry.transport;

import io.sentry.SentryOptions;
import io.sentry.h;

public final class RateLimiter {
    private volatile long limitedUntil;

    public RateLimiter(SentryOptions options) {}

    /** Whether the category is rate limited now. */
    public boolean e(h category) {
        return System.currentTimeMillis() < limitedUntil;
    }

    void update(int code, String retryAfter) {
        if (code != 429) return;
        long seconds = 60;
        try {
            if (retryAfter != null) seconds = Long.parseLong(retryAfter.trim());
        } catch (NumberFormatException ignored) {
        }
        limitedUntil = System.currentTimeMillis() + seconds * 1000;
    }
}
