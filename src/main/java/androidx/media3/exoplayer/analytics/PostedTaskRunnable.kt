package androidx.media3.exoplayer.analytics

/** One runnable for several posted tasks; [kind] selects the task, [first] and [second] are its captures. */
class PostedTaskRunnable(val first: Any, val second: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // The delegate of a ConstraintTrackingWorker finished: Retry if the constraints went
            // unmet meanwhile, else the worker takes the delegate's result.
            7 -> {
                val worker = first as androidx.work.impl.workers.ConstraintTrackingWorker
                synchronized(worker.lock) {
                    if (worker.areConstraintsUnmet) {
                        worker.future.set(androidx.work.ListenableWorker.Result.Retry())
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        worker.future.setFuture(second as com.google.common.util.concurrent.ListenableFuture<androidx.work.ListenableWorker.Result>)
                    }
                }
            }
            // One levels control request, run on the levels executor.
            21 -> levelsRequest(first as player.VolumeLevelsController, second as player.PendingControl)
            // A queued ExoPlayer event, sent once the session's stream is listened to.
            25 -> (first as player.PlaybackSession).eventSink?.success(second)
            // A queued VLC event, sent once the session's stream is listened to.
            27 -> (first as player.VlcPlaybackSession).eventSink?.success(second)
        }
    }

    // Applies the request and reads both levels; on the main thread it replies, sends the levels
    // event and dispatches what waits.
    private fun levelsRequest(controller: player.VolumeLevelsController, request: player.PendingControl) {
        val generation = request.session.generation
        if (controller.isCurrent(request.session)) {
            try {
                request.volume?.let { controller.audioManager?.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, it, 0) }
                request.brightness?.let {
                    android.provider.Settings.System.putInt(controller.contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, it)
                }
            } catch (_: SecurityException) {
                // Refused writes show in the statuses below (fixed volume, permissionRequired).
            }
        }
        val levels = mapOf("session" to generation, "volume" to controller.getVolumeStatus(), "brightness" to controller.getBrightnessStatus())
        controller.mainHandler.post {
            controller.pending = false
            controller.activeRequest = null
            if (controller.isCurrent(request.session) && generation == request.session.generation) {
                request.result?.success(levels)
                if (controller.listening) controller.eventSink?.success(levels)
            } else {
                request.result?.error("INACTIVE", "Player control page inactive", null)
            }
            // Deferred actions run in order until one starts a request; the rest wait behind it.
            while (!controller.pending) {
                val next = controller.pendingActions.firstOrNull { it.session === request.session } ?: break
                controller.pendingActions.remove(next)
                next.action()
            }
            controller.dispatchNext()
        }
    }
}
