// Stand-in for Camera2's renamed CaptureResultListener: true once done with the results.
package s;

import android.hardware.camera2.TotalCaptureResult;

public interface l_2 {
    boolean a(TotalCaptureResult result);
}
