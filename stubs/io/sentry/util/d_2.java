// Stand-in for Sentry's LazyEvaluator (renamed): holds the evaluator of a value made on first use.
package io.sentry.util;

public final class d_2 {
    public interface Evaluator {
    }

    public d_2(Evaluator evaluator) {
    }
}
