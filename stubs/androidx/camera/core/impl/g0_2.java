// Stand-in for CameraX's ImageReaderProxy (renamed): A is acquireNextImage, y the image format,
// i the most images, D sets and m clears the image-available listener.
package androidx.camera.core.impl;

import android.view.Surface;
import app.imaging.FrameImage;
import java.util.concurrent.Executor;

public interface g0_2 {
    FrameImage acquireLatestImage();

    FrameImage A();

    void close();

    int getHeight();

    int getWidth();

    Surface getSurface();

    int y();

    int i();

    void D(f0_2 listener, Executor executor);

    void m();
}
