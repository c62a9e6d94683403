// Stand-in for Camera2CameraImpl (renamed): its state, reopen flag and pause.
package app.camera;

public class Camera {
    public volatile CameraState state = CameraState.PENDING_OPEN;
    public boolean reopening;
    public boolean paused;

    public void setReopening(boolean reopening) {
        this.reopening = reopening;
    }

    public void pause() {
        paused = true;
    }
}
