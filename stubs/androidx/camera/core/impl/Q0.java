// Stand-in for CameraX's renamed UseCaseAttachInfo: attached (e) and active (f).
package androidx.camera.core.impl;

public final class Q0 {
    public boolean e;
    public boolean f;
}
