// Stand-in for LibVLC's MediaPlayer. play() fetches the Media's URI with its :http-user-agent and
// :http-referrer options through OkHttp off the main thread and reads tracks from the body when it is an
// HLS master playlist (first variant plays); events go to the EventListener on the main looper. The
// position follows the clock; nothing is decoded.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import playlist.HlsPlaylist;

public class MediaPlayer {
    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        /**
         * EndReached, ESAdded and ESDeleted are never sent here, since the position only follows
         * the clock; LibVLC sends EndReached when the media finishes and ES events as streams come
         * and go.
         */
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;
        public static final int ESSelected = 0x116;

        public final int type;
        private final float value;

        Event(int type, float value) {
            this.type = type;
            this.value = value;
        }

        public float getBuffering() {
            return value;
        }

        public int getVoutCount() {
            return (int) value;
        }
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final int IDLE = 0, OPENING = 1, PLAYING = 2, PAUSED = 3, STOPPED = 4, ERROR = 5;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private Call call;
    /** Bumped by every start and stop, so a late fetch result of an older start is dropped. */
    private int generation;
    private int state = IDLE;
    private long positionMs;
    private long playedMs;
    private long runningSince = -1;
    private int volume = 100;
    private IMedia.VideoTrack videoTrack;
    private final List<TrackDescription> audio = new ArrayList<>();
    private final List<TrackDescription> spu = new ArrayList<>();
    private int audioTrack = -1;
    private int spuTrack = -1;
    private boolean released;

    /**
     * The LibVLC argument is ignored, and instance options reach the player through each Media's
     * own LibVLC; LibVLC binds a native player to the instance given here.
     */
    public MediaPlayer(LibVLC libVlc) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** The listener set when the event happens receives it, on the main looper. */
    private void send(int type, float value) {
        EventListener l = listener;
        if (l != null) {
            Event event = new Event(type, value);
            main.post(() -> l.onEvent(event));
        }
    }

    public IVLCVout getVlcVout() {
        return vout;
    }

    public void setMedia(IMedia value) {
        stop();
        if (media != null) {
            media.release();
        }
        media = (Media) value;
        if (media != null) {
            media.retain();
            media.player = this;
        }
    }

    /** Retained: the caller releases it. */
    public IMedia getMedia() {
        if (media != null) {
            media.retain();
        }
        return media;
    }

    public void play() {
        if (released || media == null) {
            return;
        }
        if (state == PAUSED) {
            runningSince = SystemClock.uptimeMillis();
            state = PLAYING;
            send(Event.Playing, 0);
            return;
        }
        if (state == OPENING || state == PLAYING) {
            return;
        }
        final int gen = ++generation;
        final Media m = media;
        state = OPENING;
        send(Event.Opening, 0);
        send(Event.Buffering, 0f);
        Request.Builder request;
        try {
            request = new Request.Builder().url(m.uri.toString());
        } catch (IllegalArgumentException notHttp) {
            state = ERROR;
            send(Event.EncounteredError, 0);
            return;
        }
        String agent = m.option("http-user-agent");
        if (agent != null) {
            request.header("User-Agent", agent);
        }
        String referrer = m.option("http-referrer");
        if (referrer != null) {
            request.header("Referer", referrer);
        }
        call = HTTP.newCall(request.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                main.post(() -> opened(gen, m, null));
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // A non-2xx answer counts as a failed open, and at most the first 1 << 20 bytes (1
                // MiB) of the body are read, while LibVLC reads the whole stream.
                String body = response.isSuccessful() ? response.peekBody(1 << 20).string() : null;
                response.close();
                main.post(() -> opened(gen, m, body));
            }
        });
    }

    /** On the main looper: a null body is a failed open. */
    private void opened(int gen, Media m, String body) {
        if (gen != generation || released) {
            return;
        }
        if (body == null) {
            state = ERROR;
            send(Event.EncounteredError, 0);
            return;
        }
        readTracks(m, HlsPlaylist.parse(body));
        String start = m.option("start-time");
        positionMs = start == null ? 0 : (long) (Double.parseDouble(start) * 1000);
        playedMs = 0;
        // Buffering jumps from 0 to 100 in one step here; LibVLC reports its buffering progress in
        // between.
        send(Event.Buffering, 100f);
        state = PLAYING;
        runningSince = SystemClock.uptimeMillis();
        send(Event.Playing, 0);
        if (videoTrack != null) {
            send(Event.Vout, 1);
        }
    }

    private void readTracks(Media m, HlsPlaylist playlist) {
        m.tracks.clear();
        audio.clear();
        spu.clear();
        videoTrack = null;
        audioTrack = -1;
        spuTrack = -1;
        if (playlist.variants.isEmpty()) {
            return;
        }
        HlsPlaylist.Variant v = playlist.variants.get(0);
        String videoCodec = null;
        String audioCodec = null;
        for (String c : v.codecs == null ? new String[0] : v.codecs.split(",")) {
            c = c.trim();
            if (c.matches("(mp4a|ac-3|ec-3|opus|flac|alac).*")) {
                audioCodec = c;
            } else {
                videoCodec = c;
            }
        }
        int id = 0;
        if (v.width > 0 || videoCodec != null) {
            videoTrack = new IMedia.VideoTrack(id++, videoCodec, v.width, v.height);
            m.tracks.add(videoTrack);
        }
        for (HlsPlaylist.Rendition r : playlist.renditions("AUDIO")) {
            if (v.audioGroup == null || v.audioGroup.equals(r.groupId)) {
                m.tracks.add(new IMedia.Track(IMedia.Track.Type.Audio, id, audioCodec, r.language));
                audio.add(new TrackDescription(id, r.name));
                if (r.isDefault || audioTrack < 0) {
                    audioTrack = id;
                }
                id++;
            }
        }
        if (audio.isEmpty() && (v.codecs == null || audioCodec != null)) {
            m.tracks.add(new IMedia.Track(IMedia.Track.Type.Audio, id, audioCodec, null));
            audio.add(new TrackDescription(id, "Track 1"));
            audioTrack = id++;
        }
        for (HlsPlaylist.Rendition r : playlist.renditions("SUBTITLES")) {
            if (v.subtitleGroup == null || v.subtitleGroup.equals(r.groupId)) {
                m.tracks.add(new IMedia.Track(IMedia.Track.Type.Text, id, null, r.language));
                spu.add(new TrackDescription(id, r.name));
                if (r.isDefault) {
                    spuTrack = id;
                }
                id++;
            }
        }
    }

    public void pause() {
        if (state == PLAYING) {
            hold();
            state = PAUSED;
            send(Event.Paused, 0);
        }
    }

    public void stop() {
        generation++;
        if (call != null) {
            call.cancel();
            call = null;
        }
        int was = state;
        hold();
        positionMs = 0;
        state = STOPPED;
        if (was != IDLE && was != STOPPED) {
            send(Event.Stopped, 0);
        }
    }

    public void release() {
        stop();
        setEventListener(null);
        if (media != null) {
            media.release();
            media = null;
        }
        released = true;
    }

    /** True from a successful open until stop. */
    boolean opened() {
        return state == PLAYING || state == PAUSED;
    }

    /** Time run since the last start or resume; 0 when not running. */
    private long running() {
        return runningSince >= 0 ? SystemClock.uptimeMillis() - runningSince : 0;
    }

    /** Folds the running time into the position and played time. */
    private void hold() {
        if (runningSince >= 0) {
            long ran = running();
            positionMs += ran;
            playedMs += ran;
            runningSince = -1;
        }
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public long getTime() {
        // With no media this gives 0, where libvlc_media_player_get_time gives -1.
        return positionMs + running();
    }

    /** Unknown (0): only the master playlist is read. */
    public long getLength() {
        return opened() ? 0 : -1;
    }

    public void setTime(long time) {
        boolean running = runningSince >= 0;
        hold();
        // Only the clock position moves; LibVLC seeks the stream itself.
        positionMs = time;
        if (running) {
            runningSince = SystemClock.uptimeMillis();
        }
    }

    /** Audio buffers played so far: 1024-sample frames at 48 kHz while an audio track is selected. */
    int playedAudioBuffers() {
        long ms = playedMs + running();
        // LibVLC counts buffers it actually played, but here the count comes from time alone, so
        // 2000 ms of play gives 2000 * 48 / 1024 = 93 while any audio track is selected.
        return audioTrack < 0 ? 0 : (int) (ms * 48 / 1024);
    }

    public int setVolume(int volume) {
        // The volume is only stored, as no sound is made, and 0 always comes back; LibVLC applies
        // it to the audio output and returns -1 on failure.
        this.volume = volume;
        return 0;
    }

    /** Null without tracks; else "Disable" (-1) and the tracks. */
    private static TrackDescription[] describe(List<TrackDescription> tracks) {
        if (tracks.isEmpty()) {
            return null;
        }
        List<TrackDescription> out = new ArrayList<>();
        out.add(new TrackDescription(-1, "Disable"));
        out.addAll(tracks);
        return out.toArray(new TrackDescription[0]);
    }

    private static boolean has(List<TrackDescription> tracks, int id) {
        for (TrackDescription t : tracks) {
            if (t.id == id) {
                return true;
            }
        }
        return id == -1;
    }

    public TrackDescription[] getAudioTracks() {
        return describe(audio);
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int id) {
        if (!has(audio, id)) {
            return false;
        }
        audioTrack = id;
        send(Event.ESSelected, 0);
        return true;
    }

    public TrackDescription[] getSpuTracks() {
        return describe(spu);
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int id) {
        if (!has(spu, id)) {
            return false;
        }
        spuTrack = id;
        send(Event.ESSelected, 0);
        return true;
    }

    public IMedia.VideoTrack getCurrentVideoTrack() {
        return opened() ? videoTrack : null;
    }

    /** Where the video goes; nothing is drawn. */
    static final class Vout implements IVLCVout {
        Surface surface;
        SurfaceHolder holder;
        int width;
        int height;
        boolean attached;

        @Override
        public void setVideoSurface(Surface surface, SurfaceHolder holder) {
            this.surface = surface;
            this.holder = holder;
        }

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void attachViews() {
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }
    }
}
