package com.akyz.player

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import player.CastNotificationHandler
import player.ExoPlayerMethodHandler
import player.PlatformChannelHandler
import player.PlayerViewFactory
import player.ProcessInfoHandler
import player.VlcPlugin
import player.VolumeLevelsController

class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        ProcessInfoHandler.engineStarts++
        val messenger = flutterEngine.dartExecutor.binaryMessenger

        val exoPlayer = ExoPlayerMethodHandler(flutterEngine, this)
        MethodChannel(messenger, "com.akyz.player/exoplayer").setMethodCallHandler(exoPlayer)
        val vlcPlayer = VlcPlugin(flutterEngine, this)
        MethodChannel(messenger, "com.akyz.player/vlcplayer").setMethodCallHandler(vlcPlayer)
        val views = flutterEngine.platformViewsController.registry
        views.registerViewFactory("com.akyz.player/exoplayer_view", PlayerViewFactory(exoPlayer))
        views.registerViewFactory("com.akyz.player/vlcplayer_view", PlayerViewFactory(vlcPlayer))

        listOf("system", "reader_system_bars", "pip", "apk_install", "vlc_launcher").forEachIndexed { mode, name ->
            MethodChannel(messenger, "com.akyz.player/$name").setMethodCallHandler(PlatformChannelHandler(this, mode))
        }
        CastNotificationHandler(messenger, this)
        VolumeLevelsController(this, messenger)
        MethodChannel(messenger, "com.akyz.player/process_info").setMethodCallHandler(ProcessInfoHandler(this))
    }

    companion object {
        const val ZERO_CODE = 0
    }
}
