/*
 * Delivers two ints from the controller to the session binder when run as a remote session task;
 * type 0 calls z, 1 calls y0 and any other value calls m0.
 */
package androidx.media3.session;

import android.os.RemoteException;

/** A session task with two int arguments, chosen by {@code type}. */
public final class TwoIntSessionTask implements MediaControllerImplBase.RemoteSessionTask {

    public final int type;

    public final MediaControllerImplBase controllerImpl;

    public final int firstValue;

    public final int secondValue;

    public TwoIntSessionTask(MediaControllerImplBase mediaControllerImplBase, int firstValue, int secondValue, int type) {
        this.type = type;
        this.controllerImpl = mediaControllerImplBase;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    /**
     * Both ints keep their stored order and come before the binder and the caller's int, so
     * swapping firstValue and secondValue at construction swaps them in the call.
     */
    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int value) throws RemoteException {
        switch (this.type) {
            case 0:
                MediaControllerImplBase.z(this.controllerImpl, this.firstValue, this.secondValue, iMediaSession, value);
                return;
            case 1:
                MediaControllerImplBase.y0(this.controllerImpl, this.firstValue, this.secondValue, iMediaSession, value);
                return;
            default:
                MediaControllerImplBase.m0(this.controllerImpl, this.firstValue, this.secondValue, iMediaSession, value);
                return;
        }
    }
}
