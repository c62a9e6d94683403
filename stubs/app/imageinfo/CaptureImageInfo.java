// Stand-in for CameraX's CameraCaptureResultImageInfo: the info read from a capture result.
package app.imageinfo;

import androidx.camera.core.impl.O0_2;
import app.capturedata.CaptureResultData;

public final class CaptureImageInfo {
    public final CaptureResultData result;

    public CaptureImageInfo(CaptureResultData result) {
        this.result = result;
    }

    public long getTimestamp() {
        return result.timestamp;
    }

    public O0_2 getTagBundle() {
        return result.tagBundle;
    }
}
