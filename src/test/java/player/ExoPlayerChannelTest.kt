/*
 * Drives the ExoPlayer method channel of a Robolectric-built MainActivity the way Dart would. Each
 * test calls the handler directly with a MethodCall and a Reply, then checks the results, the
 * error codes and the events collected from the per-player event channel. A mock HTTP server
 * supplies playlists, so request headers and status codes can be checked. Calls follow the
 * channel's lifecycle: create yields a playerId and textureId, listen subscribes to that id's
 * events, play loads a URL, and dispose frees the texture, after which the id is refused with
 * INVALID_PLAYER.
 */
package player

import android.os.Bundle
import android.view.SurfaceView
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionError
import androidx.media3.session.SessionResult
import androidx.media3.session.legacy.MediaSessionManager
import com.akyz.player.MainActivity
import io.flutter.plugin.common.MethodCall
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExoPlayerChannelTest {
    /**
     * Started as soon as the test instance is built and closed in close after each test. It
     * answers requests with queued responses, in the order they were queued.
     */
    private val server = MockWebServer().apply { start() }
    /**
     * JUnit builds a new instance for each test method, so each test gets its own activity, engine
     * and handlers.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor
    /**
     * Cast to the concrete handler so that tests can reach its players map.
     */
    private val exo = messenger.getHandler("com.akyz.player/exoplayer") as ExoPlayerMethodHandler
    /**
     * Every listened channel appends to this one list. named filters it by the "event" key.
     */
    private val events = mutableListOf<Map<*, *>>()

    @After
    fun close() = server.close()

    /**
     * Returns the Reply so the caller can read value or code afterwards.
     */
    private fun call(method: String, args: Map<String, Any?>) =
        Reply().also { exo.onMethodCall(MethodCall(method, args), it) }

    private fun create(args: Map<String, Any?> = emptyMap()) = call("create", args).value as Map<*, *>

    /**
     * The channel name embeds the player id, so listen can only follow create.
     */
    private fun listen(id: Any?) = messenger.listen("com.akyz.player/exoplayer/events/$id", events)

    private fun named(name: String) = events.filter { it["event"] == name }

    /**
     * Turns a list of track maps into their isSelected flags, keeping the order, for example
     * [true, false] for English selected and Deutsch not.
     */
    private fun selected(tracks: Any?) = (tracks as List<*>).map { (it as Map<*, *>)["isSelected"] }

    @Test
    fun playsHlsMasterWithHeadersTracksAndRecreates() {
        // Several copies are queued because the player is rebuilt later in the test and each load
        // fetches the playlist again.
        repeat(4) { server.enqueue(MockResponse(body = hlsMaster)) }
        val created = create()
        val id = created["playerId"] as Long
        // create registers a texture with the engine's renderer. Dispose must remove it again.
        assertTrue(activity.flutterEngine.renderer.textures.containsKey(created["textureId"]))
        listen(id)
        // The header key is passed in lowercase. The check below reads User-Agent, and OkHttp
        // header lookup ignores case. startMs 5000 sets the starting position that the position
        // check relies on.
        call("play", mapOf("playerId" to id, "url" to server.url("/master.m3u8").toString(), "startMs" to 5000,
            "headers" to mapOf("user-agent" to "TestAgent/1", "Referer" to "http://ref.test/")))
        // takeRequest waits up to five seconds; the !! fails the test if no request arrived.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("TestAgent/1", request.headers["User-Agent"])
        assertEquals("http://ref.test/", request.headers["Referer"])
        // The wait ends on videoSize, and the ordering checks below read the events listed by
        // then.
        pumpUntil { named("videoSize").isNotEmpty() }
        // The decoder list queued while nobody listened is flushed first.
        assertEquals("decoders", events[0]["event"])
        // The exact list shows that the state went from buffering straight to ready.
        assertEquals(listOf("buffering", "ready"), named("playbackState").map { it["state"] })
        assertEquals(true, named("isPlaying").single()["isPlaying"])
        val tracks = named("tracksChanged").single()
        assertEquals(listOf("English", "Deutsch"), (tracks["audioTracks"] as List<*>).map { (it as Map<*, *>)["title"] })
        assertEquals(listOf(true, false), selected(tracks["audioTracks"]))
        assertEquals(listOf(false), selected(tracks["subtitleTracks"]))
        val info = call("getStreamInfo", mapOf("playerId" to id)).value as Map<*, *>
        // Keys are read in a fixed order so that one list comparison checks codecs and size
        // together.
        assertEquals(listOf("avc1.64001f", "mp4a.40.2", 1280, 720), listOf("videoCodec", "audioCodec", "width", "height").map { info[it] })

        idle(1000)
        // Starting at 5000 ms and idling 1000 ms gives a reported position of at least 6000.
        assertTrue(named("position").last()["position"] as Long >= 6000L)

        // Audio group 1 is Deutsch, the second entry of the list above, so after selection the
        // flags read [false, true].
        call("setAudioTrack", mapOf("playerId" to id, "groupIndex" to 1, "trackIndex" to 0))
        call("setSubtitleTrack", mapOf("playerId" to id, "groupIndex" to 0, "trackIndex" to 0))
        // idle(0) runs pending work without moving time, so the tracksChanged event for both
        // selections is delivered.
        idle(0)
        val after = named("tracksChanged").last()
        assertEquals(listOf(false, true), selected(after["audioTracks"]))
        assertEquals(listOf(true), selected(after["subtitleTracks"]))

        // The entry stays the same across rebuilds, while its player property is replaced.
        val pc = exo.players[id]!!
        // Both methods rebuild the player. Each pass checks that the new instance keeps the media
        // item, does not move the position back, resumes playing and sends the stored headers
        // again.
        for (method in listOf("configureBuffer", "forceSoftwareDecoding")) {
            val old = pc.player
            val position = old.currentPosition
            // Cleared so that named("isPlaying") waits for the new player's event, not an old one.
            events.clear()
            call(method, mapOf("playerId" to id))
            assertNotSame(old, pc.player)
            assertEquals("master.m3u8", pc.player.currentMediaItem!!.localConfiguration.uri.lastPathSegment)
            assertTrue(pc.player.currentPosition >= position)
            pumpUntil { named("isPlaying").isNotEmpty() }
            assertEquals("TestAgent/1", server.takeRequest(5, TimeUnit.SECONDS)!!.headers["User-Agent"])
            // The selector keeps the chosen audio track.
            assertEquals(listOf(false, true), selected(named("tracksChanged").last()["audioTracks"]))
        }
        // After forceSoftwareDecoding the renderers factory prefers extension renderers.
        // resetHardwareDecoding sets the mode back to ON.
        assertEquals(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER, pc.player.renderersFactory.extensionRendererMode)
        call("resetHardwareDecoding", mapOf("playerId" to id))
        assertEquals(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON, pc.player.renderersFactory.extensionRendererMode)

        // The SurfaceView platform view attaches to the player and detaches on dispose.
        val view = activity.flutterEngine.platformViewsController.registry.getFactory("com.akyz.player/exoplayer_view")
            .create(activity, 0, mapOf("playerId" to id))
        assertTrue(view.view is SurfaceView && pc.player.videoOutput === view.view)
        view.dispose()
        assertNull(pc.player.videoOutput)

        call("dispose", mapOf("playerId" to id))
        assertFalse(activity.flutterEngine.renderer.textures.containsKey(created["textureId"]))
        // After dispose the id is gone from players, so any call on it is refused.
        assertEquals("INVALID_PLAYER", call("getPosition", mapOf("playerId" to id)).code)
    }

    @Test
    fun badStatusGivesHttpErrorAndUnknownIdIsInvalid() {
        // An unknown id is refused before any network request is made.
        assertEquals("INVALID_PLAYER", call("play", mapOf("playerId" to 99, "url" to "http://x/")).code)
        server.enqueue(MockResponse(code = 404))
        val id = create()["playerId"]
        listen(id)
        call("play", mapOf("playerId" to id, "url" to server.url("/gone.m3u8").toString()))
        pumpUntil { named("error").isNotEmpty() }
        // The error type is "httpError:" followed by the HTTP status.
        assertEquals("httpError:404", named("error").single()["errorType"])
        // No sessionId was passed to play, and the event carries session 1. Numbers arrive as Long
        // on the event channel.
        assertEquals(1L, named("error").single()["sessionId"])
        // The state goes from buffering to idle and never reaches ready.
        assertEquals(listOf("buffering", "idle"), named("playbackState").map { it["state"] })
    }

    @Test
    fun liveSessionRefusesSeekCommands() {
        // A controller description built directly, so the session's connect and command callbacks
        // can be called without a real client.
        val controller = MediaSession.ControllerInfo(MediaSessionManager.RemoteUserInfo("car", 1, 2), false, null, Bundle.EMPTY)
        // Each pair gives the seek result expected for a live and for an on-demand player: live
        // seeks are refused with ERROR_NOT_SUPPORTED.
        for ((isLive, seekResult) in listOf(true to SessionError.ERROR_NOT_SUPPORTED, false to SessionResult.RESULT_SUCCESS)) {
            // isLive is given at create. Each player owns its own media session.
            val session = exo.players[create(mapOf("isLive" to isLive))["playerId"]]!!.mediaSession!!
            // Live sessions leave seek-back out of the offered commands, while play/pause stays
            // offered either way.
            val offered = session.impl.connectController(controller).availablePlayerCommands
            assertEquals(!isLive, offered.contains(Player.COMMAND_SEEK_BACK))
            assertTrue(offered.contains(Player.COMMAND_PLAY_PAUSE))
            val callback = session.impl.callback
            assertEquals(seekResult, callback.onPlayerCommandRequest(session, controller, Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM))
            assertEquals(SessionResult.RESULT_SUCCESS, callback.onPlayerCommandRequest(session, controller, Player.COMMAND_PLAY_PAUSE))
        }
    }
}
