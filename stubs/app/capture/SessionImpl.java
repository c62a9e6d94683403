// Stand-in for camera2's SynchronizedCaptureSession: the surfaces it holds, its state callback and
// the registry of sessions being closed.
package app.capture;

import androidx.camera.core.impl.W_2;
import java.util.List;

public class SessionImpl {
    public interface StateCallback {
        void onClosed();
    }

    public final Object lock = new Object();
    public List<W_2> heldSurfaces;
    public final StateCallback stateCallback;
    public final SessionRegistry registry;

    public SessionImpl(SessionRegistry registry, StateCallback stateCallback, List<W_2> heldSurfaces) {
        this.registry = registry;
        this.stateCallback = stateCallback;
        this.heldSurfaces = heldSurfaces;
    }
}
