// Stand-in for media3-session's MediaSessionImpl: the session's player, callback, application thread
// and the controller of the current request. (No anonymous classes here: MediaSessionImpl$1 is a class of its own.)
package androidx.media3.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import androidx.media3.common.Player;
import com.google.common.collect.b0;
import java.util.Collections;
import java.util.List;

public class MediaSessionImpl {
    public interface RemoteControllerTask {
        void run(MediaSession.ControllerCb controllerCb, int seq) throws RemoteException;
    }

    public static final class MediaPlayPauseKeyHandler {
        public final MediaSessionImpl impl;

        public MediaPlayPauseKeyHandler(MediaSessionImpl impl) {
            this.impl = impl;
        }

        /** The play/pause key's action for the controller: toggles whether the player plays. */
        public static void a(MediaPlayPauseKeyHandler handler, MediaSession.ControllerInfo controller, KeyEvent keyEvent) {
            B(handler.impl, controller, () -> {
                Player player = handler.impl.playerWrapper.player;
                player.setPlayWhenReady(!player.getPlayWhenReady());
            });
        }
    }

    public final MediaSession session;
    public final PlayerWrapper playerWrapper;
    public final MediaSession.Callback callback;
    public final Handler applicationHandler;
    public MediaSession.ControllerInfo controllerForCurrentRequest;
    public List<?> customLayout = Collections.emptyList();

    public MediaSessionImpl(MediaSession session, Player player, MediaSession.Callback callback) {
        this.session = session;
        this.playerWrapper = new PlayerWrapper(player);
        this.callback = callback;
        Looper looper = Looper.myLooper();
        this.applicationHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** A controller connects: the callback decides the commands it gets. */
    public MediaSession.ConnectionResult connectController(MediaSession.ControllerInfo controller) {
        return callback.onConnect(session, controller);
    }

    public void release() {
        applicationHandler.removeCallbacksAndMessages(null);
    }

    /** Posts the runnable on the session's application thread. */
    public static void J(MediaSessionImpl impl, Runnable runnable) {
        impl.applicationHandler.post(runnable);
    }

    /** Runs the task with controller as the controller of the current request. */
    public static void B(MediaSessionImpl impl, MediaSession.ControllerInfo controller, Runnable task) {
        MediaSession.ControllerInfo previous = impl.controllerForCurrentRequest;
        impl.controllerForCurrentRequest = controller;
        try {
            task.run();
        } finally {
            impl.controllerForCurrentRequest = previous;
        }
    }

    /** A controller's play request: runs for it, then, when asked, the callback hears the interaction finished. */
    public static void i(MediaSessionImpl impl, boolean notifyInteraction, MediaSession.ControllerInfo controller, Runnable task) {
        B(impl, controller, task);
        if (notifyInteraction) {
            impl.callback.onPlayerInteractionFinished(impl.session, controller, new Player.Commands.Builder().add(Player.COMMAND_PLAY_PAUSE).build());
        }
    }

    public static void v(Bundle extras, MediaSession.ControllerCb cb, int seq) throws RemoteException {
        cb.onSessionExtrasChanged(seq, extras);
    }

    public static void C(Bundle args, MediaSession.ControllerCb cb, int seq) throws RemoteException {
        cb.sendCustomCommand(seq, args);
    }

    public static void e(Bundle errorExtras, MediaSession.ControllerCb cb, int seq) throws RemoteException {
        cb.onError(seq, errorExtras);
    }

    public static void u(b0 layout, MediaSession.ControllerCb cb, int seq) throws RemoteException {
        cb.setCustomLayout(seq, layout);
    }

    public static void d(b0 preferences, MediaSession.ControllerCb cb, int seq) throws RemoteException {
        cb.setMediaButtonPreferences(seq, preferences);
    }

    public static void a(b0 items, MediaSession.ControllerCb cb, int seq) throws RemoteException {
        cb.onLibraryResult(seq, items);
    }

    public static void G(b0 items, MediaSession.ControllerCb cb, int seq) throws RemoteException {
        cb.onSessionResult(seq, items);
    }
}
