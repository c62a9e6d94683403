// Stand-in for CameraX's DeferrableSurface (renamed): b releases one use.
package androidx.camera.core.impl;

public class W_2 {
    public int useCount;

    public W_2(int useCount) {
        this.useCount = useCount;
    }

    public void b() {
        if (useCount == 0) {
            throw new IllegalStateException("Decrementing use count occurs more times than incrementing");
        }
        useCount--;
    }
}
