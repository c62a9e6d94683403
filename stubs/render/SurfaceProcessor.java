// Stand-in for CameraX's DefaultSurfaceProcessor: its GL renderer and released flag.
package render;

public class SurfaceProcessor {
    public final GlRenderer renderer = new GlRenderer();
    public volatile boolean released;
}
