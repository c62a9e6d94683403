// Stand-in for media3's MediaMetricsListener: reports to the platform playback session.
package androidx.media3.exoplayer.analytics;

import android.media.metrics.PlaybackSession;
import android.media.metrics.TrackChangeEvent;

public final class MediaMetricsListener {
    public final PlaybackSession playbackSession;

    public MediaMetricsListener(PlaybackSession playbackSession) {
        this.playbackSession = playbackSession;
    }

    public static void d(MediaMetricsListener listener, TrackChangeEvent event) {
        listener.playbackSession.reportTrackChangeEvent(event);
    }
}
