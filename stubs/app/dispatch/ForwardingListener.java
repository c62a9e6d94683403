// Stand-in for CameraX's listener lambda that reports images as available on the wrapping reader.
package app.dispatch;

import androidx.camera.core.impl.f0_2;
import androidx.camera.core.impl.g0_2;

public final class ForwardingListener implements f0_2 {
    private final g0_2 owner;
    private final f0_2 listener;
    private final int kind;

    public ForwardingListener(g0_2 owner, f0_2 listener, int kind) {
        this.owner = owner;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void b(g0_2 imageReader) {
        listener.b(owner);
    }
}
