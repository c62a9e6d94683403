/*
 * Hosts the Flutter engine and wires the platform channels: configureFlutterEngine registers the
 * ExoPlayer and VLC handlers with their platform views, one PlatformChannelHandler per mode, and
 * the levels, process-info, discovery and diagnostics channels. The activity keeps the system-bar
 * and picture-in-picture state those handlers read and write, builds PiP params from aspectRatio,
 * actionsEnabled, isPlaying and autoEnterPip, and turns PiP button broadcasts back into calls on
 * the pip channel. Diagnostics calls go to a transport, its HTTP routes and its probes, which
 * answer through a reply posted to the UI thread.
 */
package com.akyz.player

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.media3.exoplayer.mediacodec.a_2
import fr.velreto.bonsoir.BonsoirPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.sentry.J_2
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.flutter.MangoSentryTransport
import player.CastNotificationHandler
import player.DisplayRefreshController
import player.ExoPlayerMethodHandler
import player.NamedThreadFactory
import player.PlatformChannelHandler
import player.PlaybackActions
import player.PlayerViewFactory
import player.ProcessInfoHandler
import player.VlcPlugin
import player.VolumeLevelsController
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.roundToInt

class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        ProcessInfoHandler.engineStarts++
        val messenger = flutterEngine.dartExecutor.binaryMessenger

        // Each player handler serves both its method channel and its view factory, so channel
        // calls and the views it creates go through one instance.
        val exoPlayer = ExoPlayerMethodHandler(flutterEngine, this)
        MethodChannel(messenger, "com.akyz.player/exoplayer").setMethodCallHandler(exoPlayer)
        val vlcPlayer = VlcPlugin(flutterEngine, this)
        MethodChannel(messenger, "com.akyz.player/vlcplayer").setMethodCallHandler(vlcPlayer)
        val views = flutterEngine.platformViewsController.registry
        views.registerViewFactory("com.akyz.player/exoplayer_view", PlayerViewFactory(exoPlayer))
        views.registerViewFactory("com.akyz.player/vlcplayer_view", PlayerViewFactory(vlcPlayer))

        // The list index is the mode: system 0, reader_system_bars 1, pip 2, apk_install 3,
        // vlc_launcher 4; reordering the list changes which behaviour each channel gets.
        listOf("system", "reader_system_bars", "pip", "apk_install", "vlc_launcher").forEachIndexed { mode, name ->
            MethodChannel(messenger, "com.akyz.player/$name").setMethodCallHandler(PlatformChannelHandler(this, mode))
        }
        CastNotificationHandler(messenger, this)
        VolumeLevelsController(this, messenger)
        MethodChannel(messenger, "com.akyz.player/process_info").setMethodCallHandler(ProcessInfoHandler(this))
        MethodChannel(messenger, "com.akyz.player/bonsoir").setMethodCallHandler(BonsoirPlugin(this, messenger))
        MethodChannel(messenger, "com.akyz.player/diagnostics").setMethodCallHandler { call, result -> onDiagnosticsCall(call, result) }
    }

    // State PlatformChannelHandler reads and writes: frame rate, reader system bars, PiP.
    val frameRateController = DisplayRefreshController(this)
    val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor(NamedThreadFactory(1))
    var readerBarsOwner: String? = null
    var savedSystemBarsState: Int? = null
    var showSystemBars = true
    var actionsEnabled = false
    var isPlaying = true
    var aspectRatio = 16.0 / 9.0
    var autoEnterPip = false
    /**
     * The last params handed to the system; the private setter and the setPictureInPictureParams
     * override keep it in step with every path that sets params.
     */
    var pipParams: PictureInPictureParams? = null
        private set

    // PiP buttons are reported on the pip channel by name (backward, pause, play).
    private val pipActionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts without the extra are ignored; otherwise the extra is the pip method
            // name, such as "pause".
            val action = intent.getStringExtra(PIP_EXTRA) ?: return
            // invokeMethod needs only the name and messenger, so a fresh channel object per
            // broadcast sends on the same channel; nothing is sent once the engine is gone.
            flutterEngine?.let { MethodChannel(it.dartExecutor.binaryMessenger, "com.akyz.player/pip").invokeMethod(action, null) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter(PIP_ACTION)
        // From API 33 a runtime receiver must declare whether it is exported; not exporting it
        // matches pipIntent, which addresses the broadcast to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pipActionReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(pipActionReceiver, filter)
        }
    }

    override fun onDestroy() {
        diagnostics.close()
        unregisterReceiver(pipActionReceiver)
        frameRateController.reset()
        super.onDestroy()
    }

    /** Shows or hides the status and navigation bars as [showSystemBars] says. */
    fun applyImmersiveMode() {
        // From API 30 the insets controller is used, and hidden bars come back briefly on a swipe;
        // earlier versions use the visibility flags, where IMMERSIVE_STICKY gives that swipe
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = window.insetsController ?: return
            if (showSystemBars) {
                controller.show(WindowInsets.Type.systemBars())
            } else {
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                controller.hide(WindowInsets.Type.systemBars())
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = if (showSystemBars) {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
        }
    }

    /** Enters PiP at [ratio] (API 26+); false when the system refuses. */
    fun enterPipMode(ratio: Double): Boolean {
        aspectRatio = ratio
        val params = buildPipParams()
        pipParams = params
        // Both exceptions the platform can throw for refused params or state map to false, like a
        // plain refusal; aspectRatio and pipParams keep the requested values either way.
        return try {
            enterPictureInPictureMode(params)
        } catch (_: IllegalArgumentException) {
            false
        } catch (_: IllegalStateException) {
            false
        }
    }

    /** Pushes the current ratio, actions and auto-enter flag (API 26+). */
    fun updatePictureInPictureParams() {
        setPictureInPictureParams(buildPipParams())
    }

    override fun setPictureInPictureParams(params: PictureInPictureParams) {
        pipParams = params
        super.setPictureInPictureParams(params)
    }

    /** Backward and pause (or play) while the user may control playback, else none. */
    fun buildPipActions(): List<RemoteAction> {
        if (!actionsEnabled) return emptyList()
        val backward = PlaybackActions.createBackwardAction(
            Icon.createWithResource(this, android.R.drawable.ic_media_rew), pipIntent("backward", 1))
        val toggle = if (isPlaying) {
            PlaybackActions.createPauseAction(Icon.createWithResource(this, android.R.drawable.ic_media_pause), pipIntent("pause", 2))
        } else {
            RemoteAction(Icon.createWithResource(this, android.R.drawable.ic_media_play), "Play", "Resume playback", pipIntent("play", 3))
        }
        return listOf(backward, toggle)
    }

    private fun buildPipParams(): PictureInPictureParams {
        // The ratio is given in ten-thousandths: 16/9 is about 1.77778, times 10000 is 17777.8,
        // rounded to 17778, giving Rational(17778, 10000).
        val builder = a_2.i()
            .setAspectRatio(Rational((aspectRatio * 10000).roundToInt(), 10000))
            .setActions(buildPipActions())
        // Auto-enter exists from API 31; below it onUserLeaveHint enters PiP itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) builder.setAutoEnterEnabled(autoEnterPip)
        return builder.build()
    }

    /**
     * Each action gets its own request code because intents differing only in extras match one
     * PendingIntent, and FLAG_UPDATE_CURRENT would then overwrite the extra of the other buttons.
     */
    private fun pipIntent(action: String, code: Int): PendingIntent = PendingIntent.getBroadcast(
        this, code, Intent(PIP_ACTION).setPackage(packageName).putExtra(PIP_EXTRA, action),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    /**
     * The range O..R is API 26 to 30, where PiP exists but the params cannot auto-enter.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // From API 31 the params' auto-enter flag does this.
        if (autoEnterPip && Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.R) enterPipMode(aspectRatio)
    }

    // Gated diagnostics: Sentry's transport, the HTTPS routes and the probes, answered on
    // com.akyz.player/diagnostics; replies go out on the main thread.
    val diagnostics = MangoSentryTransport()
    /**
     * Null until configure runs; probeOpen then replies acknowledged false.
     */
    var sentryHub: J_2? = null
        private set

    private fun onDiagnosticsCall(call: MethodCall, result: MethodChannel.Result) {
        // Non-map arguments count as an empty map, so key lookups give null.
        val args = call.arguments as? Map<*, *> ?: emptyMap<Any, Any>()
        // Handlers may call reply from any thread; the result is always answered on the main
        // thread.
        val reply = { value: Any? -> runOnUiThread { result.success(value) } }
        // Accepts any Number, since the channel codec can deliver Dart integers as Integer or
        // Long; a missing key gives null.
        fun long(key: String) = (args[key] as Number?)?.toLong()
        // The cancel calls and close reply null as soon as the call returns, while send,
        // openMetrics, sendMetrics, setBusy, probeOpen and probeGrant get reply to answer when
        // they finish.
        when (call.method) {
            // Sentry's options and hub with this transport, sending to the DSN given.
            "configure" -> {
                val options = SentryAndroidOptions()
                options.dsn = args["dsn"] as String
                options.cacheDirPath = File(cacheDir, "sentry").apply { mkdirs() }.path
                diagnostics.configure(options)
                // The hub is built from the options just configured, attached to the transport,
                // then kept for probeOpen.
                sentryHub = J_2(options).also(diagnostics::attach)
                reply(null)
            }
            "send" -> diagnostics.http.send(args, reply)
            "openMetrics" -> diagnostics.http.openMetrics(args, reply)
            "sendMetrics" -> diagnostics.http.sendMetrics(args, reply)
            "cancel" -> diagnostics.http.cancel(long("before"), long("id"), long("epoch")).also { reply(null) }
            "cancelMetrics" -> diagnostics.http.cancelMetrics(long("id"), long("epoch")).also { reply(null) }
            "cancelAll" -> diagnostics.http.cancelAll().also { reply(null) }
            "setBusy" -> diagnostics.setBusy(args["busy"] as Boolean, long("token") ?: 0L, reply)
            "probeOpen" -> sentryHub?.let { diagnostics.probes.open(args, it, reply) } ?: reply(mapOf("acknowledged" to false))
            "probeGrant" -> diagnostics.probes.grant(args, reply)
            "probeCancel" -> diagnostics.probes.cancel(long("id")).also { reply(null) }
            "close" -> diagnostics.close().also { reply(null) }
            else -> result.notImplemented()
        }
    }

    companion object {
        const val PIP_ACTION = "com.akyz.player.pip.ACTION"
        const val PIP_EXTRA = "action"
    }
}
