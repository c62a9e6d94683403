/*
 * Stores a target and two arguments as Objects and, on run, casts them for one of seven static
 * calls picked by type; 6 and any unlisted value take the default. The stored types must agree
 * with the chosen branch, or the cast in run throws ClassCastException.
 */
package androidx.media3.session;

import android.view.KeyEvent;

import androidx.media3.common.MediaItem;

import com.google.common.util.concurrent.ListenableFuture;

/** Runs one of several three-argument tasks, chosen by {@code type}. */
public final class DispatchRunnable implements Runnable {

    public final int type;

    /**
     * Usually the object the call acts on, but case 1 stores a ListenableFuture here, and case 5
     * passes it as the second argument.
     */
    public final Object target;

    public final Object firstArgument;

    public final Object secondArgument;

    public DispatchRunnable(Object target, Object firstArgument, Object secondArgument, int type) {
        this.type = type;
        this.target = target;
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                MediaLibraryServiceLegacyStub.c((MediaLibraryServiceLegacyStub) this.target, (MediaSession.ControllerInfo) this.firstArgument, (String) this.secondArgument);
                return;
            case 1:
                // Here the target slot holds a future, not a session object.
                MediaLibraryServiceLegacyStub.o((ListenableFuture) this.target, (com.google.common.util.concurrent.G_2) this.firstArgument, (MediaItem) this.secondArgument);
                return;
            case 2:
                MediaLibrarySessionImpl.P((MediaLibrarySessionImpl) this.target, (MediaSession.ControllerInfo) this.firstArgument, (String) this.secondArgument);
                return;
            case 3:
                MediaSessionImpl.B((MediaSessionImpl) this.target, (MediaSession.ControllerInfo) this.firstArgument, (Runnable) this.secondArgument);
                return;
            case 4:
                MediaSessionImpl.MediaPlayPauseKeyHandler.a((MediaSessionImpl.MediaPlayPauseKeyHandler) this.target, (MediaSession.ControllerInfo) this.firstArgument, (KeyEvent) this.secondArgument);
                return;
            case 5:
                // Arguments are passed out of field order: firstArgument is cast to
                // MediaNotificationManager and goes first, and target goes second as the
                // MediaSessionService.
                MediaSessionService.b((MediaNotificationManager) this.firstArgument, (MediaSessionService) this.target, (MediaSession) this.secondArgument);
                return;
            default:
                // Expects a MediaSessionImpl target, a player task in firstArgument and items with
                // a start position in secondArgument.
                MediaSessionStub.t((MediaSessionImpl) this.target, (MediaSessionStub.MediaItemsWithStartPositionPlayerTask) this.firstArgument, (MediaSession.MediaItemsWithStartPosition) this.secondArgument);
                return;
        }
    }
}
