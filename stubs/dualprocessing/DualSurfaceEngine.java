// Stand-in for CameraX's DualSurfaceProcessor: two camera inputs drawn into one output.
package dualprocessing;

import android.graphics.SurfaceTexture;
import processing.SurfaceProcessorEngine;

public class DualSurfaceEngine extends SurfaceProcessorEngine {
    public SurfaceTexture primaryTexture;
    public SurfaceTexture secondaryTexture;
}
