// Stand-in for a renamed math helper (mlkit_vision_barcode.I6): b rounds to the nearest whole number.
package com.google.android.gms.internal.mlkit_vision_barcode;

public final class I6 {
    private I6() {
    }

    public static int b(float value) {
        return Math.round(value);
    }
}
