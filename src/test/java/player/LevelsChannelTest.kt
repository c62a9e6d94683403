/*
 * Tests the levels method channel, which reads and sets media volume and screen brightness only
 * inside an activated session. Calls go straight to the handler with a Reply. Results that finish
 * later are awaited through done, and levels events are collected into a list. activate returns a
 * session generation and starts a snapshot. Requests made before activate or after deactivate are
 * answered INACTIVE, and a second request for a key that is already waiting is refused.
 */
package player

import android.media.AudioManager
import android.provider.Settings
import com.akyz.player.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelsChannelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor
    private val levels = messenger.getHandler("com.akyz.player/levels") as MethodChannel.MethodCallHandler
    /**
     * Read directly so the channel's numbers can be compared with the system's.
     */
    private val audio = activity.getSystemService(AudioManager::class.java)!!
    private val resolver = activity.contentResolver
    private val events = mutableListOf<Map<*, *>>()

    private fun call(method: String, args: Map<String, Any?>? = null) =
        Reply().also { levels.onMethodCall(MethodCall(method, args), it) }

    /**
     * Reads a nested value, for example event["volume"]["index"].
     */
    private fun Any?.at(group: String, key: String) = ((this as Map<*, *>)[group] as Map<*, *>)[key]

    @Test
    fun sessionReadsAndSetsVolumeAndBrightness() {
        // Manual mode makes SCREEN_BRIGHTNESS the value the channel reports as the setting.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100)
        // No session is active yet, so reads are refused.
        assertEquals("INACTIVE", call("getLevels").code)

        messenger.listen("com.akyz.player/levels/events", events)
        val generation = call("activate").value
        pumpUntil { events.isNotEmpty() }
        // The first event is tagged with the generation returned by activate.
        assertEquals(generation, events[0]["session"])
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), events[0].at("volume", "index"))
        assertEquals(100, events[0].at("brightness", "setting"))

        val volume = call("setVolume", mapOf("index" to 5))
        pumpUntil { volume.done }
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(5, volume.value.at("volume", "index"))
        // The new index appears both in the reply and in the last event.
        assertEquals(5, events.last().at("volume", "index"))

        val brightness = call("setBrightness", mapOf("value" to 40))
        pumpUntil { brightness.done }
        assertEquals(40, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(40, events.last().at("brightness", "setting"))

        // A change made elsewhere reaches the stream through the settings observer.
        val seen = events.size
        // Written straight to settings, bypassing the channel. seen makes the wait require a new
        // event.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 80)
        pumpUntil { events.size > seen }
        assertEquals(80, events.last().at("brightness", "setting"))
    }

    @Test
    fun sameKeyWaitsOnceAndInactiveSessionsAreRefused() {
        // activate starts a snapshot: requests wait behind it, one per key.
        call("activate")
        val first = call("setVolume", mapOf("index" to 3))
        // The first setVolume still waits behind the snapshot, so a second one for the same key is
        // refused at once.
        assertEquals("BARRIER_PENDING", call("setVolume", mapOf("index" to 4)).code)
        pumpUntil { first.done }
        assertEquals(3, first.value.at("volume", "index"))
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // A request whose session is deactivated while it runs is answered INACTIVE.
        val running = call("getLevels")
        // Deactivating while getLevels is still pending turns its answer into INACTIVE.
        call("deactivate")
        pumpUntil { running.done }
        assertEquals("INACTIVE", running.code)
        assertEquals("INACTIVE", call("setVolume", mapOf("index" to 2)).code)
    }
}
