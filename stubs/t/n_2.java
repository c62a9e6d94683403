// Stand-in for Camera2's renamed CameraManagerCompat: the camera ids (c).
package t;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

public class n_2 {
    private final CameraManager manager;

    public n_2(CameraManager manager) {
        this.manager = manager;
    }

    public String[] c() throws a_2 {
        try {
            return manager.getCameraIdList();
        } catch (CameraAccessException e) {
            throw new a_2(e);
        }
    }
}
