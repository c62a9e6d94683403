// Stand-in for CameraX's Threads (renamed; a checks the call is on the main thread).
package com.google.android.gms.internal.mlkit_vision_barcode;

import android.os.Looper;

public final class B0_2 {
    public static void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
