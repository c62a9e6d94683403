// Stand-in for media3-session's MediaLibrarySessionImpl: a session with a browsable library and the
// controllers' subscriptions to its parents.
package androidx.media3.session;

import android.os.RemoteException;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaLibrarySessionImpl extends MediaSessionImpl {
    /** The library: children by parent id. */
    public final Map<String, List<MediaItem>> children = new HashMap<>();
    public final Map<MediaSession.ControllerInfo, Set<String>> subscriptions = new HashMap<>();

    public MediaLibrarySessionImpl(MediaSession session, Player player, MediaSession.Callback callback) {
        super(session, player, callback);
    }

    /** The finished future's LibraryResult; a failed or cancelled future counts as an unknown error. */
    static LibraryResult result(ListenableFuture<?> future) {
        try {
            return (LibraryResult) Futures.getDone(future);
        } catch (Exception e) {
            return new LibraryResult(LibraryResult.RESULT_ERROR_UNKNOWN, null);
        }
    }

    /** Posts the runnable on the session's application thread. */
    public static void S(MediaLibrarySessionImpl impl, Runnable runnable) {
        J(impl, runnable);
    }

    /** Unsubscribes the controller from the parent. */
    public static void P(MediaLibrarySessionImpl impl, MediaSession.ControllerInfo controller, String parentId) {
        Set<String> parents = impl.subscriptions.get(controller);
        if (parents != null) {
            parents.remove(parentId);
        }
    }

    /** A subscription's result: a failed one drops the controller's subscriptions. */
    public static void Q(MediaLibrarySessionImpl impl, ListenableFuture future, MediaSession.ControllerInfo controller) {
        if (result(future).resultCode != LibraryResult.RESULT_SUCCESS) {
            impl.subscriptions.remove(controller);
        }
    }

    /** Sends the finished result to the controller (no sequence number). */
    public static void M(MediaLibrarySessionImpl impl, ListenableFuture future, MediaSession.ControllerInfo controller) {
        send(controller, 0, result(future), true);
    }

    /** Sends the finished library result to the controller for request seq. */
    public static void O(MediaLibrarySessionImpl impl, ListenableFuture future, MediaSession.ControllerInfo controller, int seq) {
        send(controller, seq, result(future), true);
    }

    /** Sends the finished result to the controller as a session result for request seq. */
    public static void N(MediaLibrarySessionImpl impl, ListenableFuture future, MediaSession.ControllerInfo controller, int seq) {
        send(controller, seq, result(future), false);
    }

    private static void send(MediaSession.ControllerInfo controller, int seq, LibraryResult result, boolean library) {
        if (controller.controllerCb == null) {
            return;
        }
        try {
            if (library) {
                controller.controllerCb.onLibraryResult(seq, result);
            } else {
                controller.controllerCb.onSessionResult(seq, new SessionResult(result.resultCode));
            }
        } catch (RemoteException ignored) {
            // The controller is gone.
        }
    }
}
