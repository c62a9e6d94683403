package com.google.firebase.messaging

import player.VolumeLevelsController

/** One runnable for several posted tasks; [kind] selects the task, [target] is its capture. */
class ScheduledTaskRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            // The levels refresh scheduled by scheduleRefresh: asks for a snapshot.
            2 -> {
                val controller = target as VolumeLevelsController
                controller.refreshScheduled = false
                controller.snapshotRequested = true
                controller.dispatchNext()
            }
        }
    }
}
