// Stand-in for media3's PreloadException: a failed preload of one media item.
package androidx.media3.exoplayer.source.preload;

import androidx.media3.common.MediaItem;

public final class PreloadException extends Exception {
    public final MediaItem mediaItem;

    public PreloadException(MediaItem mediaItem, String message, Throwable cause) {
        super(message, cause);
        this.mediaItem = mediaItem;
    }
}
