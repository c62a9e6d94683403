// Stand-in for DualSurfaceProcessor's input-surface release.
package dualprocessing;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import java.util.function.Consumer;

public final class DualInputSurfaceRelease implements Consumer<Object> {
    private final DualSurfaceEngine engine;
    private final SurfaceTexture texture;
    private final Surface surface;

    public DualInputSurfaceRelease(DualSurfaceEngine engine, SurfaceTexture texture, Surface surface) {
        this.engine = engine;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public void accept(Object result) {
        texture.setOnFrameAvailableListener(null);
        texture.release();
        surface.release();
        // CameraX then checks whether the renderer can be released; this stub only lowers the
        // count.
        engine.inputSurfaceCount--;
    }
}
