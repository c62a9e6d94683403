// Stand-in for MediaSessionImpl's playback-resumption callback (a compiler-named class).
package androidx.media3.session;

import androidx.media3.common.Player;

public final class MediaSessionImpl$1 {
    public final MediaSessionImpl impl;

    public MediaSessionImpl$1(MediaSessionImpl impl) {
        this.impl = impl;
    }

    /** Resumed items arrived: they play for the controller; when asked, the callback hears the interaction finished. */
    public static void a(MediaSessionImpl$1 owner, MediaSession.MediaItemsWithStartPosition items, boolean notifyInteraction,
            MediaSession.ControllerInfo controller, Player.Commands commands) {
        MediaSessionImpl.B(owner.impl, controller, () -> {
            owner.impl.playerWrapper.setMediaItems(items);
            owner.impl.playerWrapper.play();
        });
        if (notifyInteraction) {
            owner.impl.callback.onPlayerInteractionFinished(owner.impl.session, controller, commands);
        }
    }
}
