/*
 * Builds an ongoing, low-importance media notification whose buttons each start
 * CastNotificationService with an action named from the service's prefix plus "pause", "play" or
 * "stop". Because the toggle button follows state.playing, building again after each playback
 * change swaps pause for play.
 */
package com.google.android.gms.internal.mlkit_vision_barcode

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Build
import com.akyz.player.CastNotificationService
import player.State

/** Builds the cast notification: title, text, a play or pause action and a stop action. */
object CastNotificationBuilder {
    const val CHANNEL_ID = "cast_playback"

    @JvmStatic
    fun build(context: Context, state: State): Notification {
        // On API 26 and later the builder is tied to CHANNEL_ID, so the channel is registered
        // before the builder that names it.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, state.channelName, NotificationManager.IMPORTANCE_LOW),
            )
            Notification.Builder(context, CHANNEL_ID)
        } else {
            // Before API 26 there are no channels, and this constructor is the only one available.
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        val toggle = if (state.playing) {
            action(context, "pause", state.pauseLabel, android.R.drawable.ic_media_pause)
        } else {
            action(context, "play", state.playLabel, android.R.drawable.ic_media_play)
        }
        // Ongoing keeps the user from swiping the notification away, and only-alert-once lets
        // later rebuilds update it without sounding again.
        return builder
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(state.title)
            .setContentText(state.text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(toggle)
            .addAction(action(context, "stop", state.stopLabel, android.R.drawable.ic_menu_close_clear_cancel))
            .build()
    }

    // Each button starts the service with action com.akyz.player.cast.<name>.
    private fun action(context: Context, name: String, label: String, icon: Int): Notification.Action {
        val intent = Intent(context, CastNotificationService::class.java)
            .setAction(CastNotificationService.ACTION_PREFIX + name)
        // The request code comes from the name's hash, so each button gets its own PendingIntent.
        // FLAG_IMMUTABLE is required from API 31 on.
        val pending = PendingIntent.getService(context, name.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE)
        return Notification.Action.Builder(Icon.createWithResource(context, icon), label, pending).build()
    }
}
