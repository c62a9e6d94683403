/*
 * Turns Media3 player callbacks into named events sent through the shared PlaybackSession, each
 * tagged with the listener's sessionId. Every handler first compares that id with
 * session.sessionId and returns when they differ, so a listener still attached after the session
 * moves on stays silent. Changes in playing state start or cancel a PositionPoller that is kept in
 * session.pendingRunnable and posted on session.mainHandler. Errors are either recovered in place
 * (live-window reset, one stereo retry) or classified and reported with the current video format,
 * and track changes are flattened into audio and subtitle lists.
 */
package player

import android.util.Log

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi

/**
 * sessionId is fixed at construction, while session.sessionId is read on every callback; the two
 * match only while this listener belongs to the current session.
 */
@OptIn(UnstableApi::class)
class PlayerEventListener(
    private val sessionId: Long,
    private val session: PlaybackSession
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (sessionId != session.sessionId) return
        // Unmapped state ints become "unknown"; isPlaying, duration and position are read from the
        // player when the event fires rather than passed in by the callback.
        val stateName = when (playbackState) {
            Player.STATE_BUFFERING -> "buffering"
            Player.STATE_READY -> "ready"
            Player.STATE_ENDED -> "ended"
            Player.STATE_IDLE -> "idle"
            else -> "unknown"
        }
        session.sendEvent(sessionId, "playbackState", mapOf(
            "state" to stateName,
            "isPlaying" to session.player.isPlaying,
            "duration" to session.player.duration,
            "position" to session.player.currentPosition
        ))
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (sessionId != session.sessionId) return
        session.sendEvent(sessionId, "isPlaying", mapOf("isPlaying" to isPlaying))

        // cancelPending runs before the new kind-0 poller is stored in pendingRunnable and posted;
        // kind 0 selects the PlaybackSession branch of PositionPoller, which stops rescheduling
        // itself once isPlaying reads false.
        if (isPlaying) {
            session.cancelPending()
            val runnable = PositionPoller(0, sessionId, session)
            session.pendingRunnable = runnable
            session.mainHandler.post(runnable)
        } else {
            session.cancelPending()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        if (sessionId != session.sessionId) return
        val code = error.errorCode
        val codeName = error.errorCodeName
        val id = session.playerId
        Log.e("ExoPlayer", "[$id] ERROR code=$code type=$codeName")

        // Behind the live window: seek to the default (live) position and prepare again
        if (code == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // No error event is sent for this code; the player is sent back to its default
            // position and prepared again.
            Log.d("ExoPlayer", "[$id] Behind live window — auto-recovering")
            session.player.seekToDefaultPosition()
            session.player.prepare()
            return
        }

        // Audio track init/write failure: force stereo output and retry once
        val isAudioError = !session.stereoFallbackTried &&
            (code == PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED ||
             code == PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED)
        // The flag is set before retrying, so a second audio-track failure skips this branch and
        // is reported like any other error; the selector is capped at 2 audio channels and the
        // player is prepared again.
        if (isAudioError) {
            session.stereoFallbackTried = true
            Log.d("ExoPlayer", "[$id] Audio track error (code=$code) — forcing stereo output")
            session.trackSelector.setParameters(
                session.trackSelector.buildUponParameters()
                    .setMaxAudioChannelCount(2)
                    .build()
            )
            session.player.prepare()
            return
        }

        // Codes other than bad HTTP status are grouped by literal values: 2006 gives "network",
        // 3002 gives "source", 5001 gives "decoder", and an unlisted code gives "unknown".
        val errorType = when (code) {
            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> {
                // Walks the cause chain and reads a declared int field named responseCode, else
                // statusCode, by reflection; getDeclaredField does not search superclasses, so
                // only fields declared on the cause's own class are found. A cause holding
                // responseCode 404 yields "httpError:404", and no readable field yields plain
                // "httpError".
                val httpCode = generateSequence(error.cause) { it.cause }
                    .mapNotNull { cause ->
                        try {
                            val field = cause.javaClass.getDeclaredField("responseCode")
                            field.isAccessible = true
                            field.getInt(cause)
                        } catch (_: Exception) {
                            try {
                                val field = cause.javaClass.getDeclaredField("statusCode")
                                field.isAccessible = true
                                field.getInt(cause)
                            } catch (_: Exception) {
                                null
                            }
                        }
                    }
                    .firstOrNull()
                if (httpCode != null) "httpError:$httpCode" else "httpError"
            }
            in 2000..2002, 2006, 2007 -> "network"
            in 3001..3004, 2005, 2008 -> "source"
            in 4001..4003, 5001, 5002 -> "decoder"
            else -> "unknown"
        }

        // videoDetail is null when the player has no video format; a missing mime or codecs prints
        // "?" and a missing colorInfo prints ct=-1.
        val videoDetail = session.player.videoFormat?.let { fmt ->
            val mime = fmt.sampleMimeType ?: "?"
            val codecs = fmt.codecs ?: "?"
            val ct = fmt.colorInfo?.colorTransfer ?: -1
            "${fmt.width}x${fmt.height} $mime codecs=$codecs ct=$ct"
        }

        session.sendEvent(sessionId, "error", mapOf(
            "errorType" to errorType,
            "errorCode" to code,
            "message" to (error.message ?: "Unknown error"),
            "videoFormat" to videoDetail
        ))
    }

    override fun onRenderedFirstFrame() {
        if (sessionId != session.sessionId) return
        Log.d("ExoPlayer", "[${session.playerId}] First frame rendered")
        session.sendEvent(sessionId, "firstFrame", emptyMap<String, Any?>())
    }

    @Suppress("DEPRECATION")
    override fun onTracksChanged(tracks: Tracks) {
        if (sessionId != session.sessionId) return

        // Only selected video tracks are logged here; nothing about video tracks goes into the
        // event.
        for (group in tracks.groups) {
            if (group.type == C.TRACK_TYPE_VIDEO) {
                for (i in 0 until group.length) {
                    if (group.isTrackSelected(i)) {
                        val fmt = group.getTrackFormat(i)
                        Log.d("ExoPlayer", "[${session.playerId}] VIDEO TRACK SELECTED: " +
                            "codec=${fmt.sampleMimeType} " +
                            "size=${fmt.width}x${fmt.height} " +
                            "codecs=${fmt.codecs} " +
                            "colorTransfer=${fmt.colorInfo?.colorTransfer} " +
                            "colorSpace=${fmt.colorInfo?.colorSpace} " +
                            "colorRange=${fmt.colorInfo?.colorRange} " +
                            "hdrStaticInfo=${fmt.colorInfo?.hdrStaticInfo != null} " +
                            "bitrate=${fmt.bitrate}"
                        )
                    }
                }
            }
        }

        // Group indices count only groups of the same type, not positions in tracks.groups: for
        // groups [video, audio, text, audio] the audio groups get 0 and 1 and the text group gets
        // 0. Every track in a group is listed, selected or not.
        var audioGroupIndex = 0
        val audioTracks = tracks.groups
            .filter { it.type == C.TRACK_TYPE_AUDIO }
            .flatMap { group ->
                val gi = audioGroupIndex++
                (0 until group.length).map { trackIdx ->
                    val fmt = group.getTrackFormat(trackIdx)
                    // A format without an id falls back to "groupIndex:trackIndex", for example
                    // "1:0".
                    mapOf(
                        "groupIndex" to gi,
                        "trackIndex" to trackIdx,
                        "id" to (fmt.id ?: "$gi:$trackIdx"),
                        "title" to fmt.label,
                        "language" to fmt.language,
                        "channelCount" to fmt.channelCount,
                        "isSelected" to group.isTrackSelected(trackIdx)
                    )
                }
            }

        var subGroupIndex = 0
        val subtitleTracks = tracks.groups
            .filter { it.type == C.TRACK_TYPE_TEXT }
            .flatMap { group ->
                val gi = subGroupIndex++
                (0 until group.length).map { trackIdx ->
                    val fmt = group.getTrackFormat(trackIdx)
                    mapOf(
                        "groupIndex" to gi,
                        "trackIndex" to trackIdx,
                        "id" to (fmt.id ?: "$gi:$trackIdx"),
                        "title" to fmt.label,
                        "language" to fmt.language,
                        "isSelected" to group.isTrackSelected(trackIdx)
                    )
                }
            }

        session.sendEvent(sessionId, "tracksChanged", mapOf(
            "audioTracks" to audioTracks,
            "subtitleTracks" to subtitleTracks
        ))
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        if (sessionId != session.sessionId) return
        // Sizes with a zero width or height are skipped and no event is sent; a missing format or
        // colorInfo reports colorTransfer as Format.NO_VALUE.
        if (videoSize.width > 0 && videoSize.height > 0) {
            val fmt = session.player.videoFormat
            val mime = fmt?.sampleMimeType
            val codecs = fmt?.codecs
            val ct = fmt?.colorInfo?.colorTransfer ?: Format.NO_VALUE
            Log.d("ExoPlayer", "[${session.playerId}] videoSize=${videoSize.width}x${videoSize.height} codec=$mime codecs=$codecs colorTransfer=$ct")
            session.sendEvent(sessionId, "videoSize", mapOf(
                "width" to videoSize.width,
                "height" to videoSize.height,
                "codec" to (mime ?: "unknown"),
                "codecs" to (codecs ?: "unknown"),
                "colorTransfer" to ct
            ))
        }
    }
}
