// Stand-in for Sentry's renamed Enqueable hint.
package io.sentry.hints;

public interface e_2 {
    void markEnqueued();
}
