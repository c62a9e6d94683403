/*
 * Adapts a session, library session, notification manager or controller holder to Executor by
 * forwarding each submitted Runnable to a static method chosen by type; execute never calls
 * runnable.run() itself.
 */
package androidx.media3.session;

import java.util.concurrent.Executor;

/** Executes runnables through the target picked by {@code type}. */
public final class DispatchingExecutor implements Executor {

    public final int type;

    public final Object target;

    public DispatchingExecutor(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        // Type 3 and any value above 2 route to MediaSessionImpl.J; target must match the cast of
        // the branch taken.
        switch (this.type) {
            case 0:
                MediaControllerHolder.i((MediaControllerHolder) this.target, runnable);
                return;
            case 1:
                MediaLibrarySessionImpl.S((MediaLibrarySessionImpl) this.target, runnable);
                return;
            case 2:
                MediaNotificationManager.b((MediaNotificationManager) this.target, runnable);
                return;
            default:
                MediaSessionImpl.J((MediaSessionImpl) this.target, runnable);
                return;
        }
    }
}
