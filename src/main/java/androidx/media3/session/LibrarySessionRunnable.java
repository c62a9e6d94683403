/*
 * Defers a library session call on a future, a controller and an int value. Run calls O for type 0
 * and N for any other value, forwarding session, future, controller and value in that order.
 */
package androidx.media3.session;

import com.google.common.util.concurrent.ListenableFuture;

/** Runs a library session task on a future, a controller and an int, chosen by {@code type}. */
public final class LibrarySessionRunnable implements Runnable {

    public final int type;

    public final MediaLibrarySessionImpl sessionImpl;

    public final ListenableFuture future;

    public final MediaSession.ControllerInfo controllerInfo;

    /**
     * Forwarded unchanged as the final argument to either target.
     */
    public final int value;

    public LibrarySessionRunnable(MediaLibrarySessionImpl mediaLibrarySessionImpl, ListenableFuture future, MediaSession.ControllerInfo controllerInfo, int value, int type) {
        this.type = type;
        this.sessionImpl = mediaLibrarySessionImpl;
        this.future = future;
        this.controllerInfo = controllerInfo;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                MediaLibrarySessionImpl.O(this.sessionImpl, this.future, this.controllerInfo, this.value);
                return;
            default:
                MediaLibrarySessionImpl.N(this.sessionImpl, this.future, this.controllerInfo, this.value);
                return;
        }
    }
}
