/*
 * Bundles a controller and a boolean so the value can be delivered later, either to each
 * Player.Listener through invoke or to the remote session binder through run. Each entry point
 * reads type on its own, so the same number can reach different targets on the two paths.
 */
package androidx.media3.session;

import android.os.RemoteException;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

/** A listener event or session task with a boolean argument, chosen by {@code type}. */
public final class BooleanSessionTask implements MediaControllerImplBase.RemoteSessionTask, ListenerSet.Event {

    /**
     * Both entry points read this selector. For invoke only 1 has its own branch, for run 0 and 2
     * do, and every other value falls to that method's default.
     */
    public final int type;

    public final MediaControllerImplBase controllerImpl;

    public final boolean flag;

    public BooleanSessionTask(MediaControllerImplBase mediaControllerImplBase, boolean flag, int type) {
        this.type = type;
        this.controllerImpl = mediaControllerImplBase;
        this.flag = flag;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        // If obj is any other class, this cast throws ClassCastException before any dispatch
        // happens.
        Player.Listener listener = (Player.Listener) obj;
        switch (this.type) {
            case 1:
                MediaControllerImplBase.o0(this.controllerImpl, this.flag, listener);
                return;
            default:
                MediaControllerImplBase.e(this.controllerImpl, this.flag, listener);
                return;
        }
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public void run(IMediaSession iMediaSession, int value) throws RemoteException {
        switch (this.type) {
            case 0:
                // Example: type 0 reaches i here, but the same object passed to invoke goes to e.
                MediaControllerImplBase.i(this.controllerImpl, this.flag, iMediaSession, value);
                return;
            case 2:
                MediaControllerImplBase.r0(this.controllerImpl, this.flag, iMediaSession, value);
                return;
            default:
                MediaControllerImplBase.h0(this.controllerImpl, this.flag, iMediaSession, value);
                return;
        }
    }
}
