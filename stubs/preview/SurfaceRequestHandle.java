// Stand-in for CameraX's SurfaceRequest: the resolution wanted and the surface provided for it;
// when the camera is done with it (finish) the result goes to the provider's listener.
package preview;

import android.util.Size;
import android.view.Surface;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class SurfaceRequestHandle {
    public static final int RESULT_SURFACE_USED_SUCCESSFULLY = 0;
    private final Size resolution;
    public Surface surface;
    private Executor executor;
    private Consumer<Integer> listener;

    public SurfaceRequestHandle(Size resolution) {
        this.resolution = resolution;
    }

    public Size getResolution() {
        return resolution;
    }

    public void provide(Surface surface, Executor executor, Consumer<Integer> listener) {
        if (this.surface != null) {
            throw new IllegalStateException("Surface already provided");
        }
        this.surface = surface;
        this.executor = executor;
        this.listener = listener;
    }

    public void finish() {
        if (surface != null) {
            executor.execute(() -> listener.accept(RESULT_SURFACE_USED_SUCCESSFULLY));
        }
    }
}
