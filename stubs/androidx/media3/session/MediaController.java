// Stand-in for media3-session's MediaController: a Player held by a controller implementation, with
// the listener told of session-side changes.
package androidx.media3.session;

import android.os.Bundle;
import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import java.util.List;

public class MediaController implements Player {
    public interface Listener {
        default void onDisconnected(MediaController controller) {
        }

        default void onExtrasChanged(MediaController controller, Bundle extras) {
        }

        default void onCustomLayoutChanged(MediaController controller, List<?> layout) {
        }

        default void onAvailableSessionCommandsChanged(MediaController controller, SessionCommands commands) {
        }
    }

    public static final class Builder {
        private Builder() {
        }

        /** The built controller goes to the holder that awaits it. */
        public static void a(MediaControllerHolder holder, MediaController controller) {
            holder.setController(controller);
        }
    }

    public final Listener listener;
    public final MediaControllerImplBase impl;

    public MediaController(Listener listener) {
        this.listener = listener;
        this.impl = new MediaControllerImplBase(this);
    }

    public void notifyControllerListener(Consumer<Listener> listenerConsumer) {
        listenerConsumer.accept(listener);
    }

    @Override
    public void addListener(Player.Listener listener) {
        impl.listeners.add(listener);
    }

    @Override
    public void removeListener(Player.Listener listener) {
        impl.listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return impl.playbackState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return impl.playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // This stub only stores the flag, while media3's MediaController sends it to the session
        // and tells its listeners of the change.
        impl.playWhenReady = playWhenReady;
    }

    @Override
    public void release() {
        // This stub only releases the listener set, while media3's release also disconnects the
        // controller from its session.
        impl.listeners.release();
    }
}
