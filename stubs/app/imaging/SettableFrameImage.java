// Stand-in for CameraX's SettableImageProxy: an image shown with its own size and info.
package app.imaging;

import android.util.Size;
import app.imageinfo.CaptureImageInfo;

public class SettableFrameImage extends FrameImage {
    public final FrameImage wrapped;
    private final Size size;
    private final CaptureImageInfo info;

    public SettableFrameImage(FrameImage wrapped, Size size, CaptureImageInfo info) {
        super(null);
        this.wrapped = wrapped;
        this.size = size;
        this.info = info;
    }

    @Override
    public int getWidth() {
        return size.getWidth();
    }

    @Override
    public int getHeight() {
        return size.getHeight();
    }

    @Override
    public CaptureImageInfo getInfo() {
        return info;
    }

    /**
     * Closes only the wrapped image; CameraX also notifies image-close listeners.
     */
    @Override
    public void close() {
        wrapped.close();
    }
}
