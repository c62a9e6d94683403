/*
 * Pairs a controller with one int so it can be delivered either to a Player.Listener via invoke or
 * to the session binder via run. The two switches split type differently: invoke has its own
 * targets for 3, 4, 6, 7 and 9, while run has them for 0, 1, 2, 5 and 8, and each sends everything
 * else to one default. An instance always takes some branch on either path; on the path with no
 * case for its type, it lands on that path's default.
 */
package androidx.media3.session;

import android.os.RemoteException;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

/** A listener event or session task with an int argument, chosen by {@code type}. */
public final class ControllerListenerEvent implements MediaControllerImplBase.RemoteSessionTask, ListenerSet.Event {

    public final int type;

    public final MediaControllerImplBase controllerImpl;

    /**
     * Both paths pass this value unchanged as the second argument of every target.
     */
    public final int argument;

    public ControllerListenerEvent(MediaControllerImplBase mediaControllerImplBase, int argument, int type) {
        this.type = type;
        this.controllerImpl = mediaControllerImplBase;
        this.argument = argument;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        Player.Listener listener = (Player.Listener) obj;
        switch (this.type) {
            case 3:
                MediaControllerImplBase.S0(this.controllerImpl, this.argument, listener);
                return;
            case 4:
                MediaControllerImplBase.j1(this.controllerImpl, this.argument, listener);
                return;
            // Types 5 and 8 reach f, as do 0, 1, 2 and unknown values; 5 and 8 have their own
            // targets only in run.
            case 5:
            case 8:
            default:
                MediaControllerImplBase.f(this.controllerImpl, this.argument, listener);
                return;
            case 6:
                MediaControllerImplBase.o(this.controllerImpl, this.argument, listener);
                return;
            case 7:
                MediaControllerImplBase.A0(this.controllerImpl, this.argument, listener);
                return;
            case 9:
                MediaControllerImplBase.s(this.controllerImpl, this.argument, listener);
                return;
        }
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public void run(IMediaSession iMediaSession, int value) throws RemoteException {
        switch (this.type) {
            case 0:
                MediaControllerImplBase.g(this.controllerImpl, this.argument, iMediaSession, value);
                return;
            case 1:
                MediaControllerImplBase.N0(this.controllerImpl, this.argument, iMediaSession, value);
                return;
            case 2:
                MediaControllerImplBase.K0(this.controllerImpl, this.argument, iMediaSession, value);
                return;
            // Types 3, 4, 6, 7 and 9, which have listener targets above, reach b1 here, and so
            // does any unknown value.
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
            default:
                MediaControllerImplBase.b1(this.controllerImpl, this.argument, iMediaSession, value);
                return;
            case 5:
                // Example: type 5 calls Y with the stored argument, the binder and the caller's
                // int.
                MediaControllerImplBase.Y(this.controllerImpl, this.argument, iMediaSession, value);
                return;
            case 8:
                MediaControllerImplBase.t0(this.controllerImpl, this.argument, iMediaSession, value);
                return;
        }
    }
}
