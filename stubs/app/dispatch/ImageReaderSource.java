// Stand-in for CameraX's AndroidImageReaderProxy: an ImageReaderProxy over a platform ImageReader.
package app.dispatch;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import androidx.camera.core.impl.f0_2;
import androidx.camera.core.impl.g0_2;
import app.imaging.FrameImage;
import java.util.concurrent.Executor;

public class ImageReaderSource implements g0_2 {
    private final ImageReader reader;

    public ImageReaderSource(ImageReader reader) {
        this.reader = reader;
    }

    private static FrameImage wrap(Image image) {
        return image == null ? null : new FrameImage(image);
    }

    /**
     * Unlike CameraX, this is not synchronized and passes on any runtime error from the reader
     * instead of returning null.
     */
    @Override
    public FrameImage acquireLatestImage() {
        return wrap(reader.acquireLatestImage());
    }

    @Override
    public FrameImage A() {
        return wrap(reader.acquireNextImage());
    }

    @Override
    public void close() {
        reader.close();
    }

    @Override
    public int getHeight() {
        return reader.getHeight();
    }

    @Override
    public int getWidth() {
        return reader.getWidth();
    }

    @Override
    public Surface getSurface() {
        return reader.getSurface();
    }

    @Override
    public int y() {
        return reader.getImageFormat();
    }

    @Override
    public int i() {
        return reader.getMaxImages();
    }

    @Override
    public void D(f0_2 listener, Executor executor) {
        reader.setOnImageAvailableListener(r -> executor.execute(() -> listener.b(this)), new Handler(Looper.getMainLooper()));
    }

    @Override
    public void m() {
        reader.setOnImageAvailableListener(null, null);
    }
}
