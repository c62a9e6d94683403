// Stand-in for media3's DefaultMediaSourceFactory: sources that read their item through the given
// HTTP data source factory.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.HttpDataSource;

public final class DefaultMediaSourceFactory {
    private final HttpDataSource.Factory dataSourceFactory;

    public DefaultMediaSourceFactory(HttpDataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Always gives an HttpMediaSource here; media3 picks the source type from the item's URI and
     * MIME type.
     */
    public MediaSource createMediaSource(MediaItem mediaItem) {
        return new HttpMediaSource(mediaItem, dataSourceFactory);
    }

    public static final class HttpMediaSource implements MediaSource {
        public final MediaItem mediaItem;
        public final HttpDataSource.Factory dataSourceFactory;

        HttpMediaSource(MediaItem mediaItem, HttpDataSource.Factory dataSourceFactory) {
            this.mediaItem = mediaItem;
            this.dataSourceFactory = dataSourceFactory;
        }

        @Override
        public MediaItem getMediaItem() {
            return mediaItem;
        }
    }
}
