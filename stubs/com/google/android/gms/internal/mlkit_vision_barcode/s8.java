// Stand-in for CameraX's Logger (renamed: c logs an error, i a warning).
package com.google.android.gms.internal.mlkit_vision_barcode;

import android.util.Log;

public final class s8 {
    public static void c(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.w(tag, message);
    }
}
