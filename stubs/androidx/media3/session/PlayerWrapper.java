// Stand-in for media3-session's PlayerWrapper: the session's player and the playlist controllers set.
package androidx.media3.session;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import java.util.ArrayList;
import java.util.List;

public class PlayerWrapper {
    public final Player player;
    public final List<MediaItem> mediaItems = new ArrayList<>();
    public int startIndex;
    public long startPositionMs;

    public PlayerWrapper(Player player) {
        this.player = player;
    }

    /**
     * Only copies the items and start position into these fields; media3's PlayerWrapper instead
     * forwards them to the wrapped player.
     */
    public void setMediaItems(MediaSession.MediaItemsWithStartPosition items) {
        mediaItems.clear();
        mediaItems.addAll(items.mediaItems);
        startIndex = items.startIndex;
        startPositionMs = items.startPositionMs;
    }

    public void addMediaItems(int index, List<MediaItem> items) {
        mediaItems.addAll(Math.min(Math.max(index, 0), mediaItems.size()), items);
    }

    public void moveMediaItem(int currentIndex, int newIndex) {
        mediaItems.add(Math.min(newIndex, mediaItems.size() - 1), mediaItems.remove(currentIndex));
    }

    public void removeMediaItems(int fromIndex, int toIndex) {
        mediaItems.subList(fromIndex, Math.min(toIndex, mediaItems.size())).clear();
    }

    public void play() {
        player.play();
    }
}
