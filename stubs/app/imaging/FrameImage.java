// Stand-in for CameraX's ImageProxy over a platform Image.
package app.imaging;

import android.media.Image;
import androidx.camera.core.impl.O0_2;
import app.capturedata.CaptureResultData;
import app.imageinfo.CaptureImageInfo;

public class FrameImage implements AutoCloseable {
    protected final Image image;

    public FrameImage(Image image) {
        this.image = image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /**
     * New info each call; CameraX's AndroidImageProxy builds it once.
     */
    public CaptureImageInfo getInfo() {
        return new CaptureImageInfo(new CaptureResultData(null, O0_2.b, image.getTimestamp()));
    }

    @Override
    public void close() {
        image.close();
    }
}
