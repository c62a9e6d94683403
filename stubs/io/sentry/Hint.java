// Stand-in for Sentry's Hint: carries the SDK's type-check hint object.
package io.sentry;

public final class Hint {
    public Object typeCheckHint;
}
