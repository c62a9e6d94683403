// Stand-in for CameraX's UseCase (renamed).
package androidx.camera.core.impl;

public abstract class r0_2 {
}
