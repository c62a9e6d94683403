/*
 * Queues a library session call on a future and a controller. Run calls Q for type 0 and M for any
 * other value, passing session, future and controller in that order.
 */
package androidx.media3.session;

import com.google.common.util.concurrent.ListenableFuture;

/** Runs a library session task on a future and a controller, chosen by {@code type}. */
public final class LibraryInfoRunnable implements Runnable {

    public final int type;

    public final MediaLibrarySessionImpl sessionImpl;

    public final ListenableFuture future;

    public final MediaSession.ControllerInfo controllerInfo;

    /**
     * Type comes last and is the only selector; the other three parameters are forwarded in the
     * order given.
     */
    public LibraryInfoRunnable(MediaLibrarySessionImpl mediaLibrarySessionImpl, ListenableFuture future, MediaSession.ControllerInfo controllerInfo, int type) {
        this.type = type;
        this.sessionImpl = mediaLibrarySessionImpl;
        this.future = future;
        this.controllerInfo = controllerInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                MediaLibrarySessionImpl.Q(this.sessionImpl, this.future, this.controllerInfo);
                return;
            default:
                MediaLibrarySessionImpl.M(this.sessionImpl, this.future, this.controllerInfo);
                return;
        }
    }
}
