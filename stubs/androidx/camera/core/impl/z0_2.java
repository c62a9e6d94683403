// Stand-in for CameraX's renamed SessionConfig.ErrorListener.
package androidx.camera.core.impl;

public interface z0_2 {
    void a(D0_2 sessionConfig, A0_2 error);
}
