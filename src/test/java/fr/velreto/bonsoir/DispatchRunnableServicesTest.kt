/*
 * Runs DispatchRunnable cases against Firebase messaging and core plugins, an emoji font loader,
 * Sentry replay capture, named safe tasks, scope trace caching and the Flutter replay recorder.
 * Each test checks the task results, log lines, files or channel calls those runs produce. An
 * ILogger stub records each line as level plus formatted message into logged, which the replay
 * test compares in order.
 */
package fr.velreto.bonsoir

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import app.tasks2.TaskCompletionSource
import appcore.AppInstance
import com.google.android.gms.internal.mlkit_vision_barcode.K7
import emoji.EmojiConfigLoader
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.sentry.E1_2
import io.sentry.ILogger
import io.sentry.O0_2
import io.sentry.R1_2
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.T1_2
import io.sentry.android.replay.C_2
import io.sentry.android.replay.D_2
import io.sentry.flutter.SentryFlutterReplayRecorder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableServicesTest {
    private val logged = mutableListOf<String>()
    private val logger = object : ILogger {
        override fun d(level: SentryLevel, message: String, throwable: Throwable?) { logged += "$level $message" }
        // Formats the message with its arguments before recording, so both logging entry points
        // yield the same level-then-text line.
        override fun j(level: SentryLevel, message: String, vararg args: Any?) { logged += "$level " + message.format(*args) }
    }

    @Test
    fun firebaseStepsAnswerTheirTasks() {
        val service = object : com.google.firebase.messaging.g_2() {
            // Throws only for action bad, so the second run below meets a failing intent.
            override fun handleIntent(intent: Intent) { if (intent.action == "bad") error("bad intent") }
        }
        val ok = TaskCompletionSource()
        val bad = TaskCompletionSource()
        DispatchRunnable(service, Intent("com.google.firebase.MESSAGING_EVENT"), ok, 17).run()
        // The exception from handleIntent escapes run, yet the next assertion expects the bad task
        // to have been completed successfully anyway.
        assertEquals("bad intent", runCatching { DispatchRunnable(service, Intent("bad"), bad, 17).run() }.exceptionOrNull()!!.message)
        assertTrue(ok.task.isSuccessful && bad.task.isSuccessful)

        val app = TaskCompletionSource()
        DispatchRunnable(FlutterFirebaseCorePlugin(), AppInstance("[DEFAULT]", mapOf("appId" to "1:2:android:3")), app, 19).run()
        // The result map carries the app under its name, [DEFAULT].
        assertEquals("[DEFAULT]", (app.task.result as Map<*, *>)["name"])
        val plugin = FlutterFirebaseMessagingPlugin()
        val enabled = TaskCompletionSource()
        val missing = TaskCompletionSource()
        DispatchRunnable(plugin, mapOf("enabled" to true), enabled, 20).run()
        DispatchRunnable(plugin, emptyMap<String, Any>(), missing, 20).run()
        assertEquals(mapOf("isAutoInitEnabled" to true), enabled.task.result)
        // With no enabled key the run fails its task with NullPointerException, and
        // autoInitEnabled keeps the true set by the previous call.
        assertTrue(plugin.autoInitEnabled && missing.task.exception is NullPointerException)
    }

    @Test
    fun emojiLoadingFailsWithoutProviderAndReadsTheSystemProviderFont() {
        val context = RuntimeEnvironment.getApplication()
        val outcomes = LinkedBlockingQueue<Any>()
        val callback = object : K7() {
            override fun a(error: Throwable) { outcomes += error }
            override fun b(metadata: Any) { outcomes += metadata }
        }
        // Zero core threads and a one-second keep-alive, so an idle pool lets its single worker
        // end and can terminate.
        fun executor() = ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
        val none = executor()
        // With no emoji font provider registered, the loader reports this error and shuts its
        // executor down.
        DispatchRunnable(EmojiConfigLoader(context), callback, none, 25).run()
        assertEquals("EmojiCompat font provider not available on this device.", (outcomes.take() as Throwable).message)
        assertTrue(none.isShutdown)

        // A system-flagged provider that answers the LOAD_EMOJI_FONT action, with a content URI
        // serving bytes 7 and 8, gives the loader a font to find and read.
        val provider = ProviderInfo().apply {
            authority = "fonts.system"; packageName = "com.fonts"; name = "com.fonts.Provider"
            applicationInfo = ApplicationInfo().apply { packageName = "com.fonts"; flags = ApplicationInfo.FLAG_SYSTEM }
        }
        shadowOf(context.packageManager).addOrUpdateProvider(provider)
        shadowOf(context.packageManager).addIntentFilterForProvider(
            ComponentName("com.fonts", "com.fonts.Provider"), IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
        shadowOf(context.contentResolver).registerInputStream(Uri.parse("content://fonts.system/emoji"), byteArrayOf(7, 8).inputStream())
        val loading = executor()
        DispatchRunnable(EmojiConfigLoader(context), callback, loading, 25).run()
        // The loader hands back exactly the provider's bytes, and its executor terminates
        // afterwards.
        assertEquals(listOf<Byte>(7, 8), (outcomes.poll(5, TimeUnit.SECONDS) as ByteArray).toList())
        assertTrue(loading.awaitTermination(5, TimeUnit.SECONDS))
    }

    @Test
    fun replayCaptureAndSafeTasksLogTheirFailures() {
        val window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        val shots = mutableListOf<Bitmap>()
        val recorder = C_2().apply {
            Y = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
            c = SentryOptions().also { it.logger = logger }
            U = io.sentry.android.replay.ScreenshotRecorderCallback { shots += it }
        }
        recorder.b0.set(true)
        DispatchRunnable(recorder, window, window.decorView, 21).run()
        // Idling the main looper lets the capture finish and deliver the 8x8 bitmap to the
        // callback.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(recorder.b0.get())
        assertTrue(shots == listOf(recorder.Y) && recorder.d0.get())
        recorder.Y.recycle()
        DispatchRunnable(recorder, window, window.decorView, 21).run()
        assertFalse(recorder.d0.get())

        var ran = false
        val options = E1_2().also { it.logger = logger }
        // The string names the task, and that name appears in the failure log line.
        DispatchRunnable(Runnable { ran = true }, "ReplayIntegration.start", options, 22).run()
        // A throwing task does not escape run; it is logged at ERROR with its name.
        DispatchRunnable(Runnable { error("boom") }, "WindowRecorder.capture", options, 22).run()
        assertTrue(ran)
        assertEquals(listOf("WARNING Failed to capture replay recording", "ERROR Failed to execute task WindowRecorder.capture"), logged)
    }

    @Test
    fun traceIsPersistedAndReplayRecordingStartsOnTheDartSide() {
        val options = SentryOptions().also { it.cacheDirPath = Files.createTempDirectory("sentry").toString() }
        val observer = io.sentry.cache.g_2(options)
        val trace = File(options.cacheDirPath, ".scope-cache/trace.json")
        val scope = O0_2()
        // A null second argument makes the run write a fallback trace, with op default and origin
        // auto, to .scope-cache/trace.json under the cache directory.
        DispatchRunnable(observer, null, scope, 23).run()
        val fallback = JSONObject(trace.readText())
        assertEquals(listOf(scope.q.first.toString(), scope.q.second.toString(), "default", "auto"),
            listOf("trace_id", "span_id", "op", "origin").map { fallback.getString(it) })
        // The second run replaces the op in the same file with ui.load.
        DispatchRunnable(observer, R1_2(io.sentry.protocol.t_2(), T1_2(), "ui.load", null, null), scope, 23).run()
        assertEquals("ui.load", JSONObject(trace.readText()).getString("op"))

        val sent = mutableListOf<Any?>()
        // The listener records each outgoing channel call, so no Dart side is needed to receive
        // it.
        val messenger = DartExecutor().apply { setDartListener { c, m, a -> sent.add(listOf(c, m, a)) } }
        // Only the first three constructor values reach the call, as width 720, height 1280 and
        // frame rate 1, next to the id r1.
        DispatchRunnable(SentryFlutterReplayRecorder(MethodChannel(messenger, "sentry_flutter")), "r1", D_2(720, 1280, 1, 75000), 24).run()
        val args = mapOf("replayId" to "r1", "width" to 720, "height" to 1280, "frameRate" to 1)
        assertEquals(listOf(listOf("sentry_flutter", "ReplayRecorder.start", args)), sent)
    }
}
