// Stand-in for Camera2's FocusMeteringControl: its state and the conversion of normalized points
// into metering rectangles inside the crop region.
package camera2;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Rational;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import tasks.TaskCallback;

public class FocusMeteringController {
    private static final float POINT_SIZE = 0.15f;

    public final CameraController cameraControl;
    public final ScheduledExecutorService executor;
    public volatile boolean active;
    public Rational previewAspectRatio;
    public int template = 1;
    public Object resultListener;
    public TaskCallback pendingCompleter;
    public ScheduledFuture<?> autoCancelTask;
    public ScheduledFuture<?> timeoutTask;
    public MeteringRectangle[] afRectangles = new MeteringRectangle[0];
    public MeteringRectangle[] aeRectangles = new MeteringRectangle[0];
    public MeteringRectangle[] awbRectangles = new MeteringRectangle[0];
    public boolean focusRequested;
    public boolean focusCompleted;
    public int focusResult;
    public long focusSequence;

    public FocusMeteringController(CameraController cameraControl, ScheduledExecutorService executor) {
        this.cameraControl = cameraControl;
        this.executor = executor;
    }

    /** At most maxRegions rectangles, one per point inside [0, 1]; points outside are skipped. */
    public List<MeteringRectangle> toMeteringRectangles(List<PointF> points, int maxRegions, Rational aspectRatio, Rect crop, int meteringMode) {
        List<MeteringRectangle> rectangles = new ArrayList<>();
        for (PointF point : points) {
            if (rectangles.size() >= maxRegions) {
                break;
            }
            if (point.x < 0f || point.x > 1f || point.y < 0f || point.y > 1f) {
                continue;
            }
            // Each area is a fixed 15% of the crop region, and aspectRatio and meteringMode go
            // unused here, whereas CameraX takes the size from each metering point and adjusts the
            // point for the preview aspect ratio.
            int halfWidth = (int) (crop.width() * POINT_SIZE / 2);
            int halfHeight = (int) (crop.height() * POINT_SIZE / 2);
            int centerX = crop.left + (int) (point.x * crop.width());
            int centerY = crop.top + (int) (point.y * crop.height());
            Rect area = new Rect(Math.max(crop.left, centerX - halfWidth), Math.max(crop.top, centerY - halfHeight),
                    Math.min(crop.right, centerX + halfWidth), Math.min(crop.bottom, centerY + halfHeight));
            rectangles.add(new MeteringRectangle(area, MeteringRectangle.METERING_WEIGHT_MAX));
        }
        return rectangles;
    }
}
