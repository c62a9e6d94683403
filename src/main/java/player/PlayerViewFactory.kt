/*
 * Creates native SurfaceView platform views for either player backend. The public constructor
 * chosen records the variant: 0 for the ExoPlayer handler and 1 for VlcPlugin. create reads
 * "playerId" from the creation arguments and casts the stored handler back to the matching type.
 */
package player

import android.content.Context
import android.util.Log

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class PlayerViewFactory private constructor(
    private val handler: MethodChannel.MethodCallHandler,
    private val variant: Int,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    constructor(handler: VlcPlugin) : this(handler, 1)
    constructor(handler: ExoPlayerMethodHandler) : this(handler, 0)
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // A missing or non-numeric playerId, or arguments that are not a map, give id -1.
        val playerId = (args as? Map<*, *>)?.get("playerId") as? Number
        return when (variant) {
            0 -> {
                val id = playerId?.toLong() ?: -1L
                Log.d("ExoPlayer", "SurfaceView PlatformView created for player $id")
                SurfaceViewPlatformView(context, id, handler as ExoPlayerMethodHandler)
            }
            else -> {
                val id = playerId?.toLong() ?: -1L
                Log.d("VlcPlayer", "SurfaceView PlatformView created for player $id")
                SurfaceViewPlatformView(context, id, handler as VlcPlugin)
            }
        }
    }
}
