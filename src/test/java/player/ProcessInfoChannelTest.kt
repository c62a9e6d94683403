/*
 * Checks the process_info channel. processInfo reports how many engines have started in this
 * process and how old the process is, and exitReasons lists recorded exits. Each call waits until
 * its Reply is done and returns only the value.
 */
package player

import android.app.ActivityManager
import android.app.ApplicationExitInfo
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

@RunWith(RobolectricTestRunner::class)
class ProcessInfoChannelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val info = activity.flutterEngine.dartExecutor.getHandler("com.akyz.player/process_info") as MethodChannel.MethodCallHandler

    /**
     * Waits through pumpUntil until the Reply is done, then yields its value.
     */
    private fun call(method: String) = Reply().also {
        info.onMethodCall(MethodCall(method, null), it)
        pumpUntil(it::done)
    }.value

    @Test
    fun processInfoAndExitReasons() {
        val before = (call("processInfo") as Map<*, *>)["engineStarts"] as Int
        // Building another activity starts another engine in the same process, so the count rises
        // by exactly one.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val after = call("processInfo") as Map<*, *>
        assertEquals(before + 1, after["engineStarts"])
        assertTrue((after["processAgeMs"] as Long) >= 0)

        // Only exits of the app's own process are listed.
        val manager = shadowOf(activity.getSystemService(ActivityManager::class.java))
        manager.addApplicationExitInfo(activity.packageName, 11, ApplicationExitInfo.REASON_CRASH, 1)
        // An exit under the ":remote" process name must be left out of the list.
        manager.addApplicationExitInfo(activity.packageName + ":remote", 12, ApplicationExitInfo.REASON_ANR, 0)
        val exits = call("exitReasons") as List<*>
        assertEquals(1, exits.size)
        assertEquals(ApplicationExitInfo.REASON_CRASH, (exits[0] as Map<*, *>)["reason"])
    }
}
