package player

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/** A levels page session; [generation] grows each time it is invalidated. */
class PlayerSession(var generation: Int) {
    @Volatile var active = true
}

/** An action deferred while a request of [session] is in flight; one per [key]. */
class PendingAction(val session: PlayerSession, val key: String, val action: () -> Unit)

/** One control request: [kind] is "snapshot", "volume" or "brightness"; a null [result] sends no reply. */
class PendingControl(
    val session: PlayerSession,
    val kind: String,
    val result: MethodChannel.Result?,
    val volume: Int?,
    val brightness: Int?,
)

/** The levels event stream: listening starts observing and sends a first snapshot. */
class LevelsStreamHandler(val controller: VolumeLevelsController) : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        controller.eventSink = events
        controller.listening = true
        controller.startObserving()
        controller.snapshotRequested = true
        controller.dispatchNext()
    }

    override fun onCancel(arguments: Any?) {
        controller.listening = false
        controller.eventSink = null
        controller.stopObserving()
    }
}

/** Output devices changing can change the volume range, so they schedule a refresh. */
class LevelsAudioDeviceCallback(val controller: VolumeLevelsController) : AudioDeviceCallback() {
    override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) = controller.scheduleRefresh()

    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) = controller.scheduleRefresh()
}
