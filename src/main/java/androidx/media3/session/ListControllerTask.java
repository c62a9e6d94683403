/*
 * Carries one collection-typed value either to a session-side task, which returns a result, or to
 * a per-controller callback, which returns nothing. The two switches read type independently.
 */
package androidx.media3.session;

import android.os.RemoteException;

/** A session or controller callback task that takes a list, chosen by {@code type}. */
public final class ListControllerTask implements MediaSessionImpl.RemoteControllerTask, MediaSessionStub.SessionTask {

    public final int type;

    public final com.google.common.collect.b0 list;

    /**
     * The session task has its own branches for 4 and 5 and the callback for 0, 1 and 2; every
     * other value takes each method's default.
     */
    public ListControllerTask(int type, com.google.common.collect.b0 list) {
        this.type = type;
        this.list = list;
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int value) {
        // Example: type 3 reaches J here and G in the callback method below.
        switch (this.type) {
            case 4:
                return MediaSessionStub.R(this.list, mediaSessionImpl, controllerInfo, value);
            case 5:
                return MediaSessionStub.A(this.list, mediaSessionImpl, controllerInfo, value);
            default:
                // The result of J is returned unchanged; unknown types also end here.
                return MediaSessionStub.J(this.list, mediaSessionImpl, controllerInfo, value);
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public void run(MediaSession.ControllerCb controllerCb, int value) throws RemoteException {
        switch (this.type) {
            case 0:
                MediaSessionImpl.u(this.list, controllerCb, value);
                return;
            case 1:
                MediaSessionImpl.d(this.list, controllerCb, value);
                return;
            case 2:
                MediaSessionImpl.a(this.list, controllerCb, value);
                return;
            default:
                MediaSessionImpl.G(this.list, controllerCb, value);
                return;
        }
    }
}
