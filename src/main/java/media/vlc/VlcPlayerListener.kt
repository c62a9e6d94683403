package media.vlc

import kotlin.jvm.internal.n_2
import org.videolan.libvlc.MediaPlayer
import player.VlcPlaybackSession

/**
 * LibVLC events of one session turned into [session]'s events; those arriving once the session has
 * moved on are dropped. [firstFrameSent] keeps the first video output reported once.
 */
class VlcPlayerListener(
    private val sessionId: Long,
    private val session: VlcPlaybackSession,
    private val firstFrameSent: n_2,
) : MediaPlayer.EventListener {

    override fun onEvent(event: MediaPlayer.Event) {
        if (sessionId != session.sessionId) return
        when (event.type) {
            MediaPlayer.Event.Opening -> state("opening")
            MediaPlayer.Event.Buffering -> {
                // Audio output counts as buffering until the cache is full.
                session.buffering = event.buffering < 100f
                session.sendEvent(sessionId, "buffering", mapOf("percent" to event.buffering.toDouble()))
            }
            MediaPlayer.Event.Playing -> {
                state("playing")
                session.sendTrackInfo(sessionId)
            }
            MediaPlayer.Event.Paused -> state("paused")
            MediaPlayer.Event.Stopped, MediaPlayer.Event.EndReached, MediaPlayer.Event.EncounteredError -> {
                // Nothing plays any more: no countdown, no seek in flight.
                session.pendingFrames = 0
                session.seekPosition = null
                when (event.type) {
                    MediaPlayer.Event.Stopped -> state("stopped")
                    MediaPlayer.Event.EndReached -> state("ended")
                    else -> session.sendEvent(sessionId, "error", mapOf("message" to "VLC playback error"))
                }
            }
            MediaPlayer.Event.ESAdded, MediaPlayer.Event.ESDeleted, MediaPlayer.Event.ESSelected ->
                session.sendTrackInfo(sessionId)
            MediaPlayer.Event.Vout -> if (event.voutCount > 0 && !firstFrameSent.element) {
                firstFrameSent.element = true
                session.sendEvent(sessionId, "firstFrame", emptyMap())
            }
        }
    }

    private fun state(name: String) {
        session.sendEvent(sessionId, "playbackState", mapOf(
            "state" to name,
            "isPlaying" to session.mediaPlayer.isPlaying,
        ))
    }
}
