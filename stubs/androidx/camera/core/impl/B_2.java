// Stand-in for CameraX's renamed CameraInfoInternal: c the camera id, g its camera-state LiveData.
package androidx.camera.core.impl;

import androidx.lifecycle.G_2;

public class B_2 {
    private final String cameraId;
    private final G_2 cameraState = new G_2();

    public B_2(String cameraId) {
        this.cameraId = cameraId;
    }

    public String c() {
        return cameraId;
    }

    public G_2 g() {
        return cameraState;
    }
}
