package dev.steenbakker.mobile_scanner

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import player.PendingControl
import player.PlayerSession
import player.VolumeLevelsController

/** Method handlers picked by [kind]; [target] is the handler's receiver. */
class LevelsMethodCallHandler(val kind: Int, val target: Any) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            3 -> levels(target as VolumeLevelsController, call, result)
            else -> result.notImplemented()
        }
    }

    // com.akyz.player/levels
    private fun levels(c: VolumeLevelsController, call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "activate" -> {
                // A new page session replaces the previous one, which is invalidated.
                val previous = c.session
                previous?.let { c.invalidateSession(it) }
                val next = PlayerSession((previous?.generation ?: 0) + 1)
                c.session = next
                c.startObserving()
                c.snapshotRequested = true
                c.dispatchNext()
                result.success(next.generation)
            }
            "deactivate" -> {
                c.session?.let { c.invalidateSession(it) }
                result.success(null)
            }
            "setPaused" -> {
                c.paused = call.argument<Boolean>("paused") == true
                if (c.paused) {
                    c.stopObserving()
                } else {
                    c.startObserving()
                    c.snapshotRequested = true
                    c.dispatchNext()
                }
                result.success(null)
            }
            "getLevels" -> control(c, result, "snapshot", null, null)
            "setVolume" -> control(c, result, "volume", call.argument<Int>("index"), null)
            "setBrightness" -> control(c, result, "brightness", null, call.argument<Int>("value"))
            "dispose" -> {
                c.closed = true
                c.stopObserving()
                c.executor.shutdown()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    private fun control(c: VolumeLevelsController, result: MethodChannel.Result, key: String, volume: Int?, brightness: Int?) {
        val target = c.session?.takeIf { it.active }
            ?: return result.error("INACTIVE", "Player control page inactive", null)
        c.runOrQueue(target, key, result) {
            when {
                !target.active -> result.error("INACTIVE", "Player control page inactive", null)
                // One request may wait behind another session's request in flight.
                c.queuedRequest != null -> result.error("BARRIER_PENDING", "Player control barrier already pending", null)
                else -> {
                    c.queuedRequest = PendingControl(target, key, result, volume, brightness)
                    c.dispatchNext()
                }
            }
        }
    }
}
