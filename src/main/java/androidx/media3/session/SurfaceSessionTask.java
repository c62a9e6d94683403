/*
 * Hands a controller and a Surface to the session binder later as a remote session task. Type 0
 * calls D0 and any other value calls d, each with controller, surface, binder and the int, in that
 * order.
 */
package androidx.media3.session;

import android.os.RemoteException;
import android.view.Surface;

/** A session task that takes a surface, chosen by {@code type}. */
public final class SurfaceSessionTask implements MediaControllerImplBase.RemoteSessionTask {

    public final int type;

    public final MediaControllerImplBase controllerImpl;

    public final Surface surface;

    /**
     * The surface is stored as given, and the chosen target receives it unchanged.
     */
    public SurfaceSessionTask(MediaControllerImplBase mediaControllerImplBase, Surface surface, int type) {
        this.type = type;
        this.controllerImpl = mediaControllerImplBase;
        this.surface = surface;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int value) throws RemoteException {
        switch (this.type) {
            case 0:
                MediaControllerImplBase.D0(this.controllerImpl, this.surface, iMediaSession, value);
                return;
            default:
                MediaControllerImplBase.d(this.controllerImpl, this.surface, iMediaSession, value);
                return;
        }
    }
}
