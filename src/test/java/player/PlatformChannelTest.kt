/*
 * Exercises the smaller platform channels of MainActivity (system, reader_system_bars, pip,
 * apk_install and vlc_launcher). Each test calls a handler directly and checks what the activity,
 * window, package manager or started intents show afterwards. Robolectric shadows supply the
 * system state that each query reads: display modes and switching type, network capabilities, TV
 * features, installed activities and package signatures. Each test builds its own activity, so
 * owner claims, PiP params and started activities do not carry from one test to another.
 */
package player

import android.app.UiModeManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.hardware.display.DisplayManagerGlobal
import android.hardware.display.IDisplayManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.Display
import android.view.DisplayInfo
import android.view.WindowInsetsController
import com.akyz.player.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PlatformChannelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor
    /**
     * Shadow package manager used to register activities, features, packages and archive info.
     */
    private val pm = shadowOf(activity.packageManager)

    /**
     * The channel name is appended to the shared prefix, and the handler is looked up again on
     * each call.
     */
    private fun call(channel: String, method: String, args: Map<String, Any?>? = null) = Reply().also {
        (messenger.getHandler("com.akyz.player/$channel") as MethodChannel.MethodCallHandler)
            .onMethodCall(MethodCall(method, args), it)
    }

    /**
     * Registers an exported activity named pkg.Main with the given filter, so intent resolution
     * can find it. The component is returned for comparisons.
     */
    private fun addActivity(pkg: String, filter: IntentFilter): ComponentName {
        val component = ComponentName(pkg, "$pkg.Main")
        pm.addOrUpdateActivity(ActivityInfo().apply { packageName = pkg; name = component.className; exported = true })
        pm.addIntentFilterForActivity(component, filter)
        return component
    }

    @Test
    fun playbackCadenceAppliesAWholeMultipleToTheFlutterSurface() {
        val global = DisplayManagerGlobal.getInstance()
        val info: DisplayInfo = global.getDisplayInfo(Display.DEFAULT_DISPLAY)
        // Two modes at the current resolution: 60 Hz with 48 as an alternative, and 48 Hz with 60
        // as an alternative, with ids modeId and modeId + 1.
        info.supportedModes = arrayOf(60f to 48f, 48f to 60f).mapIndexed { i, (rate, other) ->
            Display.Mode(info.modeId + i, info.logicalWidth, info.logicalHeight, rate, floatArrayOf(other), IntArray(0))
        }.toTypedArray()
        info.appsSupportedModes = info.supportedModes
        // Pushes the edited info through the shadow so the display reports the new modes. Idling
        // the main looper delivers the change.
        ReflectionHelpers.callInstanceMethod<Any>(
            Shadow.extract(global), "changeDisplay",
            ClassParameter.from(Int::class.javaPrimitiveType, Display.DEFAULT_DISPLAY),
            ClassParameter.from(DisplayInfo::class.java, info),
        )
        shadowOf(Looper.getMainLooper()).idle()
        // The user allows seamless frame-rate matching (Robolectric's display service answers "never").
        val service = ReflectionHelpers.getField<IDisplayManager>(global, "mDm")
        // The proxy forwards every call to the original service, except the switching-type query.
        ReflectionHelpers.setField(global, "mDm", Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IDisplayManager::class.java)) { _, method, args ->
            if (method.name == "getRefreshRateSwitchingType") DisplayManager.SWITCHING_TYPE_WITHIN_GROUPS
            else method.invoke(service, *(args ?: emptyArray()))
        })

        // For 24 fps, 48 Hz is a whole multiple (2 × 24), while 60 Hz would be 2.5 ×, so 48 is the
        // target.
        call("system", "setPlaybackCadence", mapOf("owner" to "player", "rate" to 24.0))
        val controller = activity.frameRateController
        // The request must go to the Flutter SurfaceView's own surface.
        val view = DisplayRefreshController.findFlutterSurfaceView(activity.window.decorView)!!
        assertEquals(48f, controller.targetRate)
        assertEquals("player", controller.owner)
        assertSame(view.holder.surface, controller.surface)

        // Another owner's withdrawal leaves the request; the owner's own clears it.
        call("system", "setPlaybackCadence", mapOf("owner" to "reader", "rate" to null))
        assertEquals(48f, controller.targetRate)
        // Withdrawing returns null and clears both the owner and the surface.
        assertEquals(null, call("system", "setPlaybackCadence", mapOf("owner" to "player")).value)
        assertNull(controller.owner)
        assertNull(controller.surface)
    }

    @Test
    fun networkAndTelevisionQueriesFollowTheSystem() {
        val cm = activity.getSystemService(ConnectivityManager::class.java)!!
        // With only INTERNET the network is not usable. Adding VALIDATED to the same registered
        // object makes the next query answer true.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        assertEquals(false, call("system", "networkUsable").value)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        assertEquals(true, call("system", "networkUsable").value)

        assertEquals(false, call("system", "isTelevision").value)
        // Either the leanback feature or, with that feature off, the television UI mode alone is
        // enough to answer true.
        pm.setSystemFeature("android.software.leanback", true)
        assertEquals(true, call("system", "isTelevision").value)
        pm.setSystemFeature("android.software.leanback", false)
        shadowOf(activity.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        assertEquals(true, call("system", "isTelevision").value)
    }

    @Test
    fun qrLinksOpenInABrowserOrAChooser() {
        // The filter a browser declares for https links, so added activities resolve as browsers.
        val web = IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        }
        val link = "https://qr.example/link?session=abc"
        val first = addActivity("com.browser.one", web)
        // With one browser, the intent goes straight to its component and carries the link as
        // data.
        assertEquals(true, call("system", "openQrLinkInBrowser", mapOf("url" to link)).value)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(first, opened.component)
        assertEquals(link, opened.dataString)

        // Two browsers and no default: a chooser with the other as an initial intent.
        addActivity("com.browser.two", web)
        // Two browsers with the chooser shown: the chooser carries one of them as an initial
        // intent.
        pm.setShouldShowActivityChooser(true)
        assertEquals(true, call("system", "openQrLinkInBrowser", mapOf("url" to link)).value)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.size)

        // The same path on another host is refused, and nothing is started.
        assertEquals(false, call("system", "openQrLinkInBrowser", mapOf("url" to "https://evil.example/link?session=abc")).value)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun readerBarsAreClaimedByOneOwnerAndRestoredOnRelease() {
        // A missing owner and a blank owner are both rejected.
        assertEquals("INVALID_READER_OWNER", call("reader_system_bars", "setVisible", mapOf("visible" to false)).code)
        assertEquals("INVALID_READER_OWNER", call("reader_system_bars", "release", mapOf("owner" to " ")).code)
        val insets = activity.window.insetsController!!
        // Set first so that the switch to transient swipe bars, and the later restore, can be
        // seen.
        insets.systemBarsBehavior = WindowInsetsController.BEHAVIOR_DEFAULT

        // Owner a claims the bars and hides them. The bar behaviour switches to showing them
        // transiently on swipe.
        assertEquals(true, call("reader_system_bars", "setVisible", mapOf("owner" to "a", "claim" to true, "visible" to false)).value)
        assertFalse(activity.showSystemBars)
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.systemBarsBehavior)
        // b has not claimed the bars, so its request returns false and changes nothing.
        assertEquals(false, call("reader_system_bars", "setVisible", mapOf("owner" to "b", "visible" to true)).value)
        assertFalse(activity.showSystemBars)

        // The owner's release shows the bars, clears the claim and restores the earlier behaviour.
        call("reader_system_bars", "release", mapOf("owner" to "a"))
        assertTrue(activity.showSystemBars)
        assertNull(activity.readerBarsOwner)
        assertEquals(WindowInsetsController.BEHAVIOR_DEFAULT, insets.systemBarsBehavior)
    }

    @Test
    fun pipActsOnTheActivityParametersAndActions() {
        // With transport enabled and playback on, the actions are Backward then Pause.
        // updateActions with isPlaying false turns the second one into Play.
        assertEquals(true, call("pip", "enterPip", mapOf("aspectRatio" to 2.0, "userTransportEnabled" to true)).value)
        assertEquals(true, call("pip", "isActive").value)
        assertEquals(2f, activity.pipParams!!.aspectRatio!!.toFloat())
        assertEquals(listOf("Backward", "Pause"), activity.pipParams!!.actions.map { it.title.toString() })

        call("pip", "updateActions", mapOf("isPlaying" to false, "userTransportEnabled" to true))
        assertEquals(listOf("Backward", "Play"), activity.pipParams!!.actions.map { it.title.toString() })
        // Without auto-enter the ratio is only kept for later params.
        val pushed = activity.pipParams
        call("pip", "setAspectRatio", mapOf("aspectRatio" to 1.5))
        assertSame(pushed, activity.pipParams)
        // Turning auto-enter on pushes new params, which include the 1.5 ratio kept earlier.
        call("pip", "setAutoPipEnabled", mapOf("enabled" to true))
        assertTrue(activity.pipParams!!.isAutoEnterEnabled)
        assertEquals(1.5f, activity.pipParams!!.aspectRatio!!.toFloat())

        // A PiP button reaches the Dart side on the pip channel.
        val sent = mutableListOf<String>()
        // Records the channel and method of every message sent to Dart.
        messenger.setDartListener { channel, method, _ -> sent.add("$channel $method") }
        // Action 1 is Play at this point, and firing its intent reaches Dart as "play" on the pip
        // channel.
        activity.pipParams!!.actions[1].actionIntent.send()
        pumpUntil { sent.isNotEmpty() }
        assertEquals("com.akyz.player/pip play", sent[0])
    }

    /**
     * Builds SigningInfo through reflection and gives it the listed certificate strings as
     * signatures.
     */
    private fun signing(vararg certs: String) = ReflectionHelpers.callConstructor(SigningInfo::class.java).also {
        shadowOf(it).setSignatures(certs.map(::Signature).toTypedArray())
    }

    @Test
    fun apkInstallVerifiesTheSignerBeforeTheInstaller() {
        // The installed app and the good archive share a signer, while the bad archive has a
        // different one. The shadow answers archive info by file path.
        pm.getInternalMutablePackageInfo(activity.packageName).signingInfo = signing("0a0b")
        val good = File(activity.cacheDir, "good.apk").apply { writeBytes(ByteArray(64)) }
        val bad = File(activity.cacheDir, "bad.apk").apply { writeBytes(ByteArray(64)) }
        pm.setPackageArchiveInfo(good.path, PackageInfo().apply { packageName = activity.packageName; signingInfo = signing("0a0b") })
        pm.setPackageArchiveInfo(bad.path, PackageInfo().apply { packageName = activity.packageName; signingInfo = signing("0c0d") })

        val installed = call("apk_install", "installApk", mapOf("filePath" to good.path))
        pumpUntil { installed.done }
        assertEquals(true, installed.value)
        // A matching signer opens exactly one installer session.
        assertEquals(1, activity.packageManager.packageInstaller.allSessions.size)

        val refused = call("apk_install", "installApk", mapOf("filePath" to bad.path))
        pumpUntil { refused.done }
        assertEquals("INSTALL_FAILED", refused.code)
        // The mismatch is refused before any new session is opened, so the count stays at 1.
        assertEquals(1, activity.packageManager.packageInstaller.allSessions.size)
        // A missing filePath is rejected as INVALID_PATH.
        assertEquals("INVALID_PATH", call("apk_install", "installApk", mapOf<String, Any?>()).code)
    }

    @Test
    fun vlcLauncherFindsAndStartsVlc() {
        // Makes startActivity fail when nothing resolves, so launch returns false while VLC is
        // missing.
        shadowOf(activity.application).checkActivities(true)
        assertEquals(false, call("vlc_launcher", "isAvailable").value)
        assertEquals(false, call("vlc_launcher", "launch", mapOf("url" to "https://media.test/a.mkv")).value)
        // A title without a url is rejected as INVALID_URL.
        assertEquals("INVALID_URL", call("vlc_launcher", "launch", mapOf("title" to "A")).code)

        pm.installPackage(PackageInfo().apply { packageName = "org.videolan.vlc" })
        addActivity("org.videolan.vlc", IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
            addDataType("video/*")
        })
        assertEquals(true, call("vlc_launcher", "isAvailable").value)
        assertEquals(true, call("vlc_launcher", "launch", mapOf("url" to "https://media.test/a.mkv", "title" to "A")).value)
        val started = shadowOf(activity).nextStartedActivity
        // The intent targets the VLC package and passes the title as the "title" extra.
        assertEquals("org.videolan.vlc", started.`package`)
        assertEquals("A", started.getStringExtra("title"))
    }
}
