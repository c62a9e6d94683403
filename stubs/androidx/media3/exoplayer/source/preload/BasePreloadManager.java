// Stand-in for media3's BasePreloadManager: sources preload one at a time in order; listeners hear of
// each completion (renamed static e) and error (d); c is the posted error step.
package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.source.MediaSource;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BasePreloadManager {
    public final List<PreloadManagerListener> listeners = new CopyOnWriteArrayList<>();
    protected final ArrayDeque<MediaSource> pending = new ArrayDeque<>();
    public MediaSource preloading;

    public void add(MediaSource source) {
        pending.add(source);
        if (preloading == null) {
            preloading = pending.poll();
        }
    }

    /** Tells the listeners of an error in the source being preloaded, then moves to the next one. */
    public static void c(BasePreloadManager manager, PreloadException error, MediaSource source) {
        if (manager.preloading != source) {
            return;
        }
        for (PreloadManagerListener listener : manager.listeners) {
            d(error, listener);
        }
        manager.preloading = manager.pending.poll();
    }

    public static void d(PreloadException error, PreloadManagerListener listener) {
        listener.onError(error);
    }

    public static void e(MediaSource source, PreloadManagerListener listener) {
        listener.onCompleted(source.getMediaItem());
    }
}
