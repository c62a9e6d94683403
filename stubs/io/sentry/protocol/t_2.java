// Stand-in for Sentry's renamed SentryId: 32 lowercase hex digits.
package io.sentry.protocol;

import java.util.Locale;
import java.util.UUID;

public final class t_2 {
    public static final t_2 EMPTY = new t_2(new UUID(0, 0).toString());
    private final String id;

    public t_2() {
        this(UUID.randomUUID().toString());
    }

    /**
     * Takes any length; Sentry's SentryId rejects all but 32 or 36 characters.
     */
    public t_2(String id) {
        this.id = id.replace("-", "").toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof t_2 && ((t_2) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
