/*
 * Event-channel handler for a PlaybackSession. When a listener attaches, its sink is stored on the
 * session and any queued events are replayed. When the listener cancels, the sink is cleared. The
 * session's dispatchImmediately flag follows whether a sink is present.
 */
package player;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.Map;

public final class SecondarySinkStreamHandler implements EventChannel.StreamHandler {
    public final PlaybackSession owner;

    public SecondarySinkStreamHandler(PlaybackSession playerController) {
        this.owner = playerController;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        PlaybackSession playerController = this.owner;
        playerController.eventSink = events;
        boolean hasSink = events != null;
        // A null sink leaves dispatchImmediately false, and the replay below is skipped.
        playerController.dispatchImmediately = hasSink;
        // Flush events queued while no listener was attached.
        if (hasSink && !playerController.pendingEvents.isEmpty()) {
            // Each queued map is posted to the session's main handler instead of being sent
            // directly. The list is cleared only after every event has been posted.
            ArrayList<Map<String, Object>> pending = owner.pendingEvents;
            for (Map<String, Object> e : pending) {
                this.owner.mainHandler.post(new androidx.media3.exoplayer.analytics.PostedTaskRunnable(this.owner, e, 25));
            }
            pending.clear();
        }
    }

    @Override
    public void onCancel(Object arguments) {
        PlaybackSession playerController = this.owner;
        // The sink and the flag are both reset, so the session sees no listener after this.
        playerController.eventSink = null;
        playerController.dispatchImmediately = false;
    }
}
