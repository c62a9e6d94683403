package com.akyz.player

import android.os.Looper
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The start: builds MainActivity through its lifecycle under Robolectric, then plays the Dart side
 * from the calls file named by -Dcalls=…, one line each:
 *   `<channel> <method> [json]`, `listen <event channel> [json]`, `view <view type> [json]`,
 *   `wait <ms>`, and `#` comments; `{"$bytes": "<base64>"}` passes a byte array. Every reply, event
 *   and app→Dart call is printed.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun run() {
        val script = File(System.getProperty("calls") ?: error("-Dcalls=<file> is required"))
        dalvik.system.CloseGuard.setEnabled(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor
        messenger.setDartListener { channel, method, args -> println("call $channel $method ${show(args)}") }
        for (line in script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val parts = line.split(Regex("\\s+"), limit = 3)
            val args = parts.getOrNull(2)?.let { plain(JSONTokener(it).nextValue()) }
            when (parts[0]) {
                "wait" -> pump(parts[1].toLong())
                "listen" -> (messenger.getHandler(parts[1]) as EventChannel.StreamHandler?)
                    ?.onListen(args, Sink(parts[1])) ?: println("no handler ${parts[1]}")
                "view" -> {
                    val view = activity.flutterEngine.platformViewsController.registry.getFactory(parts[1])
                        .create(activity, 0, args)
                    println("view ${parts[1]} ${view.view.javaClass.simpleName}")
                    view.dispose()
                }
                else -> (messenger.getHandler(parts[0]) as MethodChannel.MethodCallHandler?)
                    ?.onMethodCall(MethodCall(parts[1], args), Reply("${parts[0]} ${parts[1]}"))
                    ?: println("no handler ${parts[0]}")
            }
            pump(0)
        }
    }

    /** Runs the main looper while [ms] of real and looper time pass. */
    private fun pump(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    private class Reply(val name: String) : MethodChannel.Result {
        override fun success(result: Any?) = println("reply $name ${show(result)}")
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            println("error $name $errorCode $errorMessage")
        override fun notImplemented() = println("notImplemented $name")
    }

    private class Sink(val channel: String) : EventChannel.EventSink {
        override fun success(event: Any?) = println("event $channel ${show(event)}")
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            println("event-error $channel $errorCode $errorMessage")
        override fun endOfStream() = println("end $channel")
    }

    companion object {
        fun show(value: Any?): String =
            if (value is ByteArray) String(value) else JSONObject.wrap(value)?.toString() ?: "null"

        /** JSON values as the Flutter codec hands them over: maps, lists, numbers, strings. */
        fun plain(value: Any?): Any? = when (value) {
            is JSONObject -> if (value.has("\$bytes")) android.util.Base64.decode(value.getString("\$bytes"), 0) else value.keys().asSequence().associateWith { plain(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }
    }
}
