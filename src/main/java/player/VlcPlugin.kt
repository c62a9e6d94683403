/*
 * Handles Flutter method-channel calls that create, drive and dispose VLC playback sessions keyed
 * by a numeric player id. "create" builds a per-player event channel and texture, wraps them in a
 * VlcPlaybackSession and stores it in players. Every other method except the first "dispose"
 * branch looks the session up by its playerId argument first. "play" resets the session's
 * per-playback state and attaches a listener and position poller tagged with the new session id.
 * pause, seekTo and the audio-only handshake methods share audioOutputEpoch, observingAudioOnly
 * and pendingFrames with the session, so replies carrying an older session or epoch are ignored.
 */
package player

import android.net.Uri
import android.util.Log
import com.akyz.player.MainActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry
import org.videolan.libvlc.Media
import org.videolan.libvlc.interfaces.IMedia
import media.vlc.VlcPlayerListener

class VlcPlugin(
    val engine: FlutterEngine,
    val activity: MainActivity,
) : MethodChannel.MethodCallHandler {

    /**
     * Live sessions by player id; entries are added only after create succeeds and removed only by
     * the top-level dispose branch.
     */
    val players: MutableMap<Long, VlcPlaybackSession> = mutableMapOf()

    var nextId: Long = 1L

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "create") {
            // The id is taken before the try, so ids start at 1, only increase, and a failed
            // create still uses up its id.
            val assigned = nextId++
            var textureEntry: TextureRegistry.SurfaceTextureEntry? = null
            try {
                val eventChannel =
                    EventChannel(
                        engine.dartExecutor.binaryMessenger,
                        "com.akyz.player/vlcplayer/events/$assigned")

                // Create TextureRegistry surface
                textureEntry = engine.renderer.createSurfaceTexture()
                val player = VlcPlaybackSession(assigned, activity, eventChannel, textureEntry)

                players[assigned] = player
                // playerId is the key every later call must pass, and textureId identifies the
                // texture the session renders into.
                result.success(mapOf("playerId" to assigned, "textureId" to textureEntry.id()))
            } catch (e: Exception) {
                Log.e("VlcPlayer", "Plugin.create() FAILED: ${e.message}", e)
                // The texture is released only if it was created before the failure; the map is
                // untouched because the session is stored only on success.
                textureEntry?.release()
                result.error("CREATE_FAILED", "VLC init failed: ${e.message}", e.stackTraceToString())
            }
            return
        }
        if (call.method == "dispose") {
            val assigned = call.argument<Number>("playerId")?.toLong()
            if (assigned != null) {
                // A missing or unknown id is ignored, and the call still answers with success.
                players.remove(assigned)?.release()
            }
            result.success(null)
            return
        }
        val assigned = call.argument<Number>("playerId")?.toLong()
        // A missing or unknown playerId answers INVALID_PLAYER and returns before any method is
        // dispatched; a missing id shows as null in the message.
        val player = assigned?.let { players[it] } ?: run {
            result.error("INVALID_PLAYER", "No VLC player with id $assigned", null)
            return
        }
        when (call.method) {
            "play" -> {
                val url = call.argument<String>("url")
                if (url == null) {
                    result.error("MISSING_URL", "URL required", null)
                    return
                }
                // Without a sessionId argument the next session id is the previous one plus one,
                // so 4 becomes 5.
                val sid = call.argument<Number>("sessionId")?.toLong() ?: (player.sessionId + 1)
                @Suppress("UNCHECKED_CAST")
                val headers = call.argument<Map<String, String>>("headers") ?: emptyMap()
                val startMs = call.argument<Number>("startMs")?.toLong()

                // Stop previous
                player.cancelTicker()
                val mp = player.mediaPlayer
                // Removing the listener before stop keeps the old media's stop events from
                // reaching the listener tagged with the old session id.
                mp.setEventListener(null)
                mp.stop()

                // New session
                player.sessionId = sid
                player.audioOutputEpoch = 0L
                player.audioOnly = null
                player.observingAudioOnly = false
                player.pendingFrames = 0
                player.buffering = true
                player.seekPosition = null

                // Attach an event listener for the new session
                mp.setEventListener(VlcPlayerListener(sid, player, kotlin.jvm.internal.n_2()))

                // Create and set media
                val media = Media(player.libVlc, Uri.parse(url))
                // Hardware decoding is enabled for this media, and the caching and user-agent
                // options are set per media.
                media.setHWDecoderEnabled(true, false)
                media.addOption(":network-caching=${player.networkCachingMs}")
                val userAgentHeader = headers["User-Agent"]
                // A caller-supplied User-Agent header overrides the session's userAgent, which
                // setUserAgent can change between plays.
                media.addOption(":http-user-agent=${userAgentHeader ?: player.userAgent}")
                val refererHeader = headers["Referer"]
                refererHeader?.let { media.addOption(":http-referrer=$it") }
                if (startMs != null) {
                    // Milliseconds become fractional seconds, so startMs 90500 yields
                    // ":start-time=90.5".
                    val startSec = startMs / 1000.0
                    media.addOption(":start-time=$startSec")
                }
                mp.media = media
                media.release()

                mp.play()
                // The session keeps at most one poller in ticker, so cancelTicker can later remove
                // exactly the callback posted here.
                player.cancelTicker()
                run {
                    val poller = PositionPoller(1, sid, player)
                    player.ticker = poller
                    player.handler.post(poller)
                }

                result.success(null)
            }

            "pause" -> {
                // Without an audioOutputEpoch argument the epoch advances by one, so 7 becomes 8.
                // Later handshake replies must match the new value.
                val epoch = call.argument<Number>("audioOutputEpoch")?.toLong() ?: (player.audioOutputEpoch + 1)
                player.audioOutputEpoch = epoch
                player.mediaPlayer.pause()
                result.success(null)
            }

            "resume" -> {
                player.mediaPlayer.play()
                result.success(null)
            }

            "stop" -> {
                player.observingAudioOnly = false
                player.pendingFrames = 0
                player.mediaPlayer.stop()
                player.cancelTicker()
                result.success(null)
            }

            "seekTo" -> {
                val epoch = call.argument<Number>("audioOutputEpoch")?.toLong() ?: (player.audioOutputEpoch + 1)
                player.audioOutputEpoch = epoch
                val position = call.argument<Number>("position")?.toLong() ?: 0L
                player.seekPosition = position
                // The frame count restarts only while audio-only output is being observed, using
                // the same value as observeAudioOnlyOutput and sendTrackInfo.
                if (player.observingAudioOnly) player.pendingFrames = 20
                player.mediaPlayer.setTime(position)
                result.success(null)
            }

            "setVolume" -> {
                // Volume defaults to 100 when absent, and toInt truncates a fractional value, so
                // 55.9 becomes 55.
                val volume = call.argument<Number>("volume")?.toInt() ?: 100
                player.mediaPlayer.setVolume(volume)
                result.success(null)
            }

            "setUserAgent" -> {
                val ua = call.argument<String>("userAgent")
                player.userAgent = ua ?: player.userAgent
                result.success(null)
            }

            "audioOnlyOutputAccepted" -> {
                val sid = call.argument<Number>("sessionId")?.toLong()
                // Flags are cleared only when both the session id and the epoch match the current
                // ones. A missing argument compares as null and never matches, so stale replies
                // change nothing.
                if (sid == player.sessionId) {
                    val epoch = call.argument<Number>("audioOutputEpoch")?.toLong()
                    if (epoch == player.audioOutputEpoch) {
                        player.observingAudioOnly = false
                        player.pendingFrames = 0
                    }
                }
                result.success(null)
            }

            "observeAudioOnlyOutput" -> {
                val sid = call.argument<Number>("sessionId")?.toLong()
                if (sid == player.sessionId) {
                    val epoch = call.argument<Number>("audioOutputEpoch")?.toLong()
                    // A missing epoch keeps the current one instead of resetting it.
                    player.audioOutputEpoch = epoch ?: player.audioOutputEpoch
                    player.observingAudioOnly = true
                    // The count starts here only if track detection has already found the media to
                    // be audio-only. Otherwise sendTrackInfo sets it once observingAudioOnly is
                    // true.
                    if (player.audioOnly == true) {
                        player.pendingFrames = 20
                    }
                }
                result.success(null)
            }

            "getAudioTracks" -> {
                result.success(
                    try {
                        VlcPlaybackSession.toTrackList(player.mediaPlayer.audioTracks)
                    } catch (_: Exception) {
                        emptyList<Any>()
                    }
                )
            }

            "getAudioTrack" -> {
                result.success(
                    try {
                        player.mediaPlayer.audioTrack
                    } catch (_: Exception) {
                        -1
                    }
                )
            }

            "setAudioTrack" -> {
                // A missing id becomes -1, and an exception from the player is answered as false
                // rather than as an error.
                val trackId = call.argument<Number>("id")?.toInt() ?: -1
                result.success(
                    try {
                        player.mediaPlayer.setAudioTrack(trackId)
                    } catch (_: Exception) {
                        false
                    }
                )
            }

            "getSpuTracks" -> {
                result.success(
                    try {
                        VlcPlaybackSession.toTrackList(player.mediaPlayer.spuTracks)
                    } catch (_: Exception) {
                        emptyList<Any>()
                    }
                )
            }

            "getSpuTrack" -> {
                result.success(
                    try {
                        player.mediaPlayer.spuTrack
                    } catch (_: Exception) {
                        -1
                    }
                )
            }

            "setSpuTrack" -> {
                val trackId = call.argument<Number>("id")?.toInt() ?: -1
                result.success(
                    try {
                        player.mediaPlayer.setSpuTrack(trackId)
                    } catch (_: Exception) {
                        false
                    }
                )
            }

            "getStreamInfo" -> {
                val mp = player.mediaPlayer
                val info = mutableMapOf<String, Any?>()
                try {
                    // Video codec and size are added only when a current video track exists. If
                    // reading them throws, the map may reach the caller empty.
                    mp.currentVideoTrack?.let { track ->
                        info["videoCodec"] = track.codec
                        info["width"] = track.width
                        info["height"] = track.height
                    }
                } catch (_: Exception) {}
                val media = mp.media
                if (media != null) {
                    try {
                        // The audio codec is found by matching the selected audio track id against
                        // the media's tracks; -1 from a failed query matches no audio track, so
                        // audioCodec is left out.
                        val activeAudioTrackId = try {
                            mp.audioTrack
                        } catch (_: Exception) {
                            -1
                        }
                        for (i in 0 until media.trackCount) {
                            val track = media.getTrack(i) ?: continue
                            if (track.type == IMedia.Track.Type.Audio && track.id == activeAudioTrackId) {
                                info["audioCodec"] = track.codec
                                break
                            }
                        }
                    } finally {
                        // The media obtained from mp.media is released in finally, as
                        // sendTrackInfo does, so a throwing track read still releases it.
                        media.release()
                    }
                }
                result.success(info)
            }

            "dispose" -> {
                player.release()
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }
}
