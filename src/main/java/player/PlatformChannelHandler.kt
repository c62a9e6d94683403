/*
 * Routes Flutter method-channel calls to Android system features, and the constructor's mode picks
 * which group of methods applies: 0 handles frame-rate cadence, network and TV queries and opening
 * a QR link in a browser. Mode 1 arbitrates reader system-bar visibility by owner string, 2 drives
 * picture-in-picture, 3 starts an APK install, and any other value serves the VLC launcher. The
 * handler keeps no fields of its own; all shared state lives on the MainActivity and its
 * frameRateController, so calls from different channels see each other's effects. Every branch
 * answers on the calling thread except the install, which hands the result to a task on the
 * activity's backgroundExecutor.
 */
package player

import A2.j_2
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.util.Log
import com.akyz.player.MainActivity
import com.google.android.gms.internal.mlkit_vision_barcode.I6
import g0.c0_2
import g0.d0_2
import g0.e0_2
import fr.velreto.bonsoir.DispatchRunnable
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import k4.n_2
import kotlin.math.abs

// MethodCallHandler implementations

/** Method channel handlers for system queries, reader system bars, PiP, APK install and the VLC launcher. */
class PlatformChannelHandler(
    val activity: MainActivity,
    val mode: Int,
) : MethodChannel.MethodCallHandler {

    /**
     * The mode is checked before the method name, so a name belonging to another group gets
     * notImplemented; in mode 1 the owner check runs first, so even an unknown method without an
     * owner gets INVALID_READER_OWNER.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (mode) {
            0 -> { // System queries
            when (call.method) {
                "setPlaybackCadence" -> {
                    // A call without an owner changes nothing but is still answered with
                    // success(null) at the end.
                    val owner = call.argument<String>("owner")
                    if (owner != null) {
                        // A null rate means the caller drops its claim, and the controller is
                        // reset only if that caller is the current owner, so one owner cannot
                        // clear another's rate.
                        val sourceRate = call.argument<Number>("rate")?.toFloat()
                        val controller = activity.frameRateController
                        if (sourceRate == null) {
                            if (controller.owner == owner) {
                                controller.reset()
                            }
                        } else {
                            val sdk = Build.VERSION.SDK_INT
                            // Below API R, with the controller disabled, or with a rate that is
                            // non-finite or outside 4..240, nothing changes and any existing claim
                            // stays in force.
                            if (sdk >= Build.VERSION_CODES.R && controller.isEnabled &&
                                sourceRate.isFinite() && sourceRate in 4f..240f
                            ) {
                                val host = controller.activity
                                // Skip when the user turned off content frame rate matching
                                val matchingAllowed = sdk < Build.VERSION_CODES.S ||
                                    host.getSystemService(DisplayManager::class.java)
                                        ?.matchContentFrameRateUserPreference !=
                                    DisplayManager.MATCH_CONTENT_FRAMERATE_NEVER
                                // Below API S the user preference cannot be read, so matching
                                // counts as allowed.
                                if (matchingAllowed) {
                                    // The rate is set on the Flutter SurfaceView found under the
                                    // decor view; if there is none, or it is not on a display, the
                                    // call changes nothing.
                                    val view = DisplayRefreshController.findFlutterSurfaceView(
                                        host.window.decorView,
                                    )
                                    val display = view?.display
                                    if (view != null && display != null) {
                                        val currentMode = display.mode
                                        // Candidate rates: from API 36 the display lists them,
                                        // from S the current mode's alternative rates plus its own
                                        // rate, and on older versions every mode with the same
                                        // physical size as the current one.
                                        val supportedRefreshRates: FloatArray = when {
                                            sdk >= 36 -> display.supportedRefreshRates
                                            sdk >= Build.VERSION_CODES.S -> currentMode.alternativeRefreshRates +
                                                currentMode.refreshRate
                                            else -> display.supportedModes
                                                .filter {
                                                    it.physicalWidth == currentMode.physicalWidth &&
                                                        it.physicalHeight == currentMode.physicalHeight
                                                }
                                                .map { it.refreshRate }
                                                .toFloatArray()
                                        }
                                        val currentRate = display.refreshRate
                                        // Worked example: source 24, rates [60, 48, 120], current
                                        // 120. 120 is the maximum and is excluded, 60 misses the
                                        // 0.1% tolerance for a multiple of either 2 or 3 (off by
                                        // 12), and 48 is exactly 2×24 and not above 120.1, so the
                                        // target is 48. The current-rate bound means the target
                                        // never exceeds the rate the display runs now.
                                        val maxRate = supportedRefreshRates.maxOrNull()
                                        // Lowest rate below the maximum that is an exact multiple (>= 2x) of the source rate
                                        val targetRate = maxRate?.let { max ->
                                            supportedRefreshRates.filter { candidate ->
                                                val multiple = I6.b(candidate / sourceRate)
                                                multiple >= 2 &&
                                                    candidate < max &&
                                                    candidate <= 0.1f + currentRate &&
                                                    abs(candidate - multiple * sourceRate) <= 0.001f * candidate
                                            }.minOrNull()
                                        }
                                        // With no fitting rate the caller loses its claim, but
                                        // only if it owns the controller.
                                        if (targetRate == null) {
                                            if (controller.owner == owner) {
                                                controller.reset()
                                            }
                                        } else {
                                            val holder = view.holder
                                            // A new holder means a different surface, so the old
                                            // state is reset first and the controller is added as
                                            // callback once per holder.
                                            if (controller.holder !== holder) {
                                                controller.reset()
                                                controller.holder = holder
                                                holder.addCallback(controller)
                                            }
                                            // Ownership passes to this caller even if another
                                            // owner held it, so the latest caller wins.
                                            controller.owner = owner
                                            controller.targetRate = targetRate
                                            val surface = holder.surface
                                            // The surface is recorded only when applyFrameRate
                                            // reports success, so controller.surface names a
                                            // surface that actually carries the rate.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                                                surface.isValid &&
                                                DisplayRefreshController.applyFrameRate(
                                                    surface,
                                                    controller.targetRate,
                                                )
                                            ) {
                                                controller.surface = surface
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    result.success(null)
                }
                "networkUsable" -> {
                    val connectivityManager = activity.getSystemService(
                        Context.CONNECTIVITY_SERVICE,
                    ) as ConnectivityManager
                    // Usable means the active network has both INTERNET and VALIDATED; no active
                    // network or no capabilities yields false.
                    val network = connectivityManager.activeNetwork
                    val capabilities = network?.let(connectivityManager::getNetworkCapabilities)
                    result.success(
                        capabilities?.hasCapability(
                            NetworkCapabilities.NET_CAPABILITY_INTERNET,
                        ) == true &&
                            capabilities.hasCapability(
                                NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                            ),
                    )
                }
                "isTelevision" -> {
                    val uiModeManager = activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                    // Any one of the three signals is enough to report a TV.
                    val isTvMode = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
                    val hasLeanback = activity.packageManager.hasSystemFeature(
                        PackageManager.FEATURE_LEANBACK
                    )
                    val hasLeanbackOnly = activity.packageManager.hasSystemFeature(
                        PackageManager.FEATURE_LEANBACK_ONLY
                    )
                    result.success(isTvMode || hasLeanback || hasLeanbackOnly)
                }
                "openQrLinkInBrowser" -> {
                    var delivered = false
                    // A missing url is answered with false and launches nothing.
                    call.argument<String>("url")?.let { value ->
                        val link = Uri.parse(value)
                        // Only one exact link shape passes: https, this authority and path, no
                        // fragment, and a single query parameter named session that appears once
                        // with a non-empty value. Anything else is answered with false.
                        val acceptedLink = link.isHierarchical &&
                            "https" == link.scheme &&
                            "qr.example" == link.encodedAuthority &&
                            "/link" == link.encodedPath &&
                            link.fragment == null &&
                            link.queryParameterNames.size == 1 &&
                            link.getQueryParameters("session").size == 1 &&
                            !link.getQueryParameter("session").isNullOrEmpty()
                        if (acceptedLink) {
                            val packageManager = activity.packageManager
                            // The probe uses an unrelated https address, so the query finds
                            // handlers of web links in general rather than apps that claim this
                            // host.
                            val probe = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://example.invalid/"),
                            ).addCategory(Intent.CATEGORY_BROWSABLE)
                            val browserTargets = LinkedHashMap<ComponentName, Intent>()
                            val flags = PackageManager.MATCH_DEFAULT_ONLY or
                                PackageManager.GET_RESOLVED_FILTER
                            for (candidate in packageManager.queryIntentActivities(probe, flags)) {
                                val target = candidate.activityInfo
                                // A filter with no data authorities or paths accepts any https
                                // address, which keeps apps that match only particular hosts or
                                // paths out of the set.
                                val matchesTransport = candidate.filter != null &&
                                    candidate.filter.countDataAuthorities() == 0 &&
                                    candidate.filter.countDataPaths() == 0
                                if (target != null && target.exported && matchesTransport) {
                                    // The app itself is skipped so the link never comes back to
                                    // this activity.
                                    if (activity.packageName == target.packageName) continue
                                    val component = ComponentName(target.packageName, target.name)
                                    // Keying by component drops duplicate results, and
                                    // LinkedHashMap keeps query order, which decides the fallback
                                    // order below.
                                    browserTargets[component] = Intent(Intent.ACTION_VIEW, link)
                                        .addCategory(Intent.CATEGORY_BROWSABLE)
                                        .setComponent(component)
                                }
                            }
                            if (browserTargets.isNotEmpty()) {
                                // The system default handler for the probe is preferred when it is
                                // one of the collected browsers.
                                val defaultTarget = packageManager.resolveActivity(
                                    probe,
                                    PackageManager.MATCH_DEFAULT_ONLY,
                                )?.activityInfo
                                var dispatch = defaultTarget?.let {
                                    browserTargets[ComponentName(it.packageName, it.name)]
                                }
                                // Otherwise a single browser is launched directly, while several
                                // open a chooser with the first as its main intent and the rest as
                                // initial intents.
                                if (dispatch == null) {
                                    val targets = ArrayList(browserTargets.values)
                                    dispatch = targets.removeAt(0)
                                    if (targets.isNotEmpty()) {
                                        dispatch = Intent.createChooser(dispatch, null)
                                            .putExtra(
                                                Intent.EXTRA_INITIAL_INTENTS,
                                                targets.toTypedArray<Parcelable>(),
                                            )
                                    }
                                }
                                // A failed launch leaves delivered false instead of sending an
                                // error to Flutter.
                                try {
                                    activity.startActivity(dispatch)
                                    delivered = true
                                } catch (_: ActivityNotFoundException) {
                                } catch (_: SecurityException) {
                                }
                            }
                        }
                    }
                    result.success(delivered)
                }

                else -> result.notImplemented()
            }
        }
        1 -> { // Reader system bars
            // A missing owner and an owner for which n_2.v returns true both end the call with
            // INVALID_READER_OWNER.
            val owner = (call.argument<String>("owner")
                ?: return@onMethodCall result.error(
                    "INVALID_READER_OWNER",
                    "Reader owner required",
                    null
                )).takeUnless { n_2.v(it) }
                ?: return@onMethodCall result.error(
                    "INVALID_READER_OWNER",
                    "Reader owner required",
                    null
                )
            when (call.method) {
                "setVisible" -> {
                    // Only an argument equal to Boolean true counts as a claim.
                    val claim = call.argument<Any>("claim") == true
                    // State is saved only when nobody owns the bars, so the value restored on
                    // release is the one from before the first claim, not from a later takeover.
                    if (claim && activity.readerBarsOwner == null) {
                        // Remember the insets controller state to restore on release
                        val window = activity.window
                        val view = j_2(activity.window.decorView)
                        val sdk = Build.VERSION.SDK_INT
                        // The same API-level selection is repeated in release, so saving and
                        // restoring go through the same class and argument.
                        activity.savedSystemBarsState = (
                            if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) e0_2(window, view, 1)
                            else if (sdk >= Build.VERSION_CODES.R) c0_2(window, view, 1)
                            else if (sdk >= Build.VERSION_CODES.O) d0_2(window, view, 0)
                            else c0_2(window, view, 0)
                        ).a()
                    }
                    // A claim takes ownership even from another owner, while the saved state stays
                    // the one captured by the first claim.
                    if (claim) activity.readerBarsOwner = owner
                    // A non-owner calling without a claim gets false and the bars stay as they
                    // are.
                    if (activity.readerBarsOwner != owner) {
                        result.success(false)
                        return
                    }
                    // A missing visible argument means show the bars.
                    activity.showSystemBars =
                        call.argument<Boolean>("visible") ?: true
                    activity.applyImmersiveMode()
                    result.success(true)
                }
                "release" -> {
                    // Release from a non-owner changes nothing but is still answered with
                    // success(null).
                    if (activity.readerBarsOwner == owner) {
                        activity.showSystemBars = true
                        activity.applyImmersiveMode()
                        // The value saved at claim time is passed back to e after narrowing to
                        // Int.
                        activity.savedSystemBarsState?.let {
                            val window = activity.window
                            val view = j_2(activity.window.decorView)
                            val sdk = Build.VERSION.SDK_INT
                            (
                                if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) e0_2(window, view, 1)
                                else if (sdk >= Build.VERSION_CODES.R) c0_2(window, view, 1)
                                else if (sdk >= Build.VERSION_CODES.O) d0_2(window, view, 0)
                                else c0_2(window, view, 0)
                            ).e(it.toInt())
                        }
                        // Clearing both fields lets the next claim capture fresh state.
                        activity.savedSystemBarsState = null
                        activity.readerBarsOwner = null
                    }
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }
        2 -> { // Picture-in-picture
            when (call.method) {
                "enterPip" -> {
                    // actionsEnabled is set before entering, and a missing aspect ratio falls back
                    // to 16/9 (about 1.778).
                    activity.actionsEnabled = call.argument<Boolean>("userTransportEnabled") ?: false
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        result.success(activity.enterPipMode(call.argument<Double>("aspectRatio") ?: 16.0 / 9.0))
                    } else {
                        result.success(false)
                    }
                }
                "setAspectRatio" -> {
                    activity.aspectRatio = call.argument<Double>("aspectRatio") ?: 16.0 / 9.0
                    // The ratio is always stored, but the parameters are pushed now only while
                    // auto-enter is on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.autoEnterPip) {
                        activity.updatePictureInPictureParams()
                    }
                    result.success(null)
                }
                "exitPip" -> {
                    // Only acknowledges the call; nothing in this branch changes the window.
                    result.success(null)
                }
                "isActive" -> {
                    result.success(activity.isInPictureInPictureMode)
                }
                "setAutoPipEnabled" -> {
                    val enabled = call.argument<Boolean>("enabled") ?: false
                    activity.autoEnterPip = enabled
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.updatePictureInPictureParams()
                    }
                    result.success(null)
                }
                "isSupported" -> {
                    result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                }
                "updateActions" -> {
                    activity.isPlaying = call.argument<Boolean>("isPlaying") ?: true
                    activity.actionsEnabled = call.argument<Boolean>("userTransportEnabled") ?: false
                    // isPlaying defaults to true, and the actions are rebuilt only while in
                    // picture-in-picture; otherwise only the two flags are stored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.isInPictureInPictureMode) {
                        val paramsBuilder = androidx.media3.exoplayer.mediacodec.a_2.i()
                            .setActions(activity.buildPipActions())
                        activity.setPictureInPictureParams(paramsBuilder.build())
                    }
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }
        3 -> { // APK install
            if (call.method == "installApk") {
                val filePath = call.argument<String>("filePath")
                if (filePath != null) {
                    // The result goes to the task, so this branch does not answer it here.
                    val installTask = DispatchRunnable(filePath, activity, result)
                    activity.backgroundExecutor.execute(installTask)
                } else {
                    result.error("INVALID_PATH", "filePath is required", null)
                }
            } else {
                result.notImplemented()
            }
        }
        else -> { // VlcLauncher
            when (call.method) {
            "isAvailable" -> {
                // getPackageInfo throws NameNotFoundException when the package is not found, which
                // becomes false.
                val installed = try {
                    activity.packageManager.getPackageInfo("org.videolan.vlc", 0)
                    true
                } catch (_: PackageManager.NameNotFoundException) {
                    false
                }
                result.success(installed)
            }
            "launch" -> {
                val url = call.argument<String>("url")
                val title = call.argument<String>("title")
                // A missing url is an error, and the return stops the call from being answered
                // twice.
                if (url == null) {
                    result.error("INVALID_URL", "URL is required", null)
                    return@onMethodCall
                }
                try {
                    // setPackage limits the intent to VLC, NEW_TASK starts it in its own task, and
                    // any exception, such as no matching activity, is logged and answered with
                    // false.
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(Uri.parse(url), "video/*")
                        setPackage("org.videolan.vlc")
                        if (title != null) {
                            putExtra("title", title)
                        }
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    activity.startActivity(intent)
                    result.success(true)
                } catch (e: Exception) {
                    Log.e("VlcLauncher", "Failed to launch VLC: ${e.message}")
                    result.success(false)
                }
            }
            else -> result.notImplemented()
            }
        }
        }
    }
}
