// Stand-in for Camera2CameraControlImpl: characteristics, zoom, result listeners, session ids and
// the capture requests submitted to the camera.
package camera2;

import android.hardware.camera2.CameraCharacteristics;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CameraController {
    public final CameraCharacteristics characteristics;
    public final Zoom zoom = new Zoom();
    public final ResultCallbacks resultCallbacks = new ResultCallbacks();
    public final List<Object> submittedRequests = new ArrayList<>();
    private long sessionId;

    public CameraController(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public static final class Zoom {
        public Object impl;
    }

    public static final class ResultCallbacks {
        public final Set<Object> listeners = new HashSet<>();
    }

    public long nextSessionId() {
        return ++sessionId;
    }

    public void addResultListener(Object listener) {
        resultCallbacks.listeners.add(listener);
    }

    public void submitRequests(List<?> requests) {
        submittedRequests.addAll(requests);
    }

    /** The requested AF mode when the camera offers it, else CONTROL_AF_MODE_OFF. */
    public int resolveAfMode(int mode) {
        return offers(characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES), mode) ? mode : 0;
    }

    /** The requested AE mode when offered, else CONTROL_AE_MODE_ON when offered, else OFF. */
    public static int resolveAeMode(CameraCharacteristics characteristics, int mode) {
        int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        if (offers(modes, mode)) {
            return mode;
        }
        return offers(modes, 1) ? 1 : 0;
    }

    private static boolean offers(int[] modes, int mode) {
        if (modes != null) {
            for (int m : modes) {
                if (m == mode) {
                    return true;
                }
            }
        }
        return false;
    }
}
