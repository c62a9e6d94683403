// Stand-in for CameraX's Config (renamed).
package androidx.camera.core.impl;

public interface T_2 {
}
