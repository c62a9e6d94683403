// Stand-in for CameraX's CameraCaptureResult with a fixed tag bundle and timestamp.
package app.capturedata;

import androidx.camera.core.impl.O0_2;

public final class CaptureResultData {
    public final Object captureResult;
    public final O0_2 tagBundle;
    public final long timestamp;

    public CaptureResultData(Object captureResult, O0_2 tagBundle, long timestamp) {
        this.captureResult = captureResult;
        this.tagBundle = tagBundle;
        this.timestamp = timestamp;
    }
}
