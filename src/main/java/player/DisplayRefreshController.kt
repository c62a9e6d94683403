package player

import android.app.Activity
import android.os.Build
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import io.flutter.embedding.android.FlutterSurfaceView

/**
 * Holds one owner's frame-rate request for the Flutter surface and re-applies it when the surface
 * is recreated.
 */
class DisplayRefreshController(val activity: Activity) : SurfaceHolder.Callback {
    var owner: String? = null
    var holder: SurfaceHolder? = null
    var targetRate = 0f
    var surface: Surface? = null

    // Requests are taken only while the activity is alive.
    val isEnabled: Boolean
        get() = !activity.isFinishing && !activity.isDestroyed

    /** Withdraws the request: clears the surface's frame rate and unregisters from the holder. */
    fun reset() {
        surface?.takeIf { it.isValid }?.let { applyFrameRate(it, 0f) }
        holder?.removeCallback(this)
        holder = null
        surface = null
        owner = null
        targetRate = 0f
    }

    override fun surfaceCreated(holder: SurfaceHolder) = reapply(holder)

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = reapply(holder)

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surface = null
    }

    private fun reapply(holder: SurfaceHolder) {
        val next = holder.surface
        if (owner != null && targetRate > 0f && next != null && next.isValid && applyFrameRate(next, targetRate)) {
            surface = next
        }
    }

    companion object {
        /** The first FlutterSurfaceView in the view tree, depth first. */
        @JvmStatic
        fun findFlutterSurfaceView(view: View): SurfaceView? {
            if (view is FlutterSurfaceView) return view
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    findFlutterSurfaceView(view.getChildAt(i))?.let { return it }
                }
            }
            return null
        }

        /** Votes [rate] (0 clears the vote) for [surface]; false when the platform refuses it. */
        @JvmStatic
        fun applyFrameRate(surface: Surface, rate: Float): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    surface.setFrameRate(
                        rate,
                        Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE,
                        Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS,
                    )
                } else {
                    surface.setFrameRate(rate, Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE)
                }
                true
            } catch (_: RuntimeException) {
                false
            }
        }
    }
}
