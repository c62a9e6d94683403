// Stand-in for media3's DefaultAnalyticsCollector: R is its release step, telling listeners the
// player was released, then dropping them.
package androidx.media3.exoplayer.analytics;

import android.os.Looper;
import androidx.media3.common.util.ListenerSet;

public final class DefaultAnalyticsCollector {
    public interface Listener {
        void onPlayerReleased();
    }

    public final ListenerSet<Listener> listeners;

    public DefaultAnalyticsCollector(Looper looper) {
        listeners = new ListenerSet<>(looper, (listener, flags) -> { });
    }

    public static void R(DefaultAnalyticsCollector collector) {
        collector.listeners.sendEvent(1028, Listener::onPlayerReleased);
        collector.listeners.release();
    }
}
