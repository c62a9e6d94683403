/*
 * Builds and owns one ExoPlayer that draws into a Flutter texture, along with its track selector,
 * media session and HTTP data source. buildDataSourceFactory tries to create a Cronet engine once
 * and falls back to OkHttp. createPlayer combines that data source with renderer, buffer and audio
 * settings. recreatePlayer releases the player and builds a new one, keeping the current item and
 * position. Events pass through sendEvent, which either posts them to the Flutter sink on the main
 * thread or queues them in pendingEvents. The init block runs last so that every field
 * createPlayer reads is already set.
 */
package player

import android.media.MediaCodecList
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.cronet.CronetDataSource
import androidx.media3.datasource.cronet.CronetUtil
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.session.MediaSession

import com.akyz.player.MainActivity

import io.flutter.plugin.common.EventChannel
import io.flutter.view.TextureRegistry

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class PlaybackSession(
    val playerId: Long,
    val activity: MainActivity,
    val eventChannel: EventChannel,
    val textureEntry: TextureRegistry.SurfaceTextureEntry,
    val isLive: Boolean,
) {

    /**
     * Stamped into every event payload. It is still 0 when the decoder list is sent during
     * construction.
     */
    var sessionId: Long = 0L
    var stereoFallbackTried: Boolean = false
    @JvmField
    var eventSink: io.flutter.plugin.common.EventChannel.EventSink? = null
    /**
     * When false, sendEvent only appends to pendingEvents and never empties that queue itself.
     */
    @JvmField
    var dispatchImmediately: Boolean = false
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    val pendingEvents = arrayListOf<Map<String, Any?>>()
    /**
     * The callback that cancelPending removes from mainHandler.
     */
    var pendingRunnable: PositionPoller? = null

    // Buffer settings
    var minBufferMs = 20_000
    /**
     * Read only inside createPlayer, so changes take effect at the next createPlayer or
     * recreatePlayer call. DefaultLoadControl's builder rejects values where bufferForPlaybackMs
     * or bufferForRebufferMs exceed minBufferMs, or where minBufferMs exceeds maxBufferMs.
     */
    var maxBufferMs = 35_000
    var bufferForPlaybackMs = 1_500
    var bufferForRebufferMs = 3_000
    var preferExtensionRenderers: Boolean = false
    /**
     * Used only when the headers passed to buildDataSourceFactory carry no User-Agent.
     */
    var userAgent: String = DEFAULT_USER_AGENT

    // HTTP client used when Cronet is unavailable
    val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .pingInterval(20, TimeUnit.SECONDS)   // Keep connection alive
        .retryOnConnectionFailure(true)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    // Cronet engine — uses Chrome's networking stack (Chrome TLS fingerprint).
    // OkHttp is kept as the fallback when Cronet cannot be created.
    var cronetEngine: org.chromium.net.CronetEngine? = null
    var cronetExecutor: java.util.concurrent.ExecutorService? = null
    /**
     * Guards the engine build so it is attempted at most once per session, whether it succeeds or
     * fails.
     */
    var cronetInitialized = false

    fun buildDataSourceFactory(headers: Map<String, String>): HttpDataSource.Factory {
        // ── One-time Cronet engine initialization ──────────────────────────
        if (!cronetInitialized) {
            // Set before the attempt, so a failed build is not retried and later calls go straight
            // to OkHttp.
            cronetInitialized = true
            try {
                // A null engine is not an error here; it just leads to the OkHttp branch below.
                val engine = CronetUtil.buildCronetEngine(activity.applicationContext)
                cronetEngine = engine
                if (engine != null) {
                    // The executor is created only alongside a real engine, and the branch below
                    // needs both to be non-null.
                    cronetExecutor = java.util.concurrent.Executors.newSingleThreadExecutor()
                    Log.d(TAG, "[$playerId] Cronet engine initialized")
                }
            } catch (e: Exception) {
                Log.w(TAG, "[$playerId] Cronet unavailable: ${e.message}")
            }
        }

        // Extract User-Agent from headers or use default
        val userAgent = headers.firstNotNullOfOrNull { (k, v) ->
            if (k.equals("User-Agent", ignoreCase = true)) v else null
        } ?: this.userAgent

        // The header key is matched case-insensitively and removed, so the agent is sent only
        // once, through setUserAgent. For example, {"user-agent":"X","Referer":"R"} gives
        // userAgent "X" and defaultHeaders {"Referer":"R"}.
        val defaultHeaders = headers.filterKeys { !it.equals("User-Agent", ignoreCase = true) }

        val cronet = cronetEngine
        val executor = cronetExecutor
        return if (cronet != null && executor != null) {
            // Chrome TLS fingerprint
            Log.d(TAG, "[$playerId] Using Cronet (Chrome TLS fingerprint)")
            CronetDataSource.Factory(cronet, executor)
                .setUserAgent(userAgent)
                .setDefaultRequestProperties(defaultHeaders)
        } else {
            // Fallback: OkHttp
            Log.d(TAG, "[$playerId] Using OkHttp fallback")
            OkHttpDataSource.Factory(okHttpClient)
                .setUserAgent(userAgent)
                .setDefaultRequestProperties(defaultHeaders)
        }
    }

    /**
     * groupIndex counts only groups of trackType. With groups [video, audio, audio],
     * selectTrack(audio, 1, 0) picks the second audio group. An out-of-range groupIndex leaves the
     * parameters unchanged, and trackIndex is not checked here.
     */
    fun selectTrack(trackType: Int, groupIndex: Int, trackIndex: Int) {
        val tracks = player.currentTracks
        var count = 0
        for (group in tracks.groups) {
            if (group.type == trackType) {
                if (count == groupIndex) {
                    val override = TrackSelectionOverride(
                        group.mediaTrackGroup,
                        trackIndex
                    )
                    // Clears earlier overrides of this type so only the new one applies, and
                    // re-enables the type in case it was disabled.
                    trackSelector.setParameters(
                        trackSelector.buildUponParameters()
                            .setTrackTypeDisabled(trackType, false)
                            .clearOverridesOfType(trackType)
                            .addOverride(override)
                            .build()
                    )
                    return
                }
                count++
            }
        }
    }

    fun createPlayer(listDecoders: Boolean): ExoPlayer {
        if (listDecoders) {
            try {
                val mediaCodecInfos = MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
                val videoDecoders = mediaCodecInfos
                    .filter { !it.isEncoder }
                    .filter { info -> info.supportedTypes.any { it.startsWith("video/") } }
                    .map { info ->
                        val isHardware = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // From Q onward, the platform flag decides whether a decoder is HW or
                            // SW.
                            !info.isSoftwareOnly
                        } else {
                            // Before Q, a decoder counts as software only by these name prefixes;
                            // every other decoder is labeled HW.
                            !info.name.startsWith("OMX.google.") && !info.name.startsWith("c2.android.")
                        }
                        val type = if (isHardware) "HW" else "SW"
                        "${info.name} [$type]: ${info.supportedTypes.joinToString()}"
                    }
                Log.d(TAG, "[$playerId] Available video decoders (${videoDecoders.size}):")
                videoDecoders.forEach { Log.d(TAG, "[$playerId]   $it") }
                // Goes through sendEvent, so during construction it is queued rather than sent,
                // because dispatchImmediately starts false.
                sendEvent(sessionId, "decoders", mapOf(
                    "list" to videoDecoders.joinToString("\n"),
                    "count" to videoDecoders.size
                ))
            } catch (e: Throwable) {
                Log.w(TAG, "[$playerId] Failed to list decoders: ${e.message}")
            }
        }

        // Built with empty headers, so the default user agent applies. recreatePlayer builds its
        // own source with defaultHeaders.
        val mediaSourceFactory = DefaultMediaSourceFactory(buildDataSourceFactory(emptyMap()))
        val builder = ExoPlayer.Builder(activity)

        // Allow decoder fallback if primary fails
        val renderersFactory = DefaultRenderersFactory(activity).apply {
            if (preferExtensionRenderers) {
                // Extension decoders first, MediaCodec as fallback
                setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            } else {
                // MediaCodec first, extension decoders as fallback
                setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
            }
            setEnableDecoderFallback(true)
        }
        // The same trackSelector instance is reused, so overrides set by selectTrack survive a
        // recreate.
        builder.setRenderersFactory(renderersFactory).setTrackSelector(trackSelector)

        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForRebufferMs)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        val player = builder.setLoadControl(loadControl).setMediaSourceFactory(mediaSourceFactory)
            .build()

        player.addListener(playerListener)
        player.videoChangeFrameRateStrategy = C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS

        // Let the player manage audio focus itself.
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .setUsage(C.USAGE_MEDIA)
            .build()
        // With handleAudioFocus true, the player requests audio focus and reacts to losing it on
        // its own.
        player.setAudioAttributes(audioAttributes, /* handleAudioFocus= */ true)

        // The old session is bound to the previous player, so it is released before a session is
        // built for the new one.
        mediaSession?.release()
        mediaSession = MediaSession.Builder(activity, player)
            .setCallback(RestrictedMediaSessionCallback(isLive))
            .build()


        player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT

        // Every created player gets a new Surface around the same SurfaceTexture, which keeps
        // Flutter's texture id stable; the previous player's Surface is released.
        val texture = textureEntry.surfaceTexture()
        videoSurface?.release()
        videoSurface = Surface(texture)
        player.setVideoSurface(videoSurface)
        return player
    }

    val trackSelector: DefaultTrackSelector = DefaultTrackSelector(activity).apply {
        parameters = buildUponParameters()
            .setPreferredAudioLanguage("fra")
            .setTunnelingEnabled(false)
            .build()
    }
    /**
     * A single listener instance is shared by all players: recreatePlayer detaches it from the old
     * player and createPlayer attaches it to the new one.
     */
    var playerListener = PlayerEventListener(0 , this)
    /**
     * Assigned in init, and replaced by recreatePlayer.
     */
    lateinit var player: ExoPlayer


    fun recreatePlayer() {
        val currentMediaItem = player.currentMediaItem
        val currentPosition = player.currentPosition
        val playWhenReady = player.playWhenReady
        // Only READY or BUFFERING count as playing. From IDLE or ENDED, the new player gets the
        // source and position but is left unprepared.
        val wasPlaying = player.playbackState == Player.STATE_READY || player.playbackState == Player.STATE_BUFFERING

        // Detaching first keeps callbacks from the released player away from the shared listener.
        player.removeListener(playerListener)
        player.release()

        player = createPlayer(false)

        if (currentMediaItem != null) {
            // Uses the stored defaultHeaders rather than the empty map that createPlayer used.
            val mediaSourceFactory = DefaultMediaSourceFactory(buildDataSourceFactory(defaultHeaders))
            val source = mediaSourceFactory.createMediaSource(currentMediaItem)
            player.setMediaSource(source)
            // Seeking before prepare makes loading start at the saved position.
            player.seekTo(currentPosition)
            if (wasPlaying) {
                player.prepare()
                player.playWhenReady = playWhenReady
            }
        }
    }

    var mediaSession: MediaSession? = null
    /** The Surface the player draws into the texture through; released when it is replaced. */
    var videoSurface: Surface? = null
    var defaultHeaders: Map<String, String> = emptyMap()

    /**
     * Property initializers and init run in declaration order, so this block has to stay below
     * trackSelector, playerListener, mediaSession, videoSurface and defaultHeaders, which createPlayer
     * reads.
     */
    init {
        // Install a default CookieManager accepting all cookies if none is set
        if (CookieHandler.getDefault() == null) {
            val cookieManager = CookieManager()
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
            CookieHandler.setDefault(cookieManager)
        }
        // The stream handler is registered before the player exists, so a Flutter listener can
        // attach at any time.
        eventChannel.setStreamHandler(SecondarySinkStreamHandler(this))
        player = createPlayer(true)
    }

    fun sendEvent(sessionId: Long, event: String, extras: Map<String, Any?>) {
        val payload = mutableMapOf<String, Any?>(
            "event" to event,
            "sessionId" to sessionId
        )
        // Extras are merged last, so an extra named "event" or "sessionId" overwrites the base
        // value.
        payload.putAll(extras)

        if (dispatchImmediately) {
            // eventSink is read when the runnable runs on the main thread. If it is null at that
            // point, the event is dropped.
            mainHandler.post { eventSink?.success(payload) }
        } else {
            pendingEvents.add(payload)
        }
    }

    fun cancelPending() {
        // Removes the queued callback only if it has not run yet; the reference is then cleared
        // either way.
        pendingRunnable?.let { mainHandler.removeCallbacks(it) }
        pendingRunnable = null
    }

    private companion object {
        const val TAG = "ExoPlayer"
        const val DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Linux; Android 14; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
    }
}
