// Stand-in for Camera2's Camera2ImplConfig: option keys for capture-request fields and a config
// bundle handed to a capture request.
package options;

import android.hardware.camera2.CaptureRequest;

public final class CameraOptions {
    public final int kind;
    public final Object config;

    public CameraOptions(int kind, Object config) {
        this.kind = kind;
        this.config = config;
    }

    public static String keyOf(CaptureRequest.Key<?> key) {
        return "camera2.captureRequest.option." + key.getName();
    }
}
