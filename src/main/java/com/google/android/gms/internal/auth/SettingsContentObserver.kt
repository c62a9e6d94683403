package com.google.android.gms.internal.auth

import android.database.ContentObserver
import android.os.Handler
import player.VolumeLevelsController

/** Observes system settings (volume and brightness) for the levels controller. */
class SettingsContentObserver(val controller: VolumeLevelsController, handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        controller.scheduleRefresh()
    }
}
