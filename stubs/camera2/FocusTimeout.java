// Stand-in for FocusMeteringControl's scheduled tasks: kind 0 ends a focus that timed out unfocused,
// kind 1 auto-cancels the metering; a task from an earlier request (older sequence) does nothing.
package camera2;

import android.hardware.camera2.params.MeteringRectangle;
import errors.CameraOperationException;
import tasks.TaskCallback;

public final class FocusTimeout implements Runnable {
    private final FocusMeteringController control;
    private final long sequence;
    private final int kind;

    public FocusTimeout(FocusMeteringController control, long sequence, int kind) {
        this.control = control;
        this.sequence = sequence;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (control.focusSequence != sequence) {
            return;
        }
        TaskCallback pending = control.pendingCompleter;
        control.pendingCompleter = null;
        if (kind == 0) {
            if (pending != null) {
                pending.complete(Boolean.FALSE);
            }
        } else {
            control.afRectangles = new MeteringRectangle[0];
            control.aeRectangles = new MeteringRectangle[0];
            control.awbRectangles = new MeteringRectangle[0];
            if (pending != null) {
                pending.fail(new CameraOperationException("Cancelled by cancelFocusAndMetering()", 0));
            }
        }
    }
}
