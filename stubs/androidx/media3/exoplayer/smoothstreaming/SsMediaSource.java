// Stand-in for media3's SsMediaSource: a is its manifest-load step, starting a load of the manifest.
package androidx.media3.exoplayer.smoothstreaming;

import android.net.Uri;
import android.os.SystemClock;

public final class SsMediaSource {
    public final Uri manifestUri;
    public long manifestLoadStartTimestampMs = -9223372036854775807L;
    public int manifestLoadsStarted;

    public SsMediaSource(Uri manifestUri) {
        this.manifestUri = manifestUri;
    }

    public static void a(SsMediaSource source) {
        source.manifestLoadStartTimestampMs = SystemClock.elapsedRealtime();
        source.manifestLoadsStarted++;
    }
}
