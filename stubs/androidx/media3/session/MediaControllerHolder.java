// Stand-in for media3-session's MediaControllerHolder: a future completed with the controller once it
// connected, and the controller's application thread.
package androidx.media3.session;

import android.os.Handler;
import android.os.Looper;
import com.google.common.util.concurrent.AbstractFuture;

public class MediaControllerHolder extends AbstractFuture<MediaController> {
    public final Handler handler;
    public MediaController controller;

    public MediaControllerHolder(Looper looper) {
        handler = new Handler(looper);
    }

    public void setController(MediaController controller) {
        this.controller = controller;
    }

    /** Runs the runnable on the controller's application thread. */
    public static void i(MediaControllerHolder holder, Runnable runnable) {
        holder.handler.post(runnable);
    }

    /** The controller connected: the future completes with it. */
    public static void j(MediaControllerHolder holder, MediaController controller) {
        holder.set(controller);
    }
}
