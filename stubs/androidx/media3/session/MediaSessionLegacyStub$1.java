// Stand-in for MediaSessionLegacyStub's resolved-items callback (a compiler-named class).
package androidx.media3.session;

public final class MediaSessionLegacyStub$1 {
    public final MediaSessionLegacyStub stub;

    public MediaSessionLegacyStub$1(MediaSessionLegacyStub stub) {
        this.stub = stub;
    }

    /** The items a legacy request resolved to become the playlist, played when asked. */
    public static void a(MediaSessionLegacyStub$1 owner, MediaSession.MediaItemsWithStartPosition items, boolean play, MediaSession.ControllerInfo controller) {
        MediaSessionImpl.B(owner.stub.impl, controller, () -> {
            owner.stub.impl.playerWrapper.setMediaItems(items);
            if (play) {
                owner.stub.impl.playerWrapper.play();
            }
        });
    }
}
