// Stand-in for CameraX's SurfaceOutputImpl: hands out its surface and keeps who to tell of events.
package processing;

import android.view.Surface;
import functional.EventConsumer;
import java.util.concurrent.Executor;

public class OutputSurface extends SurfaceOutputEntry {
    public final Surface surface;
    public Executor executor;
    public EventConsumer listener;

    public OutputSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface(Executor executor, EventConsumer listener) {
        this.executor = executor;
        this.listener = listener;
        return surface;
    }
}
