/*
 * Keeps the cast notification shown as a foreground service and relays its buttons. The show
 * action builds the notification from the companion's state and goes foreground; any other action
 * with the prefix is reported to listener without it. State, listener and running are shared
 * through the companion, so state must be set before the show intent arrives.
 */
package com.akyz.player

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.google.android.gms.internal.mlkit_vision_barcode.CastNotificationBuilder
import player.State

/** Foreground service holding the cast notification; its buttons are reported to [listener]. */
class CastNotificationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        if (action == ACTION_SHOW) {
            val current = state
            if (current == null) {
                stopSelf()
                return START_NOT_STICKY
            }
            val notification = CastNotificationBuilder.build(this, current)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
            running = true
        } else if (action != null && action.startsWith(ACTION_PREFIX)) {
            // ACTION_SHOW also has the prefix, so it is tested first; for example the prefix plus
            // "pause" reaches listener as "pause".
            listener?.invoke(action.removePrefix(ACTION_PREFIX))
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        running = false
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    companion object {
        const val NOTIFICATION_ID = 4107
        const val ACTION_PREFIX = "com.akyz.player.cast."
        const val ACTION_SHOW = ACTION_PREFIX + "SHOW"

        @Volatile var state: State? = null
        @Volatile var listener: ((String) -> Unit)? = null
        @Volatile var running = false
    }
}
