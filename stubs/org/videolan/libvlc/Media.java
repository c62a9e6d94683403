// Stand-in for LibVLC's Media: a URI with its `:name=value` options; tracks are filled in by the
// MediaPlayer that opens it. Reference counted like the real one (getMedia() retains).
package org.videolan.libvlc;

import android.net.Uri;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.videolan.libvlc.interfaces.IMedia;

public class Media implements IMedia {
    final LibVLC libVlc;
    final Uri uri;
    final Map<String, String> options = new LinkedHashMap<>();
    final List<Track> tracks = new ArrayList<>();
    boolean hwDecoder;
    MediaPlayer player;
    int refs = 1;

    public Media(LibVLC libVlc, Uri uri) {
        this.libVlc = libVlc;
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoder = enabled;
    }

    public void addOption(String option) {
        int eq = option.indexOf('=');
        String name = option.substring(option.startsWith(":") ? 1 : 0, eq < 0 ? option.length() : eq);
        options.put(name, eq < 0 ? "" : option.substring(eq + 1));
    }

    /** The media option, else the LibVLC instance option of that name. */
    String option(String name) {
        String value = options.get(name);
        return value != null ? value : libVlc.option(name);
    }

    @Override
    public int getTrackCount() {
        return tracks.size();
    }

    @Override
    public Track getTrack(int index) {
        return index >= 0 && index < tracks.size() ? tracks.get(index) : null;
    }

    /** Null until a player has opened it. */
    @Override
    public Stats getStats() {
        return player == null || !player.opened() ? null : new Stats(player.playedAudioBuffers());
    }

    void retain() {
        refs++;
    }

    @Override
    public void release() {
        refs--;
    }
}
