/*
 * Stores a target, two Object arguments and a flag, and casts them in run for one of three static
 * calls. Type is never passed in: each constructor sets it, so Java overload resolution on the
 * argument types picks the call. Types 0, 1 and 2 go to MediaNotificationManager.c,
 * MediaSessionImpl.i and MediaSessionLegacyStub$1.a.
 */
package androidx.media3.session;

/** Runs one of several tasks taking a boolean argument; each constructor selects the task. */
public final class NotificationRunnable implements Runnable {

    public final int type;

    public final Object target;

    public final Object firstArgument;

    public final Object secondArgument;

    public final boolean flag;

    public NotificationRunnable(MediaNotificationManager mediaNotificationManager, MediaSession mediaSession, MediaNotification mediaNotification, boolean flag) {
        this.type = 0;
        this.target = mediaNotificationManager;
        this.firstArgument = mediaSession;
        this.secondArgument = mediaNotification;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                MediaNotificationManager.c((MediaNotificationManager) this.target, (MediaSession) this.firstArgument, (MediaNotification) this.secondArgument, this.flag);
                return;
            case 1:
                // Here the flag goes second, before the controller info and the runnable, unlike
                // the other branches.
                MediaSessionImpl.i((MediaSessionImpl) this.target, this.flag, (MediaSession.ControllerInfo) this.firstArgument, (Runnable) this.secondArgument);
                return;
            default:
                MediaSessionLegacyStub$1.a((MediaSessionLegacyStub$1) this.target, (MediaSession.MediaItemsWithStartPosition) this.firstArgument, this.flag, (MediaSession.ControllerInfo) this.secondArgument);
                return;
        }
    }

    /**
     * Sets type 1, with controller info in firstArgument and the runnable in secondArgument,
     * matching the casts in run.
     */
    public NotificationRunnable(MediaSessionImpl mediaSessionImpl, boolean flag, MediaSession.ControllerInfo controllerInfo, Runnable runnable) {
        this.type = 1;
        this.target = mediaSessionImpl;
        this.flag = flag;
        this.firstArgument = controllerInfo;
        this.secondArgument = runnable;
    }

    /**
     * Sets type 2, which the default branch serves; items with start position go in firstArgument
     * and controller info in secondArgument.
     */
    public NotificationRunnable(MediaSessionLegacyStub$1 owner, MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition, boolean flag, MediaSession.ControllerInfo controllerInfo) {
        this.type = 2;
        this.target = owner;
        this.firstArgument = mediaItemsWithStartPosition;
        this.flag = flag;
        this.secondArgument = controllerInfo;
    }
}
