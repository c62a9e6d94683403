// Stand-in for Sentry's HintUtils under its shrunk name: a hint around an SDK hint object (a) and
// the object back (b).
package com.google.android.gms.internal.mlkit_vision_barcode;

import io.sentry.Hint;

public final class j7 {
    public static Hint a(Object typeCheckHint) {
        Hint hint = new Hint();
        hint.typeCheckHint = typeCheckHint;
        return hint;
    }

    public static Object b(Hint hint) {
        return hint.typeCheckHint;
    }
}
