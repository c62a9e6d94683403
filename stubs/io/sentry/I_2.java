// Stand-in for Sentry's renamed IEnvelopeSender.
package io.sentry;

public interface I_2 {
    void a(String path, Hint hint);
}
