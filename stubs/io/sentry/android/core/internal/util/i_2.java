// Stand-in for a shrinker-merged Sentry listener; kind 1 is ScreenshotRecorder's pixel-copy result:
// a failed copy is logged and marks the capture unsuccessful, a good one goes to the callback.
package io.sentry.android.core.internal.util;

import android.view.PixelCopy;
import io.sentry.SentryLevel;
import io.sentry.android.replay.C_2;

public final class i_2 implements PixelCopy.OnPixelCopyFinishedListener {
    private final Object a;
    private final Object b;
    private final int kind;

    public i_2(Object a, Object b, int kind) {
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        if (kind != 1) {
            return;
        }
        C_2 recorder = (C_2) a;
        if (copyResult != PixelCopy.SUCCESS) {
            recorder.c.logger.j(SentryLevel.INFO, "Failed to capture replay recording: %d", copyResult);
            recorder.d0.set(false);
            return;
        }
        if (recorder.U != null) {
            recorder.U.B(recorder.Y);
        }
        recorder.d0.set(true);
    }
}
