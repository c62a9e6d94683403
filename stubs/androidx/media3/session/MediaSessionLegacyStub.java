// Stand-in for media3-session's MediaSessionLegacyStub: legacy controllers' requests on the session.
// (No anonymous classes here: MediaSessionLegacyStub$1 and $2 are classes of their own.)
package androidx.media3.session;

import android.os.RemoteException;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import java.util.Collections;

public class MediaSessionLegacyStub {
    public interface SessionTask {
        void run(MediaSession.ControllerInfo controller) throws RemoteException;
    }

    public final MediaSessionImpl impl;

    public MediaSessionLegacyStub(MediaSessionImpl impl) {
        this.impl = impl;
    }

    /** Prepare or play from one item: it becomes the playlist, played when asked. */
    public static void x(MediaSessionLegacyStub stub, MediaItem mediaItem, boolean play, MediaSession.ControllerInfo controller) {
        MediaSessionImpl.B(stub.impl, controller, () -> {
            stub.impl.playerWrapper.setMediaItems(new MediaSession.MediaItemsWithStartPosition(Collections.singletonList(mediaItem), 0, C.TIME_UNSET));
            if (play) {
                stub.impl.playerWrapper.play();
            }
        });
    }
}
