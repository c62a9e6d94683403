// Stand-in for media3-session's MediaSessionService: the service that hands controllers a session.
package androidx.media3.session;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.media3.session.legacy.MediaSessionManager;
import java.util.ArrayList;
import java.util.List;

public abstract class MediaSessionService extends Service {
    public final List<MediaSession> sessions = new ArrayList<>();

    public abstract MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Adds the session to the service and to its notification manager. */
    public static void b(MediaNotificationManager manager, MediaSessionService service, MediaSession session) {
        if (!service.sessions.contains(session)) {
            service.sessions.add(session);
        }
        if (!manager.sessions.contains(session)) {
            manager.sessions.add(session);
        }
    }

    public static final class MediaSessionServiceStub {
        public final MediaSessionService service;

        public MediaSessionServiceStub(MediaSessionService service) {
            this.service = service;
        }

        /** A controller connects: the service picks the session, which connects it; without one it is disconnected. */
        public static void g(MediaSessionServiceStub stub, IMediaController caller, MediaSessionManager.RemoteUserInfo remoteUserInfo,
                ConnectionRequest request, boolean isTrusted) {
            MediaSession.ControllerInfo controller = new MediaSession.ControllerInfo(remoteUserInfo, isTrusted, null, request.connectionHints);
            MediaSession session = stub.service.onGetSession(controller);
            try {
                if (session == null) {
                    caller.onDisconnected(0);
                    return;
                }
                if (!stub.service.sessions.contains(session)) {
                    stub.service.sessions.add(session);
                }
                caller.onConnected(0, session.impl.connectController(controller));
            } catch (RemoteException ignored) {
                // The controller is gone.
            }
        }
    }
}
