/*
 * Serves a Flutter levels method channel and event stream with brightness and volume readings and
 * player control requests. Control requests run one at a time on a single-thread executor. pending
 * and activeRequest mark the request in flight, queuedRequest holds at most one waiting request,
 * and dispatchNext starts the next. While a request for a session is in flight, runOrQueue defers
 * that session's actions. While observing, a settings content observer and an audio device
 * callback are registered, and scheduleRefresh posts at most one refresh per 32 ms window.
 * Sessions are retired under lock by clearing active and bumping generation, which isCurrent reads
 * under the same lock.
 */
package player

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.media3.exoplayer.analytics.PostedTaskRunnable
import com.akyz.player.MainActivity
import com.google.android.gms.internal.auth.SettingsContentObserver
import com.google.firebase.messaging.ScheduledTaskRunnable
import dev.steenbakker.mobile_scanner.LevelsMethodCallHandler
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.Executors

class VolumeLevelsController(
    val activity: MainActivity,
    messenger: BinaryMessenger,
) {
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * With a single worker, dispatched control requests never run concurrently off the main
     * thread.
     */
    val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(0))
    val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    val contentResolver = activity.contentResolver
    val lock = Any()
    val methodChannel = MethodChannel(messenger, "com.akyz.player/levels")
    val eventChannel = EventChannel(messenger, "com.akyz.player/levels/events")
    /**
     * Actions deferred by runOrQueue; for a given session and key, at most one is held at a time.
     */
    val pendingActions = ArrayList<PendingAction>()
    val refreshTask = ScheduledTaskRunnable(2, this)
    val contentObserver = SettingsContentObserver(this, mainHandler)
    val audioDeviceCallback = LevelsAudioDeviceCallback(this)

    var session: PlayerSession? = null
    var listening = false
    var paused = false
    var pending = false
    /**
     * The request handed to the executor; pending stays true while it is in flight.
     */
    var activeRequest: PendingControl? = null
    var queuedRequest: PendingControl? = null
    /**
     * Asks dispatchNext to run a "snapshot" request when nothing is queued.
     */
    var snapshotRequested = false

    @Volatile
    var observing = false
    var refreshScheduled = false
    /**
     * The activity's volume control stream from before observing started; stopObserving restores
     * it.
     */
    var savedVolumeStream: Int? = null

    @Volatile
    var closed = false
    var eventSink: EventChannel.EventSink? = null

    init {
        methodChannel.setMethodCallHandler(LevelsMethodCallHandler(3, this))
        eventChannel.setStreamHandler(LevelsStreamHandler(this))
    }

    // Runs the action now, or defers it while a request for the same session is in flight.
    fun runOrQueue(
        target: PlayerSession,
        key: String,
        result: MethodChannel.Result,
        action: () -> Unit,
    ) {
        // Actions are deferred only when the in-flight request targets this same session object,
        // compared by identity. A second action with the same key is rejected. For example, two
        // "volume" calls during page A's request: the first is queued, the second gets
        // BARRIER_PENDING.
        if (pending && activeRequest?.session === target) {
            if (pendingActions.any { it.session === target && it.key == key }) {
                result.error("BARRIER_PENDING", "Player control barrier already pending", null)
                return
            }
            pendingActions.add(PendingAction(target, key, action))
            return
        }
        action()
    }

    // Starts the queued request, or a snapshot request if one was asked for.
    fun dispatchNext() {
        if (closed || pending) return
        // A queued request takes precedence. A snapshot is built only for an active session with
        // snapshotRequested set; otherwise there is nothing to start.
        val request =
            queuedRequest
                ?: session
                    ?.takeIf { it.active && snapshotRequested }
                    ?.let { PendingControl(it, "snapshot", null, null, null) }
                ?: return
        // Both triggers are cleared and the delayed refresh is cancelled, so the dispatched
        // request is not followed by an already-posted refresh.
        queuedRequest = null
        snapshotRequested = false
        refreshScheduled = false
        mainHandler.removeCallbacks(refreshTask)
        // An inactive target gets INACTIVE, and dispatch retries. The retry returns at once
        // because queuedRequest and snapshotRequested were just cleared, so the recursion is one
        // level deep.
        if (!request.session.active) {
            request.result?.error("INACTIVE", "Player control page inactive", null)
            dispatchNext()
            return
        }
        // pending is set before the hand-off, so runOrQueue and dispatchNext see the barrier from
        // this point on.
        pending = true
        activeRequest = request
        executor.execute(PostedTaskRunnable(this, request, 21))
    }

    fun isCurrent(expected: PlayerSession): Boolean {
        // Reads under the same lock that invalidateSession uses to write active.
        synchronized(lock) {
            return expected.active && !closed
        }
    }

    fun getBrightnessStatus(): Map<String, Any?> {
        return try {
            val resolver = contentResolver
            val hasWriteSettingPermission = Settings.System.canWrite(activity)
            val mode =
                when (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)) {
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL -> "manual"
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC -> "automatic"
                    else -> null
                }
            val setting =
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS)
                    .takeIf { it in 1..255 }
            // Order matters. An unknown mode or a value outside 1..255 gives "unavailable", and
            // automatic mode outranks the permission check. For example, manual mode, 128 and no
            // write permission gives "permissionRequired".
            val status =
                when {
                    setting == null || mode == null -> "unavailable"
                    mode == "automatic" -> "automatic"
                    hasWriteSettingPermission -> "ready"
                    else -> "permissionRequired"
                }
            mapOf("status" to status, "setting" to setting, "mode" to mode, "canWrite" to hasWriteSettingPermission)
        } catch (_: Settings.SettingNotFoundException) {
            mapOf("status" to "unavailable")
        } catch (_: Exception) {
            mapOf("status" to "error")
        }
    }

    fun getVolumeStatus(): Map<String, Any> {
        return try {
            val audioManager = audioManager ?: return mapOf("status" to "unavailable")
            // The stream minimum is only queried on API 28 (P) and up; older devices assume 0.
            val min = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC) else 0
            val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val fixed = audioManager.isVolumeFixed
            // For example, min 0, max 15 and index 7 passes this check and gives "ready". min
            // equal to max gives "unavailable", and a fixed volume reports "fixed" even with a
            // valid range.
            if (min < 0 || max < min || index !in min..max) {
                return mapOf("status" to "unavailable")
            }
            val status =
                when {
                    fixed -> "fixed"
                    max != min -> "ready"
                    else -> "unavailable"
                }
            mapOf("status" to status, "min" to min, "max" to max, "index" to index, "isFixed" to fixed)
        } catch (_: Exception) {
            mapOf("status" to "error")
        }
    }

    fun scheduleRefresh() {
        // refreshScheduled merges bursts: several changes inside one 32 ms window post a single
        // refresh, and nothing is posted while paused, not listening or without an active session.
        if (!observing || session?.active != true || !listening || paused || refreshScheduled) return
        refreshScheduled = true
        mainHandler.postDelayed(refreshTask, 32)
    }

    fun startObserving() {
        if (observing || !listening || paused) return
        try {
            contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, contentObserver)
            audioManager?.registerAudioDeviceCallback(audioDeviceCallback, mainHandler)
            // The current stream is saved before music is forced, so hardware volume keys adjust
            // STREAM_MUSIC while observing.
            savedVolumeStream = activity.volumeControlStream
            activity.volumeControlStream = AudioManager.STREAM_MUSIC
            observing = true
        } catch (_: Exception) {
            // Undoes whatever part of the registration succeeded before the exception.
            stopObserving()
        }
    }

    /**
     * Works whether or not registration succeeded. Unregister failures are swallowed, and the
     * stream is restored only if one was saved.
     */
    fun stopObserving() {
        observing = false
        snapshotRequested = false
        refreshScheduled = false
        mainHandler.removeCallbacks(refreshTask)
        try {
            contentResolver.unregisterContentObserver(contentObserver)
        } catch (_: Exception) {
        }
        try {
            audioManager?.unregisterAudioDeviceCallback(audioDeviceCallback)
        } catch (_: Exception) {
        }
        savedVolumeStream?.let { activity.volumeControlStream = it }
        savedVolumeStream = null
    }

    fun invalidateSession(expected: PlayerSession) {
        // Clearing active and bumping generation under lock pairs with isCurrent.
        synchronized(lock) {
            expected.active = false
            expected.generation++
        }
        // Only a queued request for this session is rejected; activeRequest and pendingActions are
        // left untouched here.
        queuedRequest?.takeIf { it.session === expected }?.let {
            queuedRequest = null
            it.result?.error("INACTIVE", "Player control page inactive", null)
        }
        // Observation stops only when the retired session is the current one.
        if (session === expected) stopObserving()
    }
}
