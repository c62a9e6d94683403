// Stand-in for SurfaceRequest's transformation-info delivery.
package imaging;

import events.EngineCallback;

public final class TransformDispatch implements Runnable {
    private final EngineCallback listener;
    private final TransformInfo info;

    public TransformDispatch(EngineCallback listener, TransformInfo info, int kind) {
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void run() {
        listener.onTransformationInfoUpdate(info);
    }
}
