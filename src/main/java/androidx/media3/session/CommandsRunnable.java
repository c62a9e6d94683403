/*
 * Holds a target, three untyped arguments and a flag, and casts them in run to the types the
 * selected static method needs. If type and the stored objects don't match, the ClassCastException
 * only surfaces when run executes, not at construction.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.session.legacy.MediaSessionManager;

/** Runs one of several four-argument tasks with a boolean flag, chosen by {@code type}. */
public final class CommandsRunnable implements Runnable {

    public final int type;

    public final Object target;

    public final Object firstArgument;

    public final Object secondArgument;

    public final Object thirdArgument;

    public final boolean flag;

    /**
     * Fixes type to 1, so these arguments always match the MediaSessionImpl$1.a call in run.
     */
    public CommandsRunnable(MediaSessionImpl$1 owner, MediaSession.MediaItemsWithStartPosition mediaItemsWithStartPosition, boolean flag, MediaSession.ControllerInfo controllerInfo, Player.Commands commands) {
        this.type = 1;
        this.target = owner;
        this.firstArgument = mediaItemsWithStartPosition;
        this.flag = flag;
        this.secondArgument = controllerInfo;
        // Controller info goes in the second slot and commands in the third, the order the case 1
        // branch casts them.
        this.thirdArgument = commands;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                // The flag is passed last here; in case 1 it sits third, so argument positions
                // differ per branch.
                MediaNotificationManager.f((MediaNotificationManager) this.target, (MediaSession) this.firstArgument, (com.google.common.collect.b0) this.secondArgument, (Q_2) this.thirdArgument, this.flag);
                return;
            case 1:
                MediaSessionImpl$1.a((MediaSessionImpl$1) this.target, (MediaSession.MediaItemsWithStartPosition) this.firstArgument, this.flag, (MediaSession.ControllerInfo) this.secondArgument, (Player.Commands) this.thirdArgument);
                return;
            default:
                MediaSessionService.MediaSessionServiceStub.g((MediaSessionService.MediaSessionServiceStub) this.target, (IMediaController) this.firstArgument, (MediaSessionManager.RemoteUserInfo) this.secondArgument, (ConnectionRequest) this.thirdArgument, this.flag);
                return;
        }
    }

    /**
     * Callers must pair type with arguments of the types its branch casts to. For example, type 2
     * needs a MediaSessionServiceStub target, an IMediaController, a RemoteUserInfo and a
     * ConnectionRequest, in that order.
     */
    public CommandsRunnable(Object target, Object firstArgument, Object secondArgument, Object thirdArgument, boolean flag, int type) {
        this.type = type;
        this.target = target;
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
        this.thirdArgument = thirdArgument;
        this.flag = flag;
    }
}
