// Stand-in for a shrunk helper that reports a caught throwable: logs it as a warning.
package com.google.android.gms.internal.mlkit_vision_barcode;

import android.util.Log;

public final class T0_2 {
    public static void a(Throwable throwable) {
        Log.w("T0_2", throwable);
    }
}
