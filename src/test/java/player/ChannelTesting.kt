package player

import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** An HLS master playlist: one 720p variant, audio in English and German, French subtitles. */
val hlsMaster = """
    #EXTM3U
    #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",NAME="English",LANGUAGE="en",DEFAULT=YES,URI="en.m3u8"
    #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",NAME="Deutsch",LANGUAGE="de",URI="de.m3u8"
    #EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="subs",NAME="Français",LANGUAGE="fr",URI="fr.m3u8"
    #EXT-X-STREAM-INF:BANDWIDTH=2000000,CODECS="avc1.64001f,mp4a.40.2",RESOLUTION=1280x720,AUDIO="aud",SUBTITLES="subs"
    v720.m3u8
""".trimIndent()

/** A channel's answer: the value, or the error code. */
class Reply : MethodChannel.Result {
    var value: Any? = null
    var code: String? = null
    var done = false
    override fun success(result: Any?) { value = result; done = true }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { code = errorCode; done = true }
    override fun notImplemented() { code = "notImplemented"; done = true }
}

/** Listens on the event channel [channel], adding each event to [events]. */
fun BinaryMessenger.listen(channel: String, events: MutableList<Map<*, *>>) =
    (getHandler(channel) as EventChannel.StreamHandler).onListen(null, object : EventChannel.EventSink {
        override fun success(event: Any?) { events.add(event as Map<*, *>) }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        override fun endOfStream() {}
    })

fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Runs the main looper (and lets the other threads work) until [done] or 5 s. */
fun pumpUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        idle(10)
        Thread.sleep(5)
    }
    assertTrue(done())
}
