/*
 * Does the same listen and cancel handling as SecondarySinkStreamHandler, but for a
 * VlcPlaybackSession. onListen stores the sink and sets ready when it is non-null. It also posts
 * any queued events to the session's handler before clearing the queue. onCancel drops the sink
 * and clears ready.
 */
package player;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.Map;

public final class SinkStreamHandler implements EventChannel.StreamHandler {
    public final VlcPlaybackSession owner;

    public SinkStreamHandler(VlcPlaybackSession vlcPlayer) {
        this.owner = vlcPlayer;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
    VlcPlaybackSession player = this.owner;
    player.eventSink = events;
    boolean hasSink = events != null;
    // ready is true only while a non-null sink is attached.
    player.ready = hasSink;
    // Flush events queued while no listener was attached.
    if (hasSink && !player.pendingEvents.isEmpty()) {
      ArrayList<Map<String, Object>> pending = owner.pendingEvents;
      for (Map<String, Object> e : pending) {
        this.owner.handler.post(new androidx.media3.exoplayer.analytics.PostedTaskRunnable(this.owner, e, 27));
      }
      // The list is cleared only after each queued event has been posted.
      pending.clear();
    }
  }

    @Override
    public void onCancel(Object arguments) {
    VlcPlaybackSession player = this.owner;
    player.eventSink = null;
    player.ready = false;
  }
}
