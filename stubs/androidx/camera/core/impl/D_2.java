// Stand-in for CameraX's CameraInternal (renamed): o is its camera info.
package androidx.camera.core.impl;

public class D_2 {
    private final B_2 info;

    public D_2(B_2 info) {
        this.info = info;
    }

    public B_2 o() {
        return info;
    }
}
