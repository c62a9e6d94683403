// Stand-in for media3-session's MediaSessionStub: runs controllers' session tasks against the session
// and sends their results back.
package androidx.media3.session;

import android.os.RemoteException;
import com.google.common.collect.b0;

public class MediaSessionStub {
    public interface SessionTask {
        Object run(MediaSessionImpl impl, MediaSession.ControllerInfo controller, int seq);
    }

    public interface MediaItemsWithStartPositionPlayerTask {
        void run(PlayerWrapper player, MediaSession.MediaItemsWithStartPosition items);
    }

    /** Runs the task for the controller and sends its result back to it. */
    public static void u0(SessionTask task, MediaSessionImpl impl, MediaSession.ControllerInfo controller, int seq) {
        Object result = task.run(impl, controller, seq);
        if (controller.controllerCb != null) {
            try {
                controller.controllerCb.onSessionResult(seq, result);
            } catch (RemoteException ignored) {
                // The controller is gone.
            }
        }
    }

    /** Adds the items at the end of the playlist. */
    @SuppressWarnings("unchecked")
    public static Object R(b0 items, MediaSessionImpl impl, MediaSession.ControllerInfo controller, int seq) {
        impl.playerWrapper.addMediaItems(Integer.MAX_VALUE, items);
        return new SessionResult(SessionResult.RESULT_SUCCESS);
    }

    /** Replaces the playlist with the items. */
    @SuppressWarnings("unchecked")
    public static Object A(b0 items, MediaSessionImpl impl, MediaSession.ControllerInfo controller, int seq) {
        impl.playerWrapper.setMediaItems(new MediaSession.MediaItemsWithStartPosition(items, 0, 0));
        return new SessionResult(SessionResult.RESULT_SUCCESS);
    }

    /** Sets the session's custom layout. */
    public static Object J(b0 layout, MediaSessionImpl impl, MediaSession.ControllerInfo controller, int seq) {
        impl.customLayout = layout;
        return new SessionResult(SessionResult.RESULT_SUCCESS);
    }

    public static void t(MediaSessionImpl impl, MediaItemsWithStartPositionPlayerTask task, MediaSession.MediaItemsWithStartPosition items) {
        task.run(impl.playerWrapper, items);
    }

    public static void Z(int currentIndex, int newIndex, PlayerWrapper player) {
        player.moveMediaItem(currentIndex, newIndex);
    }

    public static void i0(int fromIndex, int toIndex, PlayerWrapper player) {
        player.removeMediaItems(fromIndex, toIndex);
    }
}
