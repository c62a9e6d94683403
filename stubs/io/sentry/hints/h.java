// Stand-in for Sentry's renamed Resettable hint.
package io.sentry.hints;

public interface h {
    void reset();
}
