// Stand-in for DefaultSurfaceProcessor's transformation-info listener: the renderer takes each
// update.
package events;

import imaging.SurfaceRequestInfo;
import imaging.TransformInfo;
import processing.SurfaceProcessorEngine;

public final class EngineCallback {
    private final SurfaceProcessorEngine engine;

    public EngineCallback(SurfaceProcessorEngine engine, SurfaceRequestInfo request, int kind) {
        this.engine = engine;
    }

    public void onTransformationInfoUpdate(TransformInfo info) {
        engine.renderer.inputTransform = info;
    }
}
