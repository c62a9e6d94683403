/*
 * Connects a Flutter method channel to a foreground notification service. "show" builds a State
 * from the call arguments and stores it in CastNotificationService.state. If the service is
 * already running, it re-posts the notification; otherwise it starts the service. "hide" clears
 * that state, stops the service and cancels the notification. Button actions travel the other way:
 * the service's static listener posts them to the main thread and invokes "stop" or "play" on this
 * same channel. Because listener is one static field, each new handler replaces the previous
 * handler's listener.
 */
package player

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.akyz.player.CastNotificationService
import com.google.android.gms.internal.mlkit_vision_barcode.CastNotificationBuilder
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CastNotificationHandler(
    messenger: BinaryMessenger,
    private val context: Context,
) : MethodChannel.MethodCallHandler {
    private val channel = MethodChannel(messenger, "com.akyz.player/cast_notification")
    private val handler = Handler(Looper.getMainLooper())

    init {
        channel.setMethodCallHandler(this)
        // Only "stop" maps to "stop"; every other action, including one from a pause button, is
        // sent as "play". The call is posted to the main looper so the channel is always invoked
        // from the main thread.
        CastNotificationService.listener = { action ->
            handler.post { channel.invokeMethod(if (action == "stop") "stop" else "play", null) }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "show" -> {
                // Missing arguments fall back to defaults: title and text become empty strings,
                // playing defaults to true, and the labels and channel name get fixed English
                // words.
                val next = State(
                    call.argument<String>("title").orEmpty(),
                    call.argument<String>("text").orEmpty(),
                    call.argument<Boolean>("playing") ?: true,
                    call.argument<String>("pause") ?: "Pause",
                    call.argument<String>("play") ?: "Play",
                    call.argument<String>("stop") ?: "Stop",
                    call.argument<String>("channel") ?: "Cast",
                )
                // The state is stored before either branch, so the static field already holds the
                // new values when the notification is rebuilt or the service is started.
                CastNotificationService.state = next
                val shown = try {
                    // A running service keeps its notification ID, so notify replaces the existing
                    // notification in place instead of starting the service a second time.
                    if (CastNotificationService.running) {
                        NotificationManagerCompat.from(context).notify(
                            CastNotificationService.NOTIFICATION_ID,
                            CastNotificationBuilder.build(context, next),
                        )
                    } else {
                        ContextCompat.startForegroundService(
                            context,
                            Intent(context, CastNotificationService::class.java)
                                .setAction(CastNotificationService.ACTION_SHOW),
                        )
                    }
                    true
                } catch (e: Exception) {
                    // Only the exception's class name is logged, and the caller receives false
                    // rather than a channel error.
                    Log.w("CastNotification", "show refused: " + e.javaClass.simpleName)
                    false
                }
                result.success(shown)
            }
            "hide" -> {
                // Each step's exception is swallowed, so "hide" always answers true, even if the
                // service was not running.
                CastNotificationService.state = null
                try {
                    context.stopService(Intent(context, CastNotificationService::class.java))
                } catch (_: Exception) {
                }
                try {
                    NotificationManagerCompat.from(context).cancel(CastNotificationService.NOTIFICATION_ID)
                } catch (_: Exception) {
                }
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }
}
