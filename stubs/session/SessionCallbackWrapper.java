// Stand-in for Camera2's session state-callback wrapper: hands events to the wrapped callback.
package session;

import android.hardware.camera2.CameraCaptureSession;

public final class SessionCallbackWrapper {
    public final CameraCaptureSession.StateCallback callback;

    public SessionCallbackWrapper(CameraCaptureSession.StateCallback callback) {
        this.callback = callback;
    }
}
