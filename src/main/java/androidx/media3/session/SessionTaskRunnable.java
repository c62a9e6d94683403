/*
 * Defers one of three static calls that take an int plus three objects, casting the stored Objects
 * in run. The int's position varies: it is second for MediaNotificationManager.a and
 * MediaSessionLegacyStub$2.a, but last for MediaSessionStub.u0.
 */
package androidx.media3.session;

import java.util.List;

/** Runs one of several tasks taking an int argument, chosen by {@code type}. */
public final class SessionTaskRunnable implements Runnable {

    public final int type;

    public final Object target;

    public final Object firstArgument;

    public final Object secondArgument;

    public final int intArgument;

    /**
     * Typed constructor for the session task case; it sets type 2, which run serves through the
     * default branch.
     */
    public SessionTaskRunnable(MediaSessionStub.SessionTask sessionTask, MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int intArgument) {
        this.type = 2;
        this.target = sessionTask;
        this.firstArgument = mediaSessionImpl;
        this.secondArgument = controllerInfo;
        this.intArgument = intArgument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                MediaNotificationManager.a((MediaNotificationManager) this.target, this.intArgument, (MediaSession) this.firstArgument, (MediaNotification) this.secondArgument);
                return;
            case 1:
                MediaSessionLegacyStub$2.a((MediaSessionLegacyStub$2) this.target, this.intArgument, (List) this.firstArgument, (MediaSession.ControllerInfo) this.secondArgument);
                return;
            default:
                MediaSessionStub.u0((MediaSessionStub.SessionTask) this.target, (MediaSessionImpl) this.firstArgument, (MediaSession.ControllerInfo) this.secondArgument, this.intArgument);
                return;
        }
    }

    /**
     * General constructor. Type 0 needs a MediaNotificationManager target with a MediaSession and
     * a MediaNotification; type 1 needs a MediaSessionLegacyStub$2 with a List and controller
     * info.
     */
    public SessionTaskRunnable(Object target, int intArgument, Object firstArgument, Object secondArgument, int type) {
        this.type = type;
        this.target = target;
        this.intArgument = intArgument;
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
    }
}
