// Stand-in for Sentry replay's merged drawing lambda: paints each masked node's visible rect in its
// colour on the recorder's canvas.
package io.sentry.android.replay;

import android.graphics.Canvas;
import android.graphics.Paint;
import io.sentry.android.replay.viewhierarchy.e_2;
import kotlin.jvm.functions.Function1;

public final class z_2 implements Function1<e_2, Boolean> {
    private final C_2 recorder;
    private final Canvas canvas;
    private final Paint paint = new Paint();

    public z_2(C_2 recorder, Canvas canvas) {
        this.recorder = recorder;
        this.canvas = canvas;
    }

    @Override
    public Boolean invoke(e_2 node) {
        if (node.shouldMask && node.visibleRect != null && !node.visibleRect.isEmpty()) {
            paint.setColor(node.color);
            canvas.drawRect(node.visibleRect, paint);
        }
        return true;
    }
}
