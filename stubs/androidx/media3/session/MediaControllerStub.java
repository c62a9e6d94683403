// Stand-in for media3-session's MediaControllerStub: the controller end the session calls.
package androidx.media3.session;

import android.os.Bundle;

public class MediaControllerStub implements IMediaController {
    public interface ControllerTask {
        void run(MediaControllerImplBase controller);
    }

    public final MediaControllerImplBase controller;

    public MediaControllerStub(MediaControllerImplBase controller) {
        this.controller = controller;
    }

    @Override
    public void onConnected(int seq, MediaSession.ConnectionResult result) {
        controller.sessionCommands = result.availableSessionCommands;
    }

    @Override
    public void onDisconnected(int seq) {
    }

    /** The session's extras changed: kept, and the controller's listener told. */
    public static void q(Bundle extras, MediaControllerImplBase controller) {
        controller.sessionExtras = extras;
        controller.instance.notifyControllerListener(l -> l.onExtrasChanged(controller.instance, extras));
    }
}
