// Stand-in for CameraX's Preview.SurfaceProvider.
package preview;

public interface SurfaceSupplier {
    void onSurfaceRequested(SurfaceRequestHandle request);
}
