/*
 * Answers a Flutter channel with process diagnostics: this app's recorded exit reasons, the
 * process age and a static engine start counter. Exit reasons are gathered on a newly started
 * thread. The result is then posted back through a main-looper handler, so the channel reply is
 * made on the main thread. Any failure on that path becomes an empty list, so the caller always
 * receives exactly one reply.
 */
package player

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import androidx.media3.exoplayer.source.mediaparser.a_2
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ProcessInfoHandler(private val context: Context) : MethodChannel.MethodCallHandler {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Only records whose processName equals the package name are kept. Each record is flattened
     * into a map of plain values. If the ActivityManager service is missing, the result is an
     * empty list.
     */
    fun exitReasons(): List<Map<String, Any>> {
        val manager = context.getSystemService(ActivityManager::class.java) ?: return emptyList()
        val packageName = context.packageName
        return a_2.o(manager, packageName)
            .filter { it.processName == packageName }
            .map { exit ->
                mapOf(
                    "reason" to exit.reason,
                    "timestampMs" to exit.timestamp,
                    "importance" to exit.importance,
                    "status" to exit.status,
                    "pssKb" to exit.pss,
                    "rssKb" to exit.rss,
                )
            }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "exitReasons" -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                result.success(emptyList<Any>())
            } else {
                // If the thread cannot be started, the reply is an empty list, so the result is
                // still answered once.
                runCatching { Thread({ postExitReasons(result) }, "MangoBlackboxExits").start() }
                    .onFailure { result.success(emptyList<Any>()) }
            }
            "qaCpuSnapshot", "qaNetworkSnapshot" -> result.notImplemented()
            "processInfo" -> {
                // Age is the current uptime minus the process start uptime; for example, 50000 −
                // 20000 gives 30000 ms. If either call throws, the value is −1.
                val uptime = runCatching { SystemClock.uptimeMillis() - Process.getStartUptimeMillis() }.getOrDefault(-1L)
                result.success(
                    mapOf(
                        "engineStarts" to engineStarts,
                        "processAgeMs" to uptime,
                    ),
                )
            }
            else -> result.notImplemented()
        }
    }

    private fun postExitReasons(result: MethodChannel.Result) {
        val reasons = runCatching { exitReasons() }.getOrDefault(emptyList())
        // The list is built off the main thread, but the reply is posted to the main looper.
        mainHandler.post { result.success(reasons) }
    }

    companion object {
        /**
         * Marked volatile so a read on any thread sees the latest value; it is shared by every
         * instance through the companion object.
         */
        @Volatile var engineStarts = 0
    }
}
