package io.sentry.flutter

import android.util.Log
import io.flutter.plugin.common.MethodChannel
import io.sentry.android.replay.D_2

/** Replay recording done by the Dart side: the native recorder asks it over [channel]. */
class SentryFlutterReplayRecorder(val channel: MethodChannel) {

    companion object {
        /** Tells Dart to start recording the replay with the recorder's size and frame rate. */
        @JvmStatic
        fun start(recorder: SentryFlutterReplayRecorder, replayId: String, config: D_2) {
            try {
                recorder.channel.invokeMethod(
                    "ReplayRecorder.start",
                    mapOf(
                        "replayId" to replayId,
                        "width" to config.recordingWidth,
                        "height" to config.recordingHeight,
                        "frameRate" to config.frameRate,
                    ),
                )
            } catch (exception: Exception) {
                Log.w("Sentry", "Failed to start replay recorder", exception)
            }
        }
    }
}
