// Stand-in for a renamed lambda class in this package, made with a kind; used as the evaluator of a
// lazily made value that nothing here evaluates.
package io.flutter.embedding.engine;

import io.sentry.util.d_2;

public final class a_2 implements d_2.Evaluator {
    public a_2(int kind) {
    }
}
