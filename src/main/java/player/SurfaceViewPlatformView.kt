/*
 * Wraps a SurfaceView as a Flutter platform view and connects it to a player found by viewId in
 * either VlcPlugin's or ExoPlayerMethodHandler's players map. The constructor chosen sets mode,
 * and dispose uses mode to cast plugin back and detach the matching player. Attachment happens
 * once, at construction; if the player is not in the map yet, the view stays unattached and only a
 * warning is logged.
 */
package player

import android.content.Context
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * SurfaceView platform view for ExoPlayer or VLC playback.
 * Attaches the SurfaceView to the player on creation, detaches on dispose.
 */
class SurfaceViewPlatformView : PlatformView {
    val surfaceView: SurfaceView
    val plugin: MethodChannel.MethodCallHandler
    val viewId: Long
    /**
     * dispose casts plugin by this value, so it must match the constructor that ran.
     */
    val mode: Int  // 0=ExoPlayer, 1=VLC

    constructor(context: Context, viewId: Long, plugin: VlcPlugin) {
        this.mode = 1
        this.viewId = viewId
        this.plugin = plugin

        surfaceView = SurfaceView(context)
        // Set vout surface and attach views directly
        val mediaPlayer = plugin.players[viewId]?.mediaPlayer
        if (mediaPlayer != null) {
            val vout = mediaPlayer.vlcVout
            // VLC output gets both the surface and its holder before attachViews.
            vout.setVideoSurface(surfaceView.holder.surface, surfaceView.holder)
            vout.attachViews()
            Log.d("VlcPlayer", "[$viewId] SurfaceView attached")
        } else {
            Log.w("VlcPlayer", "[$viewId] MediaPlayer not found for SurfaceView attachment")
        }
    }

    constructor(context: Context, viewId: Long, plugin: ExoPlayerMethodHandler) {
        this.mode = 0
        this.viewId = viewId
        this.plugin = plugin

        surfaceView = SurfaceView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        }

        val exoPlayer = plugin.players[viewId]?.player
        if (exoPlayer != null) {
            // Passing the SurfaceView itself lets ExoPlayer follow the holder's surface as it is
            // created and destroyed.
            exoPlayer.setVideoSurfaceView(surfaceView)
            Log.d("ExoPlayer", "[$viewId] SurfaceView attached (tunneling-capable)")
        } else {
            Log.w("ExoPlayer", "[$viewId] Player not found for SurfaceView attachment")
        }
    }

    override fun getView(): View = surfaceView

    override fun dispose() {
        when (mode) {
            0 -> {
                val exoPlayerPlugin = plugin as ExoPlayerMethodHandler
                val exoPlayer = exoPlayerPlugin.players[viewId]?.player
                // The player is looked up again at dispose; if it has already left the map nothing
                // is detached, yet the log still reports detachment.
                exoPlayer?.clearVideoSurfaceView(surfaceView)
                Log.d("ExoPlayer", "[$viewId] SurfaceView detached")
            }
            else -> {
                val vlcPlugin = plugin as VlcPlugin
                val mediaPlayer = vlcPlugin.players[viewId]?.mediaPlayer
                if (mediaPlayer != null) {
                    val vout = mediaPlayer.vlcVout
                    // VLC output is detached only when the player is still in the map.
                    vout?.detachViews()
                }
                Log.d("VlcPlayer", "[$viewId] SurfaceView detached")
            }
        }
    }
}
