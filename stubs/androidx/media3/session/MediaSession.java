// Stand-in for media3's MediaSession: a session over a player whose callback decides what connecting
// controllers may do.
package androidx.media3.session;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.legacy.MediaSessionManager;
import java.util.List;

public class MediaSession {
    public final MediaSessionImpl impl;

    MediaSession(Player player, Callback callback) {
        impl = new MediaSessionImpl(this, player, callback);
    }

    public void release() {
        impl.release();
    }

    public static final class Builder {
        private final Player player;
        private Callback callback = new Callback() {
        };

        public Builder(Context context, Player player) {
            // The context is ignored here, while media3's builder keeps it and checks that the
            // player can advertise a session.
            this.player = player;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public MediaSession build() {
            return new MediaSession(player, callback);
        }
    }

    public interface Callback {
        default ConnectionResult onConnect(MediaSession session, ControllerInfo controller) {
            return new ConnectionResult.AcceptedResultBuilder(session).build();
        }

        default int onPlayerCommandRequest(MediaSession session, ControllerInfo controller, int playerCommand) {
            return SessionResult.RESULT_SUCCESS;
        }

        default void onPlayerInteractionFinished(MediaSession session, ControllerInfo controller, Player.Commands playerCommands) {
        }
    }

    public static final class ControllerInfo {
        public final MediaSessionManager.RemoteUserInfo remoteUserInfo;
        public final boolean isTrusted;
        /** How the session calls the controller back; null for a legacy controller. */
        public final ControllerCb controllerCb;
        public final Bundle connectionHints;

        public ControllerInfo(MediaSessionManager.RemoteUserInfo remoteUserInfo, boolean isTrusted, ControllerCb controllerCb, Bundle connectionHints) {
            this.remoteUserInfo = remoteUserInfo;
            this.isTrusted = isTrusted;
            this.controllerCb = controllerCb;
            this.connectionHints = connectionHints;
        }

        public String getPackageName() {
            return remoteUserInfo.packageName;
        }
    }

    /** The calls a session makes on a connected controller. */
    public interface ControllerCb {
        void onSessionResult(int seq, Object result) throws RemoteException;

        void onLibraryResult(int seq, Object result) throws RemoteException;

        void onSessionExtrasChanged(int seq, Bundle extras) throws RemoteException;

        void sendCustomCommand(int seq, Bundle args) throws RemoteException;

        void onError(int seq, Bundle errorExtras) throws RemoteException;

        void setCustomLayout(int seq, List<?> layout) throws RemoteException;

        void setMediaButtonPreferences(int seq, List<?> mediaButtonPreferences) throws RemoteException;
    }

    public static final class ConnectionResult {
        public final SessionCommands availableSessionCommands;
        public final Player.Commands availablePlayerCommands;

        private ConnectionResult(SessionCommands availableSessionCommands, Player.Commands availablePlayerCommands) {
            this.availableSessionCommands = availableSessionCommands;
            this.availablePlayerCommands = availablePlayerCommands;
        }

        public static final class AcceptedResultBuilder {
            /**
             * This stub starts from no session commands and ignores the session, while media3's
             * builder starts from its default session commands, or from the library defaults for a
             * library session.
             */
            private SessionCommands sessionCommands = SessionCommands.EMPTY;
            private Player.Commands playerCommands = new Player.Commands.Builder().addAllCommands().build();

            public AcceptedResultBuilder(MediaSession session) {
            }

            public AcceptedResultBuilder setAvailableSessionCommands(SessionCommands sessionCommands) {
                this.sessionCommands = sessionCommands;
                return this;
            }

            public AcceptedResultBuilder setAvailablePlayerCommands(Player.Commands playerCommands) {
                this.playerCommands = playerCommands;
                return this;
            }

            public ConnectionResult build() {
                return new ConnectionResult(sessionCommands, playerCommands);
            }
        }
    }

    public static final class MediaItemsWithStartPosition {
        public final List<MediaItem> mediaItems;
        public final int startIndex;
        public final long startPositionMs;

        public MediaItemsWithStartPosition(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
            this.mediaItems = mediaItems;
            this.startIndex = startIndex;
            this.startPositionMs = startPositionMs;
        }
    }
}
