// Stand-in for Camera2CameraImpl's reopen scheduler (renamed): handle is the camera it reopens.
package app.camera;

public class Opener {
    public final Camera handle;

    public Opener(Camera handle) {
        this.handle = handle;
    }
}
