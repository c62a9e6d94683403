/*
 * Answers Flutter method calls. Only kind 3 is handled, for the levels channel, and every other
 * kind answers notImplemented. Each activate starts a page session whose generation is one above
 * the previous one, observes, and asks for a snapshot. setPaused stops or resumes observing.
 * getLevels, setVolume and setBrightness become a single PendingControl held on the controller and
 * dispatched from there. dispose marks the controller closed and stops its observing and executor.
 */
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
    private fun levels(controller: VolumeLevelsController, call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "activate" -> {
                // A new page session replaces the previous one, which is invalidated.
                val previous = controller.session
                previous?.let { controller.invalidateSession(it) }
                // Generations count up from 1: the first activate has no previous session and gets
                // 1, and the next gets 2. Dart receives this number.
                val next = PlayerSession((previous?.generation ?: 0) + 1)
                controller.session = next
                controller.startObserving()
                controller.snapshotRequested = true
                controller.dispatchNext()
                result.success(next.generation)
            }
            "deactivate" -> {
                // The session stays assigned after it is invalidated, so the next activate still
                // reads its generation.
                controller.session?.let { controller.invalidateSession(it) }
                result.success(null)
            }
            "setPaused" -> {
                // A missing or null "paused" argument counts as false, so observing resumes.
                controller.paused = call.argument<Boolean>("paused") == true
                if (controller.paused) {
                    controller.stopObserving()
                } else {
                    controller.startObserving()
                    // Resuming asks for a fresh snapshot, since levels may have changed while
                    // observing was stopped.
                    controller.snapshotRequested = true
                    controller.dispatchNext()
                }
                result.success(null)
            }
            "getLevels" -> control(controller, result, "snapshot", null, null)
            "setVolume" -> control(controller, result, "volume", call.argument<Int>("index"), null)
            "setBrightness" -> control(controller, result, "brightness", null, call.argument<Int>("value"))
            "dispose" -> {
                controller.closed = true
                controller.stopObserving()
                controller.executor.shutdown()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    private fun control(controller: VolumeLevelsController, result: MethodChannel.Result, key: String, volume: Int?, brightness: Int?) {
        // With no session, or an inactive one, the call is refused at once and nothing is queued.
        val session = controller.session?.takeIf { it.active }
            ?: return result.error("INACTIVE", "Player control page inactive", null)
        // Inside the block, active is checked again. Only one PendingControl can sit in
        // queuedRequest, and a second request is refused with BARRIER_PENDING rather than
        // replacing it.
        controller.runOrQueue(session, key, result) {
            when {
                !session.active -> result.error("INACTIVE", "Player control page inactive", null)
                // One request may wait behind another session's request in flight.
                controller.queuedRequest != null -> result.error("BARRIER_PENDING", "Player control barrier already pending", null)
                else -> {
                    // setVolume fills only volume and setBrightness only brightness, while
                    // getLevels leaves both null.
                    controller.queuedRequest = PendingControl(session, key, result, volume, brightness)
                    controller.dispatchNext()
                }
            }
        }
    }
}
