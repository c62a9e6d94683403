// Stand-in for the Flutter embedding's FlutterSurfaceView: the SurfaceView Flutter draws into.
package io.flutter.embedding.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The holder stores callbacks but never calls them, and ignores setFixedSize, setFormat and
 * setType, whereas a SurfaceView's holder applies those settings and reports when its surface is
 * created, changed and destroyed.
 */
public class FlutterSurfaceView extends SurfaceView {
    public FlutterSurfaceView(Context context) {
        super(context);
    }

    // No compositor here: the holder serves a real Surface (on a SurfaceTexture) and keeps its callbacks.
    private final Surface surface = new Surface(new SurfaceTexture(0));
    private final Set<SurfaceHolder.Callback> callbacks = new LinkedHashSet<>();
    private final SurfaceHolder holder = new SurfaceHolder() {
        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { FlutterSurfaceView.this.setKeepScreenOn(screenOn); }
        @Override public Canvas lockCanvas() { return surface.lockCanvas(null); }
        @Override public Canvas lockCanvas(Rect dirty) { return surface.lockCanvas(dirty); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { surface.unlockCanvasAndPost(canvas); }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, getWidth(), getHeight()); }
        @Override public Surface getSurface() { return surface; }
    };

    @Override
    public SurfaceHolder getHolder() {
        return holder;
    }
}
