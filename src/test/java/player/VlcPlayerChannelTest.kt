/*
 * Runs the VLC method channel of a Robolectric-built MainActivity against a mock HTTP server.
 * create yields a playerId and textureId, and play loads a URL with optional headers and a
 * sessionId. Events on the per-id channel carry that sessionId, and events sent before listen are
 * queued. Tests cover track queries and setters, position ticks every 200 ms, a limited window of
 * audio-output details on ticks after observeAudioOnlyOutput, error codes, dropping of events from
 * replaced sessions, and attaching the platform view's output.
 */
package player

import com.akyz.player.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VlcPlayerChannelTest {
    private val server = MockWebServer().apply { start() }
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor
    /**
     * Also cast to VlcPlugin in the last test to reach its players map.
     */
    private val vlc = messenger.getHandler("com.akyz.player/vlcplayer") as MethodChannel.MethodCallHandler
    private val events = mutableListOf<Map<*, *>>()

    @After
    fun close() = server.close()

    private fun call(method: String, args: Map<String, Any?>) =
        Reply().also { vlc.onMethodCall(MethodCall(method, args), it) }

    private fun listen(id: Any?) = messenger.listen("com.akyz.player/vlcplayer/events/$id", events)

    /**
     * Queues one response with a 200 status and the given body.
     */
    private fun serve(body: String) = server.enqueue(MockResponse(body = body))

    private fun named(name: String) = events.filter { it["event"] == name }

    @Test
    fun playsHlsMasterThroughChannelWithHeadersTracksAndPositions() {
        serve(hlsMaster)
        val created = call("create", emptyMap()).value as Map<*, *>
        val id = created["playerId"]
        assertTrue(activity.flutterEngine.renderer.textures.containsKey(created["textureId"]))

        val url = server.url("/master.m3u8").toString()
        // sessionId 7 is expected back on every event for this play.
        call("play", mapOf("playerId" to id, "url" to url, "sessionId" to 7,
            "headers" to mapOf("User-Agent" to "TestAgent/1", "Referer" to "http://ref.test/")))
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("TestAgent/1", request.headers["User-Agent"])
        assertEquals("http://ref.test/", request.headers["Referer"])

        // Events sent before listen are queued and flushed on listen.
        pumpUntil { call("getAudioTrack", mapOf("playerId" to id)).value != -1 }
        idle(0)
        listen(id)
        pumpUntil { named("firstFrame").isNotEmpty() }
        // The Int sessionId comes back as a Long on the event channel.
        assertTrue(events.all { it["sessionId"] == 7L })
        assertEquals("playing", named("playbackState").last()["state"])
        val audio = named("audioTracks").last()
        assertEquals(listOf("English", "Deutsch"), (audio["tracks"] as List<*>).map { (it as Map<*, *>)["name"] })
        // The stream has video, so it is not audio-only.
        assertEquals(false, audio["audioOnly"])
        assertEquals(listOf("Français"), (named("subtitleTracks").last()["tracks"] as List<*>).map { (it as Map<*, *>)["name"] })

        events.clear()
        idle(1000)
        val positions = named("position").map { it["position"] as Long }
        // One second at one tick per 200 ms gives five position events, each 200 ms after the one
        // before.
        assertEquals(5, positions.size)
        assertTrue(positions.zipWithNext().all { (a, b) -> b - a == 200L })

        val tracks = call("getAudioTracks", mapOf("playerId" to id)).value as List<*>
        // Index 1 is Deutsch, following the order checked above.
        val deutsch = (tracks[1] as Map<*, *>)["id"]
        assertEquals(true, call("setAudioTrack", mapOf("playerId" to id, "id" to deutsch)).value)
        assertEquals(deutsch, call("getAudioTrack", mapOf("playerId" to id)).value)
        val spu = (call("getSpuTracks", mapOf("playerId" to id)).value as List<*>)[0] as Map<*, *>
        assertEquals(true, call("setSpuTrack", mapOf("playerId" to id, "id" to spu["id"])).value)
        assertEquals(spu["id"], call("getSpuTrack", mapOf("playerId" to id)).value)
        // Map equality ignores key order, so only the keys and values must match.
        assertEquals(mapOf("videoCodec" to "avc1.64001f", "width" to 1280, "height" to 720, "audioCodec" to "mp4a.40.2"),
            call("getStreamInfo", mapOf("playerId" to id)).value)

        call("dispose", mapOf("playerId" to id))
        assertFalse(activity.flutterEngine.renderer.textures.containsKey(created["textureId"]))
        assertEquals("INVALID_PLAYER", call("getStreamInfo", mapOf("playerId" to id)).code)
    }

    @Test
    fun audioOnlyOutputIsAttachedForTwentyTicksAfterObserve() {
        // A variant that lists only an audio codec, so the player marks the stream audio-only.
        serve("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=128000,CODECS=\"mp4a.40.2\"\naudio.m3u8\n")
        val id = (call("create", emptyMap()).value as Map<*, *>)["playerId"]
        listen(id)
        call("play", mapOf("playerId" to id, "url" to server.url("/radio.m3u8").toString(), "sessionId" to 3))
        pumpUntil { named("audioTracks").any { it["audioOnly"] == true } }
        // Observing another session changes nothing.
        call("observeAudioOnlyOutput", mapOf("playerId" to id, "sessionId" to 2, "audioOutputEpoch" to 9))
        idle(400)
        // Ticks keep arriving, but none of them carries an audio-output epoch.
        assertTrue(named("position").isNotEmpty() && named("position").none { it.containsKey("audioOutputEpoch") })

        events.clear()
        call("observeAudioOnlyOutput", mapOf("playerId" to id, "sessionId" to 3, "audioOutputEpoch" to 9))
        // Thirty ticks of 200 ms: the epoch shows on exactly the first 20, and the later ones lack
        // it.
        idle(200L * 30)
        val ticks = named("position")
        val attached = ticks.filter { it["audioOutputEpoch"] == 9L }
        assertEquals(20, attached.size)
        assertTrue(ticks.size > 20 && ticks.takeLast(ticks.size - 20).none { it.containsKey("audioOutputEpoch") })
        assertEquals(true, attached[0]["audioOutputPlaying"])
        // playedAudioBuffers grows over the window, so the count goes from the first to the last
        // marked tick.
        assertTrue((attached.last()["playedAudioBuffers"] as Int) > (attached[0]["playedAudioBuffers"] as Int))
    }

    @Test
    fun callErrorsAndStaleSessionEventsAreDropped() {
        assertEquals("INVALID_PLAYER", call("play", mapOf("playerId" to 99, "url" to "http://x/")).code)
        // A missing playerId is also answered INVALID_PLAYER.
        assertEquals("INVALID_PLAYER", call("pause", emptyMap()).code)
        val id = (call("create", emptyMap()).value as Map<*, *>)["playerId"]
        // A known player with no url is rejected as MISSING_URL.
        assertEquals("MISSING_URL", call("play", mapOf("playerId" to id)).code)

        // One 404 for each of the two plays.
        repeat(2) { server.enqueue(MockResponse(code = 404)) }
        listen(id)
        val url = server.url("/a.m3u8").toString()
        call("play", mapOf("playerId" to id, "url" to url, "sessionId" to 1))
        // The next play (no sessionId: previous + 1) replaces session 1 before its events run.
        call("play", mapOf("playerId" to id, "url" to url))
        pumpUntil { named("error").isNotEmpty() }
        // Every event comes from session 2, so session 1's events were dropped.
        assertTrue(events.all { it["sessionId"] == 2L })
        // The only state reported before the error is opening.
        assertEquals(listOf("opening"), named("playbackState").map { it["state"] })
    }

    @Test
    fun surfaceViewAttachesAndDetachesVlcOutput() {
        val id = (call("create", emptyMap()).value as Map<*, *>)["playerId"] as Long
        val vout = (vlc as VlcPlugin).players[id]!!.mediaPlayer.vlcVout
        val factory = activity.flutterEngine.platformViewsController.registry.getFactory("com.akyz.player/vlcplayer_view")
        // Creating the view attaches it to the player's output, disposing detaches it, and a new
        // view with id 1 attaches again.
        val view = factory.create(activity, 0, mapOf("playerId" to id))
        assertTrue(view.view is android.view.SurfaceView && vout.areViewsAttached())
        view.dispose()
        assertFalse(vout.areViewsAttached())
        factory.create(activity, 1, mapOf("playerId" to id))
        assertTrue(vout.areViewsAttached())
    }
}
