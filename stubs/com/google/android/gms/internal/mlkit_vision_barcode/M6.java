// Stand-in for the argument and state checks (Preconditions) in this renamed package.
package com.google.android.gms.internal.mlkit_vision_barcode;

public final class M6 {
    public static float c(float value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " must not be negative");
        }
        return value;
    }

    public static <T> T e(String message, T value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static void f(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
