/*
 * Carries one Bundle to either a controller-side task or a per-controller session callback; only
 * the session callback path reads type.
 */
package androidx.media3.session;

import android.os.Bundle;
import android.os.RemoteException;

/** A controller or session callback task that takes a bundle, chosen by {@code type}. */
public final class BundleControllerTask implements MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask {

    public final int type;

    public final Bundle bundle;

    public BundleControllerTask(int type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public void run(MediaControllerImplBase mediaControllerImplBase) {
        // Calls q whatever type is, passing the bundle first and the controller second.
        MediaControllerStub.q(this.bundle, mediaControllerImplBase);
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public void run(MediaSession.ControllerCb controllerCb, int value) throws RemoteException {
        switch (this.type) {
            case 1:
                MediaSessionImpl.v(this.bundle, controllerCb, value);
                return;
            case 2:
                MediaSessionImpl.C(this.bundle, controllerCb, value);
                return;
            // Type 0 and any value other than 1 or 2 end up in e.
            default:
                MediaSessionImpl.e(this.bundle, controllerCb, value);
                return;
        }
    }
}
