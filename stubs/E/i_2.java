// Stand-in for a renamed CameraX ImageReaderProxy wrapper: forwards every call to the reader it wraps.
package E;

import android.view.Surface;
import androidx.camera.core.impl.f0_2;
import androidx.camera.core.impl.g0_2;
import app.imaging.FrameImage;
import java.util.concurrent.Executor;

public class i_2 implements g0_2 {
    private final g0_2 reader;

    public i_2(g0_2 reader) {
        this.reader = reader;
    }

    @Override public FrameImage acquireLatestImage() { return reader.acquireLatestImage(); }
    @Override public FrameImage A() { return reader.A(); }
    @Override public void close() { reader.close(); }
    @Override public int getHeight() { return reader.getHeight(); }
    @Override public int getWidth() { return reader.getWidth(); }
    @Override public Surface getSurface() { return reader.getSurface(); }
    @Override public int y() { return reader.y(); }
    @Override public int i() { return reader.i(); }
    @Override public void D(f0_2 listener, Executor executor) { reader.D(listener, executor); }
    @Override public void m() { reader.m(); }
}
