/*
 * Runs one small action chosen by an integer kind against an untyped target, and returns its
 * result. The actions are: map a camera setting to an index, pass an array to t_2.e, fetch the
 * camera manager from the context held by a w_2, relaunch the app's launch activity, or answer a
 * Flutter method call with a null success. Each branch casts target to the type it needs, so a
 * kind paired with the wrong target throws ClassCastException.
 */
package app.scanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import app.common.NoValue
import app.functions.SocketSupplier
import app.settings.CameraSetting
import dev.steenbakker.mobile_scanner.w_2
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.t_2

/** Runs one of several small actions on [target], chosen by [kind]. */
class DeferredAction(val kind: Int, val target: Any?) : SocketSupplier {
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                // Maps the four settings to fixed indexes 0 to 3; the when has no else, so it must
                // cover every CameraSetting value.
                when ((target as SettingSource).getSetting()) {
                    CameraSetting.DYNAMIC_RANGE -> 0
                    CameraSetting.FPS_RANGE -> 1
                    CameraSetting.VIDEO_STABILIZATION -> 2
                    CameraSetting.IMAGE_FORMAT -> 3
                }
            }

            1 -> t_2.e(target as Array<Any?>)
            2 -> {
                val context = (target as w_2).a
                context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            }

            3 -> {
                // Relaunches the app's own launch activity on top of the task.
                val activity = target as Activity
                val pm = activity.packageManager
                val intent = pm.getLaunchIntentForPackage(activity.packageName)
                intent?.setPackage(null)
                intent?.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // The two null-safe calls above quietly skip a missing launch intent, but the !!
                // here then throws, so a package without a launch activity fails at this point.
                activity.startActivity(intent!!)
                NoValue.INSTANCE
            }

            else -> {
                (target as MethodChannel.Result).success(null)
                NoValue.INSTANCE
            }
        }

    }
}
