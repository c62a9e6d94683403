// Stand-in for DefaultSurfaceProcessor's input-surface release: frees the texture and surface once
// the camera is done with them.
package processing;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import imaging.SurfaceRequestInfo;
import java.util.function.Consumer;

public final class InputSurfaceRelease implements Consumer<Object> {
    private final SurfaceProcessorEngine engine;
    private final SurfaceRequestInfo request;
    private final SurfaceTexture texture;
    private final Surface surface;

    public InputSurfaceRelease(SurfaceProcessorEngine engine, SurfaceRequestInfo request, SurfaceTexture texture, Surface surface) {
        this.engine = engine;
        this.request = request;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public void accept(Object result) {
        synchronized (request.lock) {
            request.transformListener = null;
        }
        texture.setOnFrameAvailableListener(null);
        texture.release();
        surface.release();
        engine.inputSurfaceCount--;
    }
}
