// Stand-in for Sentry's LazyEvaluator (renamed): evaluates once, on first use.
package io.sentry.util;

public final class d_2 {
    public interface Evaluator {
        Object evaluate();
    }

    private final Evaluator evaluator;
    private Object value;
    private boolean evaluated;

    public d_2(Evaluator evaluator) {
        this.evaluator = evaluator;
    }

    public synchronized Object getValue() {
        if (!evaluated) {
            value = evaluator.evaluate();
            evaluated = true;
        }
        return value;
    }
}
