// Stand-in for SurfaceOutput.Event: a request to close the given output.
package imaging;

import processing.OutputSurface;

public final class SurfaceOutputEvent {
    public final OutputSurface surfaceOutput;

    public SurfaceOutputEvent(OutputSurface surfaceOutput) {
        this.surfaceOutput = surfaceOutput;
    }
}
