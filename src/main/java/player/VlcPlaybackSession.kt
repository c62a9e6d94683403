package player

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import com.akyz.player.MainActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.view.TextureRegistry
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia
import media.vlc.VlcPlayerListener

/**
 * Each session owns one LibVLC instance, one MediaPlayer, one texture entry and the Surface around
 * it, and release() frees all four.
 */
class VlcPlaybackSession(
    val playerId: Long,
    activity: MainActivity,
    eventChannel: EventChannel,
    val textureEntry: TextureRegistry.SurfaceTextureEntry,
) {

    val libVlc: LibVLC

    val mediaPlayer: MediaPlayer

    val surface: Surface

    @JvmField
    var eventSink: EventChannel.EventSink? = null

    @JvmField
    var ready: Boolean = false

    var sessionId: Long = 0L

    var audioOutputEpoch: Long = 0L

    var audioOnly: Boolean? = null

    var observingAudioOnly: Boolean = false

    var pendingFrames: Int = 0

    var buffering: Boolean = true

    var seekPosition: Long? = null

    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())

    @JvmField
    val pendingEvents: ArrayList<Map<String, Any?>> = ArrayList()

    var ticker: PositionPoller? = null

    var userAgent: String =
        "Mozilla/5.0 (Linux; Android 14; TV) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"

    val networkCachingMs: Int = 3000

    init {
        // The instance-wide user agent is read once here, so later changes to userAgent reach only
        // the per-media option set in play.
        val options =
            ArrayList(
                listOf(
                    "--no-drop-late-frames",
                    "--no-skip-frames",
                    "--avcodec-fast",
                    "--avcodec-skiploopfilter",
                    "1",
                    "--network-caching=3000",
                    "--live-caching=3000",
                    "--file-caching=1500",
                    "--clock-jitter=0",
                    "--clock-synchro=0",
                    "--http-user-agent=$userAgent",
                    "-vv",
                )
            )
        libVlc = LibVLC(activity, options)
        mediaPlayer = MediaPlayer(libVlc)

        mediaPlayer.setEventListener(VlcPlayerListener(0L, this, kotlin.jvm.internal.n_2()))

        eventChannel.setStreamHandler(SinkStreamHandler(this))

        surface = Surface(textureEntry.surfaceTexture())
        val vout = mediaPlayer.vlcVout
        vout.setVideoSurface(surface, null)
        // The video output size is fixed at 1920x1080 whatever the media resolution.
        vout.setWindowSize(1920, 1080)
        vout.attachViews()
        Log.d("VlcPlayer", "[$playerId] TextureRegistry surface attached (Texture mode)")
    }

    /**
     * Removes any queued run from the main handler so an old poller cannot fire after it is
     * replaced or the session is released.
     */
    fun cancelTicker() {
        val t = ticker
        if (t != null) {
            handler.removeCallbacks(t)
        }
        ticker = null
    }

    fun release() {
        val mp = mediaPlayer
        // The poller is cancelled first so it cannot touch the player while it is being torn down.
        cancelTicker()
        try {
            mp.vlcVout.detachViews()
            mp.stop()
            mp.release()
            // LibVLC is released after the MediaPlayer built from it.
            libVlc.release()
        } catch (e: Exception) {
            Log.w("VlcPlayer", "[$playerId] Release error: ${e.message}")
        }
        // These run outside the try, so the surface and texture are freed even when a VLC release
        // step throws.
        surface.release()
        textureEntry.release()
        Log.d("VlcPlayer", "[$playerId] Released")
    }

    /**
     * Post an event to the Dart side, or buffer it while the event stream is not ready.
     */
    fun sendEvent(
        sessionId: Long,
        event: String,
        extra: Map<String, Any?>,
    ) {
        // Keys in extra are added after these two, so an extra "event" or "sessionId" key replaces
        // them.
        val base =
            mapOf<String, Any>(
                "event" to event,
                "sessionId" to sessionId,
            )
        val payload = base + extra
        if (ready) {
            // Delivery is posted to the main looper, and the event is dropped if no sink is
            // attached at that moment.
            handler.post { eventSink?.success(payload) }
        } else {
            pendingEvents.add(payload)
        }
    }

    /**
     * Detect whether the current media is audio-only, then report the
     * audio and subtitle tracks for the given session.
     */
    fun sendTrackInfo(sessionId: Long) {
        val mp = mediaPlayer
        val media = mp.media
        var detected: Boolean? = null
        if (media != null) {
            try {
                if (media.trackCount > 0) {
                    detected = detectAudioOnly(media, mp)
                }
            } catch (_: Exception) {
                // ignore
            } finally {
                // The media reference is released in finally, so it is dropped even when track
                // inspection throws.
                media.release()
            }
        }
        // This stays null when there is no media, no tracks yet, or detection threw.
        audioOnly = detected
        // A countdown of 20 is armed only when audio-only is confirmed and Dart is already
        // observing; anything else clears it.
        if (audioOnly != true) {
            pendingFrames = 0
        } else if (observingAudioOnly) {
            pendingFrames = 20
        }
        val audioTracksList =
            try {
                toTrackList(mp.audioTracks)
            } catch (_: Exception) {
                emptyList()
            }
        val selectedAudio =
            try {
                mp.audioTrack
            } catch (_: Exception) {
                -1
            }
        sendEvent(
            sessionId,
            "audioTracks",
            mapOf(
                "tracks" to audioTracksList,
                "audioOnly" to audioOnly,
                "selected" to selectedAudio,
            ),
        )
        val spuTracksList =
            try {
                toTrackList(mp.spuTracks)
            } catch (_: Exception) {
                emptyList()
            }
        val selectedSpu =
            try {
                mp.spuTrack
            } catch (_: Exception) {
                -1
            }
        sendEvent(
            sessionId,
            "subtitleTracks",
            mapOf(
                "tracks" to spuTracksList,
                "selected" to selectedSpu,
            ),
        )
    }

    companion object {
        /**
         * A null array yields an empty list, and negative ids are dropped, matching the -1 used
         * elsewhere for no track.
         */
        fun toTrackList(tracks: Array<MediaPlayer.TrackDescription>?): List<Map<String, Any>> =
            (tracks ?: arrayOf()).filter { it.id >= 0 }.map {
                mapOf<String, Any>(
                    "id" to it.id,
                    "name" to it.name)
            }

        /**
         * Determine whether a LibVLC [IMedia] contains only audio tracks.
         *
         * @return `true` if audio-only with an audio track selected, `false` if it has any
         *   video track or no usable audio, or `null` if some track type is not known.
         */
        private fun detectAudioOnly(media: IMedia, mp: MediaPlayer): Boolean? {
            var hasAudio = false
            var hasVideo = false
            var hasUnknown = false
            for (i in 0 until media.trackCount) {
                val track = media.getTrack(i)
                when (track?.type) {
                    IMedia.Track.Type.Video -> hasVideo = true
                    IMedia.Track.Type.Audio -> hasAudio = true
                    IMedia.Track.Type.Text -> {}
                    else -> hasUnknown = true
                }
            }
            // The checks run in this order on purpose: any video track returns false even when
            // other types are unresolved. An unknown type returns null so detection can be
            // retried, and text tracks never affect the result.
            if (hasVideo) return false // definitely has video frames
            if (hasUnknown) return null // track types not resolved yet
            if (hasAudio) {
                // Only counts as audio-only while an audio track is selected.
                val activeTrack = try { mp.audioTrack } catch (_: Exception) { -1 }
                // With audio track 2 selected this gives true; with no selection (-1) the media
                // counts as not audio-only.
                return activeTrack >= 0
            }
            return false
        }
    }
}
