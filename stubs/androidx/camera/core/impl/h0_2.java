// Stand-in for a CameraX closeable (renamed): a closes it.
package androidx.camera.core.impl;

public class h0_2 {
    public volatile boolean closed;

    public void a() {
        closed = true;
    }
}
