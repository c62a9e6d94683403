// Stand-in for CameraX's CameraUnavailableExceptionHelper under its shrunk name: a camera access
// failure becomes the error reported to waiters.
package com.google.android.gms.internal.mlkit_vision_barcode;

public final class Y7 {
    public static Exception a(Exception exception) {
        return new Exception("Camera unavailable: " + exception.getMessage(), exception);
    }
}
