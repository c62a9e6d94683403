// Stand-in for CameraX's renamed capture-callback adapter: b receives one outcome (e) or a list (g).
package androidx.camera.core.impl;

import camera.CaptureOutcome;
import java.util.List;

public final class a_2 {
    public final Receiver b;

    public a_2(Receiver receiver) {
        this.b = receiver;
    }

    public interface Receiver {
        void e(CaptureOutcome outcome);

        void g(List<?> outcomes);
    }
}
