// Stand-in for CameraX's DualSurfaceProcessor: its GL renderer and released flag.
package dualrender;

import render.GlRenderer;

public class DualSurfaceProcessor {
    public final GlRenderer renderer = new GlRenderer();
    public volatile boolean released;
}
