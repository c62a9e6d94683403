// Stand-in for CameraX's FocusMeteringAction: normalized AF, AE and AWB points and the auto-cancel time.
package camera;

import android.graphics.PointF;
import java.util.List;

public final class MeteringRequest {
    public final List<PointF> afPoints;
    public final List<PointF> aePoints;
    public final List<PointF> awbPoints;
    public final long autoCancelMillis;

    public MeteringRequest(List<PointF> afPoints, List<PointF> aePoints, List<PointF> awbPoints, long autoCancelMillis) {
        this.afPoints = afPoints;
        this.aePoints = aePoints;
        this.awbPoints = awbPoints;
        this.autoCancelMillis = autoCancelMillis;
    }
}
