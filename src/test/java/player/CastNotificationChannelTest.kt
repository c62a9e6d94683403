/*
 * Drives the cast notification channel handler from MainActivity's engine, then plays the system's
 * part by feeding the start intent it requested into CastNotificationService. That service's
 * notification 4107 is read back from the shadow notification manager. A second show updates the
 * same notification, its action buttons are replayed into the service, and those taps reach Dart
 * as calls on the same channel. Hide stops the service and removes the notification.
 */
package player

import android.app.NotificationManager
import android.os.Looper
import com.akyz.player.CastNotificationService
import com.akyz.player.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CastNotificationChannelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor
    private val cast = messenger.getHandler("com.akyz.player/cast_notification") as MethodChannel.MethodCallHandler
    private val manager = activity.getSystemService(NotificationManager::class.java)!!
    private val notifications = shadowOf(manager)

    /**
     * Returns only the value, so an error answer reads as null.
     */
    private fun call(method: String, args: Map<String, Any?>? = null) =
        Reply().also { cast.onMethodCall(MethodCall(method, args), it) }.value

    @Test
    fun showUpdateButtonsAndHide() {
        val sent = mutableListOf<String>()
        // Collects each call the app sends toward Dart, as "channel method".
        messenger.setDartListener { channel, method, _ -> sent.add("$channel $method") }
        val labels = mapOf("pause" to "Pausa", "play" to "Reproducir", "stop" to "Detener", "channel" to "Transmitir")
        assertEquals(true, call("show", labels + mapOf("title" to "Film", "text" to "Living room", "playing" to true)))

        // The system starts the service the handler asked for.
        val start = shadowOf(activity.application).nextStartedService
        assertEquals("com.akyz.player.cast.SHOW", start.action)
        val service = Robolectric.buildService(CastNotificationService::class.java, start).create().startCommand(0, 1)
        val shown = notifications.getNotification(4107)
        assertEquals("Film", shown.extras.getString("android.title"))
        assertEquals("Living room", shown.extras.getString("android.text"))
        // While playing, the buttons are pause and stop, with the labels passed in.
        assertEquals(listOf("Pausa", "Detener"), shown.actions.map { it.title.toString() })
        // The label under "channel" becomes the notification channel's name.
        assertEquals("Transmitir", manager.getNotificationChannel(shown.channelId).name)

        assertEquals(true, call("show", labels + mapOf("title" to "Film 2", "text" to "Kitchen", "playing" to false)))
        // Showing again replaces the notification instead of adding one.
        assertEquals(1, notifications.allNotifications.size)
        val updated = notifications.getNotification(4107)
        assertEquals("Film 2", updated.extras.getString("android.title"))
        assertEquals(listOf("Reproducir", "Detener"), updated.actions.map { it.title.toString() })

        // Reversed order sends stop before play; each button's pending intent is replayed into the
        // running service.
        for (button in updated.actions.reversed()) {
            service.withIntent(shadowOf(button.actionIntent).savedIntent).startCommand(0, 2)
        }
        // Idles the main looper so calls posted to it run before the sent list is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("com.akyz.player/cast_notification stop", "com.akyz.player/cast_notification play"), sent)

        assertEquals(true, call("hide"))
        // Hide asks the system to stop the service, and the notification is gone afterwards.
        assertEquals(CastNotificationService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        assertNull(notifications.getNotification(4107))
        service.destroy()
        // Destroying the service clears its running flag.
        assertFalse(CastNotificationService.running)
    }
}
