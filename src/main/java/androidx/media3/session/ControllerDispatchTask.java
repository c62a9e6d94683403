/*
 * Lets one controller reference act as several callback kinds: a Consumer of
 * MediaController.Listener, a ListenerSet event for Player.Listener, an iteration-finished event,
 * and a remote session task against the session binder. The interface method the caller invokes
 * decides the path, and within each path type picks the target, with a different default per path.
 * For example, type 5 goes to J through accept, to M0 through invoke and to F0 through run. The
 * iteration-finished callback ignores type entirely.
 */
package androidx.media3.session;

import android.os.RemoteException;

import androidx.media3.common.FlagSet;
import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

/** A consumer, listener event or session task on the controller, chosen by {@code type}. */
public final class ControllerDispatchTask implements Consumer, MediaControllerImplBase.RemoteSessionTask, ListenerSet.IterationFinishedEvent, ListenerSet.Event {

    /**
     * The branches use 0, 1 and 22 for accept, 21 for invoke, and 2 to 19 for run; any other value
     * takes each method's default.
     */
    public final int type;

    public final MediaControllerImplBase controllerImpl;

    public ControllerDispatchTask(MediaControllerImplBase mediaControllerImplBase, int type) {
        this.type = type;
        this.controllerImpl = mediaControllerImplBase;
    }

    @Override // androidx.media3.common.util.Consumer
    public void accept(Object obj) {
        switch (this.type) {
            case 0:
                MediaControllerImplBase.e1(this.controllerImpl, (MediaController.Listener) obj);
                return;
            case 1:
                MediaControllerImplBase.w(this.controllerImpl, (MediaController.Listener) obj);
                return;
            // Types 2 to 19 are listed only so they share the default with every unlisted value,
            // so all of them reach J.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            default:
                MediaControllerImplBase.J(this.controllerImpl, (MediaController.Listener) obj);
                return;
            // Case order does not matter in a Java switch, so 22 still matches here even though it
            // comes after default.
            case 22:
                MediaControllerImplBase.x0(this.controllerImpl, (MediaController.Listener) obj);
                return;
        }
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        // Only 21 takes the I0 branch; every other type, including those meant for accept or run,
        // goes to M0.
        if (this.type != 21) {
            MediaControllerImplBase.M0(this.controllerImpl, (Player.Listener) obj);
        } else {
            MediaControllerImplBase.I0(this.controllerImpl, (Player.Listener) obj);
        }
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public void run(IMediaSession iMediaSession, int value) throws RemoteException {
        switch (this.type) {
            case 2:
                MediaControllerImplBase.y(this.controllerImpl, iMediaSession, value);
                return;
            case 3:
                MediaControllerImplBase.c(this.controllerImpl, iMediaSession, value);
                return;
            case 4:
                MediaControllerImplBase.u0(this.controllerImpl, iMediaSession, value);
                return;
            case 5:
                MediaControllerImplBase.F0(this.controllerImpl, iMediaSession, value);
                return;
            case 6:
                MediaControllerImplBase.a0(this.controllerImpl, iMediaSession, value);
                return;
            case 7:
                MediaControllerImplBase.J0(this.controllerImpl, iMediaSession, value);
                return;
            case 8:
                MediaControllerImplBase.Q0(this.controllerImpl, iMediaSession, value);
                return;
            case 9:
                MediaControllerImplBase.A(this.controllerImpl, iMediaSession, value);
                return;
            case 10:
                MediaControllerImplBase.f1(this.controllerImpl, iMediaSession, value);
                return;
            case 11:
                MediaControllerImplBase.l1(this.controllerImpl, iMediaSession, value);
                return;
            case 12:
                MediaControllerImplBase.w0(this.controllerImpl, iMediaSession, value);
                return;
            case 13:
                MediaControllerImplBase.i1(this.controllerImpl, iMediaSession, value);
                return;
            // 14 has no target of its own and shares n with every value outside 2 to 19, such as
            // 0, 1, 21 or 22.
            case 14:
            default:
                MediaControllerImplBase.n(this.controllerImpl, iMediaSession, value);
                return;
            case 15:
                MediaControllerImplBase.l(this.controllerImpl, iMediaSession, value);
                return;
            case 16:
                MediaControllerImplBase.n1(this.controllerImpl, iMediaSession, value);
                return;
            case 17:
                MediaControllerImplBase.z0(this.controllerImpl, iMediaSession, value);
                return;
            case 18:
                MediaControllerImplBase.u(this.controllerImpl, iMediaSession, value);
                return;
            case 19:
                MediaControllerImplBase.W0(this.controllerImpl, iMediaSession, value);
                return;
        }
    }

    @Override // androidx.media3.common.util.ListenerSet.IterationFinishedEvent
    public void invoke(Object obj, FlagSet flagSet) {
        // The flag set is forwarded unchanged along with the listener; type plays no part here.
        MediaControllerImplBase.B0(this.controllerImpl, (Player.Listener) obj, flagSet);
    }
}
