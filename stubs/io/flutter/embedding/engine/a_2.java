// Stand-in for a renamed lambda class in this package, made with a kind; used as the evaluator of
// a lazily made value. No caller here evaluates kind 15, so what it makes is not known.
package io.flutter.embedding.engine;

import io.sentry.util.d_2;

public final class a_2 implements d_2.Evaluator {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object evaluate() {
        throw new UnsupportedOperationException("no value known for kind " + kind);
    }
}
