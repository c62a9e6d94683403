// Stand-in for media3's ExoPlayer, a plain player: prepare() opens the item through the HTTP data
// source factory the app built, off the main thread; the state goes IDLE -> BUFFERING -> READY or to
// an error; tracks and the video format come from an HLS master playlist body; the position follows
// the clock while playing. Nothing is decoded. Listeners are called on the player's looper.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import playlist.HlsPlaylist;

public class ExoPlayer implements Player {
    private static final int MAX_BODY = 1 << 20;
    private static final String[][] CODEC_MIMES = {
        {"avc", "video/avc"}, {"hvc1", "video/hevc"}, {"hev1", "video/hevc"}, {"dvh", "video/dolby-vision"},
        {"av01", "video/av01"}, {"vp09", "video/x-vnd.on2.vp9"}, {"mp4a", "audio/mp4a-latm"},
        {"ac-3", "audio/ac3"}, {"ec-3", "audio/eac3"}, {"opus", "audio/opus"},
    };
    /**
     * One daemon thread pool serves every player in the process; media3 gives each player its own
     * playback thread.
     */
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ExoPlayer:Loader");
        t.setDaemon(true);
        return t;
    });

    public static final class Builder {
        private final Context context;
        private DefaultRenderersFactory renderersFactory;
        private DefaultTrackSelector trackSelector;
        private DefaultLoadControl loadControl;
        private DefaultMediaSourceFactory mediaSourceFactory;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRenderersFactory(DefaultRenderersFactory renderersFactory) {
            this.renderersFactory = renderersFactory;
            return this;
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public Builder setMediaSourceFactory(DefaultMediaSourceFactory mediaSourceFactory) {
            this.mediaSourceFactory = mediaSourceFactory;
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer(
                    renderersFactory != null ? renderersFactory : new DefaultRenderersFactory(context),
                    trackSelector != null ? trackSelector : new DefaultTrackSelector(context),
                    loadControl != null ? loadControl : new DefaultLoadControl.Builder().build(),
                    mediaSourceFactory);
        }
    }

    public final DefaultRenderersFactory renderersFactory;
    public final DefaultTrackSelector trackSelector;
    public final DefaultLoadControl loadControl;
    public final DefaultMediaSourceFactory mediaSourceFactory;
    /** The Surface or SurfaceView video goes to, or null. */
    public Object videoOutput;
    public AudioAttributes audioAttributes = AudioAttributes.DEFAULT;
    public boolean handleAudioFocus;
    private final Handler handler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long positionAtRealtimeMs;
    private int loadGeneration;
    private HlsPlaylist playlist;
    private Tracks tracks = Tracks.EMPTY;
    private String selection;
    private Format videoFormat;
    private Format audioFormat;
    private float volume = 1f;
    private int videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private int videoChangeFrameRateStrategy = C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS;
    private boolean released;

    private ExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector,
            DefaultLoadControl loadControl, DefaultMediaSourceFactory mediaSourceFactory) {
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        this.mediaSourceFactory = mediaSourceFactory;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        trackSelector.init(() -> {
            if (!released && playbackState == STATE_READY) {
                applySelection();
            }
        });
    }

    @Override
    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        seekTo(0);
        if (playbackState != STATE_IDLE) {
            load();
        }
    }

    public MediaItem getCurrentMediaItem() {
        return mediaSource == null ? null : mediaSource.getMediaItem();
    }

    public void prepare() {
        // With no media source this stays idle, whereas media3's prepare moves an empty playlist
        // to STATE_ENDED.
        if (playbackState == STATE_IDLE && mediaSource != null) {
            load();
        }
    }

    /** Stops loading; the renderers are off, so no format is current. */
    public void stop() {
        loadGeneration++;
        videoFormat = null;
        audioFormat = null;
        update(STATE_IDLE, playWhenReady);
    }

    @Override
    public void release() {
        loadGeneration++;
        released = true;
        listeners.clear();
        update(STATE_IDLE, playWhenReady);
        videoOutput = null;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        positionAtRealtimeMs = SystemClock.elapsedRealtime();
    }

    public void seekToDefaultPosition() {
        seekTo(0);
    }

    public long getCurrentPosition() {
        return isPlaying() ? positionMs + SystemClock.elapsedRealtime() - positionAtRealtimeMs : positionMs;
    }

    /** Unknown: no media playlist is read. */
    public long getDuration() {
        return C.TIME_UNSET;
    }

    public long getBufferedPosition() {
        // Returns the play position itself; media3 reports how far media has been loaded ahead of
        // it.
        return getCurrentPosition();
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // No onPlayWhenReadyChanged call is made here, which media3 sends to listeners whenever
        // the flag changes.
        update(playbackState, playWhenReady);
    }

    public Tracks getCurrentTracks() {
        return tracks;
    }

    public Format getVideoFormat() {
        return videoFormat;
    }

    public Format getAudioFormat() {
        return audioFormat;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        // Clamped to 0..1 as in media3, but no onVolumeChanged call reaches the listeners.
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public int getVideoScalingMode() {
        return videoScalingMode;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public int getVideoChangeFrameRateStrategy() {
        return videoChangeFrameRateStrategy;
    }

    public void setVideoChangeFrameRateStrategy(int videoChangeFrameRateStrategy) {
        this.videoChangeFrameRateStrategy = videoChangeFrameRateStrategy;
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes;
        this.handleAudioFocus = handleAudioFocus;
    }

    public void setVideoSurface(Surface surface) {
        videoOutput = surface;
    }

    public void clearVideoSurface() {
        videoOutput = null;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        videoOutput = surfaceView;
    }

    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        if (videoOutput == surfaceView) {
            videoOutput = null;
        }
    }

    /** Moves to state/playWhenReady, freezing the position, and tells the listeners what changed. */
    private void update(int state, boolean playWhenReady) {
        boolean wasPlaying = isPlaying();
        int oldState = playbackState;
        positionMs = getCurrentPosition();
        positionAtRealtimeMs = SystemClock.elapsedRealtime();
        playbackState = state;
        this.playWhenReady = playWhenReady;
        // Listeners are called directly on the calling thread and get no onEvents call afterwards,
        // unlike media3, which sends both through the application looper.
        for (Listener l : listeners) {
            if (oldState != state) {
                l.onPlaybackStateChanged(state);
            }
        }
        for (Listener l : listeners) {
            if (wasPlaying != isPlaying()) {
                l.onIsPlayingChanged(isPlaying());
            }
        }
    }

    private void load() {
        final int generation = ++loadGeneration;
        final DefaultMediaSourceFactory.HttpMediaSource source = (DefaultMediaSourceFactory.HttpMediaSource) mediaSource;
        update(STATE_BUFFERING, playWhenReady);
        LOADER.execute(() -> {
            String body = null;
            Exception failure = null;
            try {
                body = fetch(source);
            } catch (Exception e) {
                failure = e;
            }
            String loaded = body;
            Exception error = failure;
            handler.post(() -> {
                if (generation == loadGeneration && !released) {
                    onLoaded(loaded, error);
                }
            });
        });
    }

    private static String fetch(DefaultMediaSourceFactory.HttpMediaSource source) throws Exception {
        HttpDataSource dataSource = source.dataSourceFactory.createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            dataSource.open(new DataSpec(source.mediaItem.localConfiguration.uri));
            byte[] buffer = new byte[8192];
            int n;
            // Only the playlist text is read, stopping once the body reaches 1 MiB (plus at most
            // one 8 KiB buffer); media3 goes on to load segments and decode them.
            while (out.size() < MAX_BODY && (n = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                out.write(buffer, 0, n);
            }
        } finally {
            dataSource.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void onLoaded(String body, Exception failure) {
        if (failure != null) {
            PlaybackException error = new PlaybackException("Source error", failure, errorCode(failure));
            // Only onPlayerError is called; media3 also sends onPlayerErrorChanged.
            for (Listener l : listeners) {
                l.onPlayerError(error);
            }
            update(STATE_IDLE, playWhenReady);
            return;
        }
        HlsPlaylist parsed = HlsPlaylist.parse(body);
        // When parse returns a playlist that is not a master one, the player still reaches
        // STATE_READY with no tracks, where media3 would load that media playlist's segments.
        playlist = parsed.isMaster() ? parsed : null;
        selection = null;
        applySelection();
        update(STATE_READY, playWhenReady);
        if (videoFormat != null && videoFormat.width > 0 && videoFormat.height > 0) {
            VideoSize size = new VideoSize(videoFormat.width, videoFormat.height);
            for (Listener l : listeners) {
                l.onVideoSizeChanged(size);
            }
            // The first frame is reported as soon as an output is set, though nothing is decoded;
            // media3 sends it only after a frame is rendered.
            if (videoOutput != null) {
                for (Listener l : listeners) {
                    l.onRenderedFirstFrame();
                }
            }
        }
    }

    private static int errorCode(Exception failure) {
        if (failure instanceof HttpDataSource.InvalidResponseCodeException) {
            return PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS;
        }
        if (failure.getCause() instanceof SocketTimeoutException) {
            return PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT;
        }
        return failure instanceof HttpDataSource.HttpDataSourceException
                ? PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED : PlaybackException.ERROR_CODE_IO_UNSPECIFIED;
    }

    /**
     * Builds the track groups from the playlist (the variants as one video group, each audio and
     * subtitle rendition as its own group, or the variants' muxed audio) and selects per the
     * selector's parameters; tells the listeners when the selection changed.
     */
    private void applySelection() {
        DefaultTrackSelector.Parameters p = trackSelector.getParameters();
        List<Tracks.Group> groups = new ArrayList<>();
        videoFormat = null;
        audioFormat = null;
        if (playlist != null) {
            List<Format> variants = new ArrayList<>();
            String audioCodec = null;
            for (int i = 0; i < playlist.variants.size(); i++) {
                HlsPlaylist.Variant v = playlist.variants.get(i);
                String videoCodec = codec(v.codecs, "video/");
                audioCodec = audioCodec != null ? audioCodec : codec(v.codecs, "audio/");
                if (videoCodec != null || v.width > 0) {
                    variants.add(new Format.Builder().setId(String.valueOf(i)).setCodecs(videoCodec)
                            .setSampleMimeType(videoCodec != null ? mime(videoCodec) : "video/avc")
                            .setWidth(v.width).setHeight(v.height).setPeakBitrate(v.bandwidth).build());
                }
            }
            List<TrackGroup> video = new ArrayList<>();
            if (!variants.isEmpty()) {
                video.add(new TrackGroup("video", variants.toArray(new Format[0])));
            }
            // Only the first variant, or an override's track, is marked selected; media3 selects a
            // video group adaptively, marking each variant it may switch between.
            videoFormat = select(groups, C.TRACK_TYPE_VIDEO, video, 0, p);

            List<TrackGroup> audio = new ArrayList<>();
            int preferred = -1;
            int byDefault = -1;
            List<HlsPlaylist.Rendition> audioRenditions = playlist.renditions("AUDIO");
            for (HlsPlaylist.Rendition r : audioRenditions) {
                if (preferred < 0 && sameLanguage(r.language, p.preferredAudioLanguage)) {
                    preferred = audio.size();
                }
                if (byDefault < 0 && r.isDefault) {
                    byDefault = audio.size();
                }
                audio.add(rendition("audio", r, audioCodec != null ? mime(audioCodec) : "audio/mp4a-latm", audioCodec));
            }
            if (audio.isEmpty() && audioCodec != null) {
                audio.add(new TrackGroup("audio", new Format.Builder().setId("audio").setCodecs(audioCodec).setSampleMimeType(mime(audioCodec)).build()));
            }
            audioFormat = select(groups, C.TRACK_TYPE_AUDIO, audio, preferred >= 0 ? preferred : Math.max(byDefault, 0), p);

            List<TrackGroup> text = new ArrayList<>();
            int textDefault = -1;
            for (HlsPlaylist.Rendition r : playlist.renditions("SUBTITLES")) {
                if (textDefault < 0 && r.isDefault) {
                    textDefault = text.size();
                }
                text.add(rendition("text", r, "text/vtt", null));
            }
            select(groups, C.TRACK_TYPE_TEXT, text, textDefault, p);
        }
        StringBuilder key = new StringBuilder();
        for (Tracks.Group g : groups) {
            key.append(g.getMediaTrackGroup().id).append('/');
            for (int i = 0; i < g.length; i++) {
                key.append(g.isTrackSelected(i) ? '1' : '0');
            }
        }
        tracks = new Tracks(groups);
        if (!key.toString().equals(selection)) {
            selection = key.toString();
            for (Listener l : listeners) {
                l.onTracksChanged(tracks);
            }
        }
    }

    /** Adds the groups of one type, selecting an override, else chosenGroup's first track; the selected format. */
    private static Format select(List<Tracks.Group> out, int type, List<TrackGroup> candidates, int chosenGroup,
            DefaultTrackSelector.Parameters p) {
        int chosenTrack = 0;
        for (int g = 0; g < candidates.size(); g++) {
            TrackSelectionOverride o = p.overrides.get(candidates.get(g));
            if (o != null) {
                chosenGroup = g;
                chosenTrack = o.trackIndices.get(0);
            }
        }
        if (p.disabledTrackTypes.contains(type)) {
            chosenGroup = -1;
        }
        Format selected = null;
        for (int g = 0; g < candidates.size(); g++) {
            TrackGroup group = candidates.get(g);
            boolean[] chosen = new boolean[group.length];
            if (g == chosenGroup && chosenTrack >= 0 && chosenTrack < group.length) {
                chosen[chosenTrack] = true;
                selected = group.getFormat(chosenTrack);
            }
            out.add(new Tracks.Group(group, chosen));
        }
        return selected;
    }

    private static TrackGroup rendition(String kind, HlsPlaylist.Rendition r, String mime, String codecs) {
        String id = r.groupId + ":" + r.name;
        return new TrackGroup(kind + ":" + id, new Format.Builder().setId(id).setLabel(r.name).setLanguage(r.language)
                .setSampleMimeType(mime).setCodecs(codecs).build());
    }

    private static String codec(String codecs, String kind) {
        if (codecs != null) {
            for (String c : codecs.split(",")) {
                if (mime(c.trim()).startsWith(kind)) {
                    return c.trim();
                }
            }
        }
        return null;
    }

    private static String mime(String codec) {
        String c = codec.toLowerCase(Locale.ROOT);
        for (String[] entry : CODEC_MIMES) {
            if (c.startsWith(entry[0])) {
                return entry[1];
            }
        }
        return "";
    }

    private static boolean sameLanguage(String a, String b) {
        return a != null && b != null && iso3(a).equals(iso3(b));
    }

    private static String iso3(String language) {
        try {
            return new Locale(language).getISO3Language();
        } catch (MissingResourceException e) {
            return language;
        }
    }
}
