package work

import io.flutter.plugin.common.MethodChannel
import java.io.File

/** One runnable for several posted replies; [kind] selects the task, the other fields are its captures. */
class CallbackRunnable(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // installApk's reply: true once the APK is with the installer, else the failure.
            3 -> {
                val result = second as MethodChannel.Result
                val error = third as Exception?
                if (error == null) {
                    result.success(true)
                } else {
                    result.error("INSTALL_FAILED", error.message ?: error.javaClass.simpleName, (fourth as File).path)
                }
            }
        }
    }
}
