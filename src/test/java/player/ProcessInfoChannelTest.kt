package player

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Looper
import com.akyz.player.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProcessInfoChannelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val info = activity.flutterEngine.dartExecutor.getHandler("com.akyz.player/process_info") as MethodChannel.MethodCallHandler

    private fun call(method: String): () -> Any? {
        var reply: Any? = null
        var done = false
        info.onMethodCall(MethodCall(method, null), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result; done = true }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = errorCode; done = true }
            override fun notImplemented() { reply = "notImplemented"; done = true }
        })
        val end = System.currentTimeMillis() + 5000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        assertTrue(done)
        return { reply }
    }

    @Test
    fun processInfoAndExitReasons() {
        val before = (call("processInfo")() as Map<*, *>)["engineStarts"] as Int
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val after = call("processInfo")() as Map<*, *>
        assertEquals(before + 1, after["engineStarts"])
        assertTrue((after["processAgeMs"] as Long) >= 0)

        // Only exits of the app's own process are listed.
        val manager = shadowOf(activity.getSystemService(ActivityManager::class.java))
        manager.addApplicationExitInfo(activity.packageName, 11, ApplicationExitInfo.REASON_CRASH, 1)
        manager.addApplicationExitInfo(activity.packageName + ":remote", 12, ApplicationExitInfo.REASON_ANR, 0)
        val exits = call("exitReasons")() as List<*>
        assertEquals(1, exits.size)
        assertEquals(ApplicationExitInfo.REASON_CRASH, (exits[0] as Map<*, *>)["reason"])
    }
}
