// Stand-in for CameraX's ConfigProvider (renamed): j gives the config.
package androidx.camera.core.impl;

public interface v0_2 {
    T_2 j();
}
