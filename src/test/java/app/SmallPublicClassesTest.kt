/*
 * Tests a set of small helper classes under Robolectric, each built directly and checked through
 * the values it produces. Most tests gather several outcomes into one list so that a single
 * assertEquals covers every case together. The shared `seen` list collects what Recorder receives
 * through `success`. JUnit creates a fresh instance for every test, so `seen` starts empty in each
 * one and the exact-list assertions depend on that. The Activity is set up through its full
 * lifecycle, so its content resolver, window and started-activity record behave as they would on a
 * device.
 */
package app

import android.app.Activity
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings.System.SCREEN_BRIGHTNESS
import android.provider.Settings.System.putInt
import app.discovery.DispatchingCallback
import app.discovery.MetricsStreamHandler
import app.executors.ExecutorFactory
import app.geometry.FloatSize
import app.random.RandomProvider
import app.scanner.DeferredAction
import app.scanner.SettingSource
import app.sdk.SdkVersions
import app.settings.CameraSetting
import camera.feature.SupportedFeatures
import camera.group.FeatureGroup
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.setStaticField
import player.OrderComparator
import recycler.ListItem
import java.util.concurrent.Executor
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SmallPublicClassesTest {
    /**
     * Tests write screen brightness through this activity's content resolver, read its decor view
     * and inspect which activities it started.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val seen = mutableListOf<Any?>()

    /**
     * Recorder implements both interfaces so the same object can go where an event sink or a
     * method result is expected. Only `success` records anything: errors, end of stream and
     * not-implemented are dropped, so a test cannot see them.
     */
    private inner class Recorder : EventChannel.EventSink, MethodChannel.Result {
        override fun success(event: Any?) { seen += event }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        override fun endOfStream() {}
        override fun notImplemented() {}
    }

    @Test
    fun dispatchingCallbackKinds() {
        val metrics = MetricsStreamHandler()
        val binding = ActivityPluginBinding { activity }
        putInt(activity.contentResolver, SCREEN_BRIGHTNESS, 51)
        DispatchingCallback(metrics, binding, 0).invoke(Recorder())
        // The second call runs with an override set. Its brightness, 102 / 255 = 0.4, shows up
        // only in `valueHolder`, which is appended to `seen` as the second expected element.
        metrics.overrideValue = 0.5f
        putInt(activity.contentResolver, SCREEN_BRIGHTNESS, 102)
        DispatchingCallback(metrics, binding, 0).invoke(Recorder())
        // The brightness is kept, but sent only while the app sets none.
        assertEquals(listOf(0.2f.toDouble(), 0.4f), seen + metrics.valueHolder.value)

        val handler = Handler(Looper.getMainLooper())
        val pending = io.sentry.CapturedTaskRunnable(null, null, 0)
        // The runnable is posted before kind 2 runs, so `hasCallbacks` turning false proves kind 2
        // removed it and was not merely never posted.
        handler.post(pending)
        DispatchingCallback(scheduling.HandlerDispatcher(handler), pending, 2).invoke(null)
        val completer = tasks.Completer()
        // Kind 3 is checked only by whether the completer's future is done after the call.
        DispatchingCallback(completer, null, 3).invoke(null)
        assertEquals(listOf(false, true), listOf(handler.hasCallbacks(pending), completer.future.isDone))
    }

    @Test
    fun deferredActionKinds() {
        // The source always answers VIDEO_STABILIZATION, and kind 0 must map that setting to the
        // integer 2 expected below.
        val source = object : SettingSource { override fun getSetting() = CameraSetting.VIDEO_STABILIZATION }
        // Kind 1 turns the array into an iterator that yields "a" then "b" in array order.
        val iterator = DeferredAction(1, arrayOf<Any?>("a", "b")).invoke() as Iterator<*>
        val cameras = DeferredAction(2, dev.steenbakker.mobile_scanner.w_2(activity)).invoke()
        assertEquals(listOf(2, "a", "b", true), listOf(DeferredAction(0, source).invoke()) + iterator.asSequence() + (cameras is CameraManager))
        // Kind 3 must start an activity. Its component class and the CLEAR_TOP flag are then read
        // from the shadow's record of started activities.
        DeferredAction(3, activity).invoke()
        val relaunch = shadowOf(activity).nextStartedActivity
        assertEquals("com.akyz.player.MainActivity", relaunch.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.flags)
        // The marker is added first so the next assertion shows kind 4 appended a single null
        // through `success` after it.
        seen += "unanswered"
        DeferredAction(4, Recorder()).invoke()
        assertEquals(listOf("unanswered", null), seen)
    }

    @Test
    fun executorFactoryHandsTheQualifiedExecutor() {
        // Each qualifier class gets its own no-op executor. Executors compare by identity, so a
        // factory returning the wrong qualifier's executor fails the assertion.
        val executors = listOf(E2.a_2::class.java, E2.c_2::class.java, E2.b_2::class.java, E2.d_2::class.java)
            .associateWith<Class<*>, Executor> { Executor {} }
        // The container answers each lookup from the map by the requested qualifier. An unknown
        // qualifier yields null.
        val container = u2.p { executors[it.qualifier] }
        val factories = listOf(ExecutorFactory.BLOCKING_EXECUTOR, ExecutorFactory.LIGHTWEIGHT_EXECUTOR,
            ExecutorFactory.BACKGROUND_EXECUTOR, ExecutorFactory.UI_EXECUTOR)
        // Factories and executors pair up by position: BLOCKING with a_2, LIGHTWEIGHT with c_2,
        // BACKGROUND with b_2, UI with d_2. Each result is cast and unwrapped to the executor it
        // holds.
        assertEquals(executors.values.toList(), factories.map { (it.i(container) as kotlinx.coroutines.T_2).executor })
    }

    @Test
    fun sdkVersionsAnswerForTheRunningSdk() {
        val answers = mutableListOf(SdkVersions.isAtLeastTiramisu())
        // Traced results at SDK 32: codename REL gives false, Tiramisu, UpsideDownCake and Baklava
        // give true, S gives false. Dropping to SDK 31 with codename S also gives false.
        setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        for (codename in listOf("REL", "Tiramisu", "UpsideDownCake", "Baklava", "S")) {
            setStaticField(Build.VERSION::class.java, "CODENAME", codename)
            answers += SdkVersions.isAtLeastTiramisu()
        }
        setStaticField(Build.VERSION::class.java, "SDK_INT", 31)
        answers += SdkVersions.isAtLeastTiramisu()
        assertEquals(listOf(true, false, true, true, true, false, false), answers)
    }

    @Test
    fun randomProviderKeepsOneRandomPerThread() {
        val provider = RandomProvider()
        assertSame(provider.currentRandom(), provider.currentRandom())
        var other: java.util.Random? = null
        // `join` waits for the other thread, so `other` is assigned before it is compared.
        thread { other = provider.currentRandom() }.join()
        assertNotSame(provider.currentRandom(), other)
        // The upper bound 6 is excluded. 200 draws make missing any of 3, 4 or 5 vanishingly
        // unlikely, and the set must never contain 6.
        assertEquals(setOf(3, 4, 5), (1..200).map { provider.nextInt(3, 6) }.toSet())
    }

    @Test
    fun floatSizeAndFeatureResults() {
        assertEquals("width must not be negative", runCatching { FloatSize(-1f, 2f) }.exceptionOrNull()!!.message)
        // Equality depends on order, yet swapped dimensions share a hash code. That is allowed,
        // because equal sizes still hash alike.
        assertEquals(listOf(true, false, true), listOf(FloatSize(2f, 3f) == FloatSize(2f, 3f),
            FloatSize(2f, 3f) == FloatSize(3f, 2f), FloatSize(2f, 3f).hashCode() == FloatSize(3f, 2f).hashCode()))
        assertEquals("1.5x2.0", FloatSize(1.5f, 2f).toString())
        assertEquals("Supported(resolvedFeatureGroup=FeatureGroup(features=[HDR]))", SupportedFeatures(FeatureGroup(setOf("HDR"))).toString())
    }

    @Test
    fun orderComparatorSortsEachKind() {
        val maps = listOf(mapOf("name" to "b"), mapOf(), mapOf("name" to "A"))
        // Kind 0 orders maps by their "name" value; a map without a name sorts after all named
        // ones.
        assertEquals(listOf("A", "b", null), maps.sortedWith(OrderComparator(0)).map { it["name"] })
        val frames = listOf(io.sentry.android.replay.m_2(null, 20), io.sentry.android.replay.m_2(null, 10))
        // Kind 1 orders ascending on field b, and kind 2 ascending on field c.
        assertEquals(listOf(10L, 20L), frames.sortedWith(OrderComparator(1)).map { it.b })
        val events = listOf(io.sentry.rrweb.b_2(7), io.sentry.rrweb.b_2(3))
        assertEquals(listOf(3L, 7L), events.sortedWith(OrderComparator(2)).map { it.c })
        // view?, immediate, velocity, distance: with a view first, then immediate, faster, nearer.
        val items = listOf(listOf(false, true, 9, 0), listOf(true, false, 1, 0), listOf(true, false, 5, 9),
            listOf(true, false, 5, 1), listOf(true, true, 0, 0)).map {
            ListItem().apply {
                view = if (it[0] == true) activity.window.decorView else null
                immediate = it[1] as Boolean; velocity = it[2] as Int; distance = it[3] as Int
            }
        }
        // Trace: item 4 has a view and is immediate, so it comes first. Items 3 and 2 tie on
        // velocity 5, and 3 wins on distance 1 versus 9. Item 1 follows with velocity 1. Item 0 is
        // last because it has no view, even though it is immediate and fastest.
        assertEquals(listOf(4, 3, 2, 1, 0), items.sortedWith(OrderComparator(3)).map { items.indexOf(it) })
    }
}
