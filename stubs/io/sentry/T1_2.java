// Stand-in for Sentry's renamed SpanId: 16 lowercase hex digits.
package io.sentry;

import java.util.UUID;

public final class T1_2 {
    private final String id;

    public T1_2() {
        id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    @Override
    public String toString() {
        return id;
    }
}
