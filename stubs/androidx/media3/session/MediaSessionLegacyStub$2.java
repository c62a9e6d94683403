// Stand-in for MediaSessionLegacyStub's add-queue-items callback (a compiler-named class).
package androidx.media3.session;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import java.util.List;

public final class MediaSessionLegacyStub$2 {
    public final MediaSessionLegacyStub stub;

    public MediaSessionLegacyStub$2(MediaSessionLegacyStub stub) {
        this.stub = stub;
    }

    /** The resolved items join the playlist at index, or at its end for C.INDEX_UNSET. */
    public static void a(MediaSessionLegacyStub$2 owner, int index, List<MediaItem> items, MediaSession.ControllerInfo controller) {
        MediaSessionImpl.B(owner.stub.impl, controller,
                () -> owner.stub.impl.playerWrapper.addMediaItems(index == C.INDEX_UNSET ? Integer.MAX_VALUE : index, items));
    }
}
