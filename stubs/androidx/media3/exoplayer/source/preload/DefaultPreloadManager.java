// Stand-in for media3's DefaultPreloadManager: h is its release step on the preload thread,
// quitting the preload looper when the manager made it.
package androidx.media3.exoplayer.source.preload;

import android.os.HandlerThread;

public final class DefaultPreloadManager {
    public final HandlerThread preloadThread;
    public final boolean releasePreloadLooper;

    public DefaultPreloadManager(HandlerThread preloadThread, boolean releasePreloadLooper) {
        this.preloadThread = preloadThread;
        this.releasePreloadLooper = releasePreloadLooper;
    }

    public static void h(DefaultPreloadManager manager) {
        if (manager.releasePreloadLooper) {
            manager.preloadThread.quit();
        }
    }
}
