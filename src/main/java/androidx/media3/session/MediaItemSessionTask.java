/*
 * Stores a target, an untyped argument and a flag for one of two paths. On the controller's remote
 * session path, type picks a MediaItem, AudioAttributes or List call; the legacy stub path ignores
 * type.
 */
package androidx.media3.session;

import android.os.RemoteException;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;

import java.util.List;

/** A session task with an object and a boolean argument, chosen by {@code type}. */
public final class MediaItemSessionTask implements MediaControllerImplBase.RemoteSessionTask, MediaSessionLegacyStub.SessionTask {

    public final int type;

    /**
     * Holds a MediaControllerImplBase for run(IMediaSession, int) and a MediaSessionLegacyStub for
     * run(ControllerInfo); using an instance on the other path throws ClassCastException.
     */
    public final Object target;

    public final Object argument;

    public final boolean flag;

    public MediaItemSessionTask(int type, Object target, Object argument, boolean flag) {
        this.type = type;
        this.target = target;
        this.argument = argument;
        this.flag = flag;
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public void run(IMediaSession iMediaSession, int value) throws RemoteException {
        // Type 2 and any other unlisted value cast argument to List and call n0.
        switch (this.type) {
            case 0:
                MediaControllerImplBase.R0((MediaControllerImplBase) this.target, (MediaItem) this.argument, this.flag, iMediaSession, value);
                return;
            case 1:
                MediaControllerImplBase.R((MediaControllerImplBase) this.target, (AudioAttributes) this.argument, this.flag, iMediaSession, value);
                return;
            default:
                MediaControllerImplBase.n0((MediaControllerImplBase) this.target, (List) this.argument, this.flag, iMediaSession, value);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public void run(MediaSession.ControllerInfo controllerInfo) {
        // Always casts argument to MediaItem, whatever type is.
        MediaSessionLegacyStub.x((MediaSessionLegacyStub) this.target, (MediaItem) this.argument, this.flag, controllerInfo);
    }
}
