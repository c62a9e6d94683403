// Stand-in for the surface processors' output-close listener: drops the output from the renderer.
package callbacks;

import android.view.Surface;
import functional.EventConsumer;
import imaging.SurfaceOutputEvent;
import processing.OutputSurface;
import processing.SurfaceProcessorEngine;

public final class OutputCloseCallback implements EventConsumer {
    private final SurfaceProcessorEngine engine;
    private final OutputSurface output;

    public OutputCloseCallback(SurfaceProcessorEngine engine, OutputSurface output, int kind) {
        this.engine = engine;
        this.output = output;
    }

    @Override
    public void accept(SurfaceOutputEvent event) {
        Surface removed = engine.outputSurfaces.remove(output);
        if (removed != null) {
            engine.renderer.unregisterOutputSurface(removed);
        }
    }
}
