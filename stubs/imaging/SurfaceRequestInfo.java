// Stand-in for CameraX's SurfaceRequest: the size wanted, the transformation-info listener, and the
// surface once provided.
package imaging;

import android.util.Size;
import android.view.Surface;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * provideSurface only stores the surface and callback and ignores the executor, whereas CameraX
 * completes the request and reports a Result to that callback on that executor.
 */
public class SurfaceRequestInfo {
    public final Object lock = new Object();
    public final Size resolution;
    public final boolean primary;
    public Object transformListener;
    public Executor transformExecutor;
    public TransformInfo transformInfo;
    public Surface surface;
    public Consumer<Object> release;

    public SurfaceRequestInfo(Size resolution, boolean primary) {
        this.resolution = resolution;
        this.primary = primary;
    }

    public void provideSurface(Surface surface, Executor executor, Consumer<Object> release) {
        this.surface = surface;
        this.release = release;
    }
}
