// Stand-in for Camera2's renamed Camera2CameraImpl: debug log (u), the use-case attach state (a) and
// the session update (K), which keeps the ids of the attached, active use cases.
package s;

import android.util.Log;
import androidx.camera.core.impl.Q0;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class y_2 {
    public static final class AttachState {
        public final Map<String, Q0> c = new LinkedHashMap<>();
    }

    public final AttachState a = new AttachState();
    public List<String> sessionUseCases = new ArrayList<>();

    public void u(String message, Throwable throwable) {
        Log.d("Camera2CameraImpl", message, throwable);
    }

    public void K() {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Q0> entry : a.c.entrySet()) {
            if (entry.getValue().e && entry.getValue().f) ids.add(entry.getKey());
        }
        sessionUseCases = ids;
    }
}
