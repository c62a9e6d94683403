// Stand-in for CameraX's ImageReaderProxy.OnImageAvailableListener (renamed).
package androidx.camera.core.impl;

public interface f0_2 {
    void b(g0_2 imageReader);
}
