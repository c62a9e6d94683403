/*
 * Routes Flutter method-channel calls to PlaybackSession objects kept in a map under numeric
 * player ids. A "create" call must come first: it allocates an id, a render texture and a
 * per-player event channel, then returns playerId and textureId to Dart. Apart from "dispose",
 * every call looks up its session by "playerId" and fails with INVALID_PLAYER when the id is
 * unknown. "play" starts a new session number and rebuilds the media source, settings calls change
 * session fields and then call recreatePlayer, and "dispose" tears the session down and drops it
 * from the map.
 */
package player

import android.util.Log
import android.view.Surface

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory

import com.akyz.player.MainActivity

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry

class ExoPlayerMethodHandler(
    val engine: FlutterEngine,
    val activity: MainActivity
) : MethodChannel.MethodCallHandler {

    // Multi-player support: playerId → PlaybackSession
    val players = mutableMapOf<Long, PlaybackSession>()
    /**
     * Only ever incremented, so this handler does not hand out an id twice, even after dispose:
     * the first create returns 1, the next 2.
     */
    var nextPlayerId = 1L

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "create" -> {
                // Post-increment reads the id and then advances the counter, so a create that
                // later fails still uses up its id.
                val playerId = nextPlayerId++
                var textureEntry: TextureRegistry.SurfaceTextureEntry? = null

                try {
                    // Each player gets its own EventChannel for events
                    val eventChannel = EventChannel(
                        engine.dartExecutor.binaryMessenger, "com.akyz.player/exoplayer/events/$playerId"
                    )
                    // The texture is created before the session exists, so if any later step
                    // throws, the catch block is what releases it.
                    textureEntry = engine.renderer.createSurfaceTexture()

                    // A missing isLive argument is treated as live.
                    val isLive = call.argument<Boolean>("isLive") ?: true
                    val controller =
                        PlaybackSession(playerId, activity, eventChannel, textureEntry, isLive)
                    // The session is stored only after its constructor returns, so a throwing
                    // constructor leaves the map unchanged.
                    players[playerId] = controller

                    result.success(
                        mapOf(
                            "playerId" to playerId, "textureId" to textureEntry.id()
                        )
                    )
                    // Print detailed error to logcat
                } catch (e: Throwable) {
                    Log.e("ExoPlayer", "Plugin.create() FAILED: ${e.message}", e)
                    // textureEntry is still null here when createSurfaceTexture itself threw,
                    // hence the safe call.
                    textureEntry?.release()
                    // The full stack trace goes to Dart as the error details.
                    result.error("CREATE_FAILED", "ExoPlayer init failed: ${e.message}", e.stackTraceToString())
                }
            }

            "dispose" -> {
                // The id is read as Number because the standard codec may deliver an Int or a Long
                // depending on its size; toLong makes the map key type match.
                val id = call.argument<Number>("playerId")?.toLong()
                // A missing or unknown id releases nothing and still answers success, so calling
                // dispose twice is harmless.
                id?.let { pid ->
                    players[pid]?.let { pc ->
                        pc.cancelPending()

                        // Release MediaSession first
                        pc.mediaSession?.release()
                        pc.mediaSession = null

                        // The listener is detached before release, so it gets no callbacks while
                        // the player shuts down.
                        pc.player.removeListener(pc.playerListener)
                        // The player lets go of the surface before the surface itself is released
                        // two lines below.
                        pc.player.clearVideoSurface()
                        pc.player.release()
                        pc.videoSurface?.release()
                        pc.cronetEngine?.shutdown()
                        pc.cronetEngine = null
                        pc.cronetExecutor?.shutdown()
                        pc.cronetExecutor = null
                        pc.defaultHeaders = emptyMap()
                        // The texture is released only after the player no longer renders into it.
                        pc.textureEntry.release()
                        // Clearing the stream handler stops this channel from dispatching to the
                        // disposed session.
                        pc.eventChannel.setStreamHandler(null)
                        pc.pendingEvents.clear()
                    }
                    // Removal happens after teardown and runs even when no session was found.
                    players.remove(pid)
                }
                result.success(null)
            }

            // ── All commands below target a specific player ──

            else -> {
                val pid = call.argument<Number>("playerId")?.toLong()
                val pc = pid?.let { players[it] }
                // This covers both a missing playerId and an id with no session, e.g. one that was
                // already disposed.
                if (pc == null) {
                    result.error("INVALID_PLAYER", "No player with id $pid", null)
                    return
                }
                when (call.method) {
                    "play" -> {
                        val url = call.argument<String>("url")
                        if (url != null) {
                            // The caller may pass its own session id; otherwise the next one is
                            // the previous plus one, e.g. sessionId 4 gives 5.
                            val baseSessionId = pc.sessionId
                            val requestedSession = call.argument<Number>("sessionId")?.toLong()
                            val newSessionId = requestedSession ?: (baseSessionId + 1)

                            // Remove listener and clear pending events before stop
                            pc.player.removeListener(pc.playerListener)
                            pc.cancelPending()
                            // Stopping happens while no listener is attached, so events from
                            // tearing down the old media are not reported under either session id.
                            pc.player.stop()
                            pc.sessionId = newSessionId
                            // A new session re-arms the one-time stereo fallback in onPlayerError.
                            pc.stereoFallbackTried = false

                            // Create new listener for this session
                            pc.playerListener = PlayerEventListener(newSessionId, pc)
                            // The new listener is bound to newSessionId, so events it sends can be
                            // matched to this play request.
                            pc.player.addListener(pc.playerListener)

                            // mediaId = session id string
                            val builder = MediaItem.Builder().setUri(url).setMediaId(newSessionId.toString())
                            val mediaItem = builder.build()
                            // toMap stores a separate copy of the headers on the session; missing
                            // headers become an empty map, and the data source factory is built
                            // from the stored copy.
                            pc.defaultHeaders = (call.argument<Map<String, String>>("headers") ?: emptyMap()).toMap()
                            val mediaSource = DefaultMediaSourceFactory(pc.buildDataSourceFactory(pc.defaultHeaders)).createMediaSource(mediaItem)
                            pc.player.setMediaSource(mediaSource)

                            // Optional start position
                            val startMs = call.argument<Number>("startMs")?.toLong()
                            // Seeking before prepare makes loading begin at startMs rather than at
                            // the start.
                            if (startMs != null) pc.player.seekTo(startMs)

                            pc.player.prepare()
                            pc.player.playWhenReady = true
                        }
                        // A call without a url still answers success and leaves the current
                        // playback untouched.
                        result.success(null)
                    }

                    "stop" -> {
                        pc.player.stop()
                        result.success(null)
                    }

                    "pause" -> {
                        pc.player.playWhenReady = false
                        result.success(null)
                    }

                    "playOrPause" -> {
                        val player = pc.player
                        // The toggle reads isPlaying, not playWhenReady, so while buffering with
                        // playWhenReady already true this sets it true again instead of pausing.
                        player.playWhenReady = !player.isPlaying
                        result.success(null)
                    }

                    "resume" -> {
                        pc.player.playWhenReady = true
                        result.success(null)
                    }

                    // ── Seek support ──────────────────────────────────────
                    "seekTo" -> {
                        // A missing position seeks to 0.
                        val pos = call.argument<Number>("position")?.toLong() ?: 0L
                        pc.player.seekTo(pos)
                        result.success(null)
                    }

                    "getPosition" -> {
                        // Values are in milliseconds; duration is C.TIME_UNSET while it is not
                        // known.
                        result.success(
                            mapOf(
                                "position" to pc.player.currentPosition,
                                "duration" to pc.player.duration,
                                "bufferedPosition" to pc.player.bufferedPosition,
                            )
                        )
                    }

                    "getStreamInfo" -> {
                        // Each format is null when no track of that kind is playing; codec names
                        // then fall back to the MIME type, and width and height fall back to 0.
                        val vf = pc.player.videoFormat
                        val af = pc.player.audioFormat
                        result.success(
                            mapOf(
                                "videoCodec" to (vf?.codecs ?: vf?.sampleMimeType),
                                "audioCodec" to (af?.codecs ?: af?.sampleMimeType),
                                "width" to (vf?.width ?: 0),
                                "height" to (vf?.height ?: 0),
                                "videoBitrate" to (vf?.bitrate?.toString()),
                                "audioBitrate" to (af?.bitrate?.toString()),
                            )
                        )
                    }

                    "setVolume" -> {
                        // A missing volume means full volume (1f); the value is passed on without
                        // clamping.
                        val volume = call.argument<Number>("volume")?.toFloat() ?: 1f
                        pc.player.volume = volume
                        result.success(null)
                    }

                    // Configure buffer and User-Agent settings, then recreate the player
                    "configureSettings" -> {
                        // Each value is optional; only the ones supplied overwrite the session,
                        // and the rest keep their current values.
                        val bufMin = call.argument<Number>("bufferMinMs")?.toInt()
                        val bufMax = call.argument<Number>("bufferMaxMs")?.toInt()
                        val bufPlay = call.argument<Number>("bufferPlaybackMs")?.toInt()
                        val bufRebuf = call.argument<Number>("bufferRebufferMs")?.toInt()
                        val ua = call.argument<String>("userAgent")

                        if (bufMin != null) {
                            pc.minBufferMs = bufMin
                        }
                        if (bufMax != null) {
                            pc.maxBufferMs = bufMax
                        }
                        if (bufPlay != null) {
                            pc.bufferForPlaybackMs = bufPlay
                        }
                        if (bufRebuf != null) {
                            pc.bufferForRebufferMs = bufRebuf
                        }
                        // A blank or missing user agent keeps the existing one.
                        if (!ua.isNullOrBlank()) {
                            pc.userAgent = ua
                        }

                        // The log shows only the first 40 characters of the user agent.
                        Log.d(
                            "ExoPlayer",
                            "[$pid] Settings: buffer=${pc.minBufferMs}/${pc.maxBufferMs}ms UA=${
                                pc.userAgent.take(40)
                            }..."
                        )
                        // The player is rebuilt even when no setting was supplied.
                        pc.recreatePlayer()
                        result.success(null)
                    }

                    "configureBuffer" -> {
                        // Unlike configureSettings, missing arguments fall back to fixed defaults,
                        // so all four fields are always overwritten; e.g. sending only minMs 10000
                        // also resets maxMs to 35000.
                        val min = call.argument<Number>("minMs")?.toInt() ?: 20000
                        val max = call.argument<Number>("maxMs")?.toInt() ?: 35000
                        val play = call.argument<Number>("playbackMs")?.toInt() ?: 1500
                        val rebuf = call.argument<Number>("rebufferMs")?.toInt() ?: 3000
                        pc.minBufferMs = min; pc.maxBufferMs = max
                        pc.bufferForPlaybackMs = play; pc.bufferForRebufferMs = rebuf
                        Log.d("ExoPlayer", "[$pid] Buffer config: min=${min}ms max=${max}ms")
                        pc.recreatePlayer()
                        result.success(null)
                    }

                    "setUserAgent" -> {
                        val ua = call.argument<String>("userAgent")
                        // With a blank or missing user agent nothing changes and the player is not
                        // rebuilt, but the call still answers success.
                        if (!ua.isNullOrBlank()) {
                            pc.userAgent = ua
                            Log.d("ExoPlayer", "[$pid] User-Agent updated: ${ua.take(60)}...")
                            pc.recreatePlayer()
                        }
                        result.success(null)
                    }

                    "resetHardwareDecoding" -> {
                        // The flag only takes effect through the rebuild that follows.
                        pc.preferExtensionRenderers = false
                        pc.recreatePlayer()
                        result.success(null)
                    }

                    "forceSoftwareDecoding" -> {
                        pc.preferExtensionRenderers = true
                        pc.recreatePlayer()
                        result.success(null)
                    }

                    "setAudioTrack" -> {
                        // Missing indices reach selectTrack as -1.
                        val groupIndex = call.argument<Number>("groupIndex")?.toInt() ?: -1
                        val trackIndex = call.argument<Number>("trackIndex")?.toInt() ?: -1
                        pc.selectTrack(C.TRACK_TYPE_AUDIO, groupIndex, trackIndex)
                        result.success(null)
                    }

                    "setSubtitleTrack" -> {
                        val groupIndex = call.argument<Number>("groupIndex")?.toInt() ?: -1
                        val trackIndex = call.argument<Number>("trackIndex")?.toInt() ?: -1
                        pc.selectTrack(C.TRACK_TYPE_TEXT, groupIndex, trackIndex)
                        result.success(null)
                    }

                    "enableSubtitles" -> {
                        // buildUponParameters keeps every other track-selection setting and
                        // changes only whether text tracks are disabled.
                        pc.trackSelector.setParameters(
                            pc.trackSelector.buildUponParameters()
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                .build()
                        )
                        result.success(null)
                    }

                    "disableSubtitles" -> {
                        pc.trackSelector.setParameters(
                            pc.trackSelector.buildUponParameters()
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                                .build()
                        )
                        result.success(null)
                    }

                    // Tunneling on, Surface removed from the player (SurfaceView renders)
                    "switchToSurfaceView" -> {
                        pc.trackSelector.setParameters(
                            pc.trackSelector.buildUponParameters().setTunnelingEnabled(true).build()
                        )
                        // The session's videoSurface field is kept, not released, so a later
                        // switchToTexture can release it when it installs a new one.
                        pc.player.clearVideoSurface()
                        Log.d("ExoPlayer", "[$pid] Switched to SurfaceView mode (tunneling ON)")
                        result.success(null)
                    }

                    "switchToTexture" -> {
                        pc.trackSelector.setParameters(
                            pc.trackSelector.buildUponParameters().setTunnelingEnabled(false).build()
                        )
                        // A new Surface wraps the same texture on each switch; the one it replaces
                        // is released.
                        val surface = Surface(pc.textureEntry.surfaceTexture())
                        // The new surface is set on the player before the old one is released, so
                        // the player never holds a released surface.
                        pc.player.setVideoSurface(surface)
                        pc.videoSurface?.release()
                        pc.videoSurface = surface
                        Log.d("ExoPlayer", "[$pid] Switched to Texture mode (tunneling OFF)")
                        result.success(null)
                    }

                    else -> result.notImplemented()
                }
            }
        }
    }
}
