/*
 * Polls playback position on a handler loop and reports it as "position" events, with kind
 * choosing the target: 0 treats target as a PlaybackSession and reposts every 1000 ms, while any
 * other value treats it as a VlcPlaybackSession and reposts every 200 ms. Each tick checks that
 * sessionId still matches the target's current id before doing anything, and that check ends the
 * loop once the session is replaced.
 */
package player

class PositionPoller(private val kind: Int, private val sessionId: Long, private val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val session = target as PlaybackSession
                // Stopping here also ends rescheduling, so a paused player gets no further ticks
                // until PlayerEventListener posts a new poller when playing resumes.
                if (sessionId != session.sessionId || !session.player.isPlaying) return
                session.sendEvent(sessionId, "position", mapOf(
                    "position" to session.player.currentPosition,               // ms
                    "duration" to session.player.duration,                      // ms
                    "bufferedPosition" to session.player.bufferedPosition       // ms
                ))
                session.mainHandler.postDelayed(this, 1000)
            }
            else -> {
                val vlc = target as VlcPlaybackSession
                // Unlike kind 0, this branch keeps rescheduling while paused and only skips
                // sending; only a session change stops it.
                if (sessionId != vlc.sessionId) return
                val player = vlc.mediaPlayer
                if (player.isPlaying) {
                    val payload = mapOf(
                        "position" to player.time,   // ms
                        "duration" to player.length  // ms
                    )
                    // Audio-output details are attached only for audio-only playback
                    // while frames are still pending.
                    var audioOutput: Map<String, Any?> = emptyMap()
                    if (vlc.observingAudioOnly && vlc.pendingFrames > 0) {
                        if (vlc.audioOnly == true) {
                            vlc.pendingFrames -= 1
                            // Each audio-only tick uses up one pending frame. The seek counts as
                            // finished once time is within 1000 ms of seekPosition: an expected
                            // 30000 with time 30800 clears it.
                            vlc.seekPosition?.let { expected ->
                                if (kotlin.math.abs(player.time - expected) <= 1000) vlc.seekPosition = null
                            }
                            val media = player.media
                            if (media != null) {
                                try {
                                    val buffers = media.stats?.playedAbuffers
                                    audioOutput = mapOf(
                                        "audioOutputEpoch" to vlc.audioOutputEpoch,
                                        "playedAudioBuffers" to buffers,
                                        "audioOnly" to true,
                                        "audioOutputPlaying" to player.isPlaying,
                                        "audioOutputBuffering" to vlc.buffering,
                                        "audioOutputSeeking" to (vlc.seekPosition != null),
                                    )
                                } catch (_: Exception) {
                                    // Swallowed: best-effort stat readout.
                                } finally {
                                    // The Media taken from player.media is released here whether
                                    // or not the stats read threw.
                                    media.release()
                                }
                            }
                        }
                    }
                    // Adding the maps merges them, so with no audio details the event carries only
                    // position and duration.
                    vlc.sendEvent(sessionId, "position", payload + audioOutput)
                }
                vlc.handler.postDelayed(this, 200)
            }
        }
    }
}
