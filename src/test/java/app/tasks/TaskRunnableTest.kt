/*
 * Exercises TaskRunnable, which picks one of many unrelated jobs by an integer selector and runs
 * it against a context and a data object. Each test builds the pair that a selector expects and
 * then asserts on the side effects. Most cases use the run helper, which builds the runnable and
 * runs it at once. A few use two-argument constructors. Surface cases post the runnable to an
 * engine's GL executor and idle that looper, so the work runs on the engine's thread. Robolectric
 * supplies the application context, the shadow loopers, the package manager and the captured logs
 * that the assertions read.
 */
package app.tasks

import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.*
import android.media.metrics.*
import android.os.*
import android.util.Size
import android.view.Surface
import android.widget.TextView
import androidx.camera.core.impl.*
import androidx.lifecycle.G_2
import androidx.media3.common.*
import androidx.media3.common.audio.AudioManagerCompat
import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.work.*
import androidx.work.impl.constraints.controllers.c_2
import androidx.work.impl.model.WorkSpec
import app.tasks2.TaskCompletionSource
import appcheck.*
import availability.PlayServicesAvailability
import com.google.common.util.concurrent.*
import components.*
import dualprocessing.DualSurfaceEngine
import imaging.*
import java.util.concurrent.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import processing.*
import providers.ValueProvider
import support.WorkId
import threading.*
import work.*
import workfutures.SettableWorkFuture

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Runs synchronously on the calling thread, so an exception thrown by the dispatched job
     * reaches the caller, which the assertThrows checks below rely on.
     */
    private fun run(context: Any?, data: Any?, type: Int) = TaskRunnable(context, data, type).run()

    @Test
    fun queueTasksRunDispatchAndReleaseLatch() {
        val seen = ArrayList<Any?>()
        val task = Task { seen.add("callback") }
        val handle = TaskHandle({ seen.add("action") }, TaskHandle.Owner(TaskTarget { false }), "k")
        // Selector 0 runs the handle's action before the task's callback, and afterwards the task
        // holds that handle.
        run(task, handle, 0)
        assertEquals(listOf("action", "callback"), seen)
        assertSame(handle, task.handle)

        // Type 1: waiting -> active, the key of an inactive owner dropped, new and earlier tasks dispatched.
        var earlierDispatched = 0
        val earlier = Task { earlierDispatched++ }
        val queue = TaskQueue().apply { active = hashSetOf<Any>(earlier); waiting.add(task); byKey["k"] = task }
        // Clearing seen means the next check counts only this run's callback and not the two
        // entries from the selector 0 run.
        seen.clear()
        TaskRunnable(queue, task).run()
        assertTrue(task in queue.active && task !in queue.waiting && "k" !in queue.byKey)
        assertTrue(seen == listOf("callback") && earlierDispatched == 1)

        val latch = CountDownLatch(1)
        // Selector 3 counts the latch down even when the BlockingTask throws, so a thread waiting
        // on the latch is released on the failure path too.
        assertThrows(IllegalStateException::class.java) { run(BlockingTask { error("boom") }, latch, 3) }
        assertEquals(0, latch.count)
        // This step has no assertion and passes as long as selector 18 with a null context returns
        // without throwing.
        run(null, session.SessionCallbackHolder().apply { callbacks = events.CallbackSet() }, 18)
    }

    @Test
    fun appCheckTokenStoredAsJsonOrRawAndReadBack() {
        // Selector 4 loads the stored token into the client and completes the given source, which
        // read returns so the caller can inspect its task.
        fun read(client: AppCheckClient) = TaskCompletionSource().also { run(client, it, 4) }
        val key = "com.google.firebase.appcheck."
        val client = AppCheckClient(TokenStorage(context, "app"))
        run(client, StoredToken("jwt", 5L, 60L), 5)
        // fresh is a separate client over the same storage name, so a successful read proves that
        // selector 5 wrote to shared preferences and not only to memory.
        val fresh = AppCheckClient(TokenStorage(context, "app"))
        assertTrue(read(fresh).task.isSuccessful)
        assertEquals(listOf("jwt", 5L, 60L), fresh.cachedToken!!.let { listOf(it.token, it.receivedAt, it.expiresIn) })

        // A plain BaseToken subclass, not a StoredToken, takes the other storage path; only its
        // token string is checked after reading it back.
        run(client, object : appcheckapi.BaseToken() { override fun getToken() = "raw" }, 5)
        read(fresh)
        assertEquals("raw", fresh.cachedToken!!.token)

        val prefs = client.storage.preferences.get() as android.content.SharedPreferences
        // With an unknown type stored, the next read leaves the cached token unchanged and removes
        // both the token key and the type key.
        prefs.edit().putString(key + "TOKEN_TYPE", "BOGUS").commit()
        read(fresh)
        assertEquals("raw", fresh.cachedToken!!.token)
        assertFalse(prefs.contains(key + "APP_CHECK_TOKEN") || prefs.contains(key + "TOKEN_TYPE"))
    }

    @Test
    fun safetyNetFailsPerAvailabilityCodeAndConnects() {
        // The two-argument constructor runs the SafetyNet connection and completes the source with
        // either a client or an exception.
        fun connect() = TaskCompletionSource().also { TaskRunnable(context, it).run() }.task
        assertTrue(connect().exception!!.message!!.endsWith("Google Play services is missing on this device."))
        val real = PlayServicesAvailability.instance
        try {
            // Each stubbed availability code must give an IllegalStateException with the shared
            // prefix and that code's own ending; code 7 is expected to give the unknown-error
            // text.
            mapOf(2 to "out of date.", 3 to "disabled on this device.", 9 to "not authentic.", 18 to "being updated on this device.",
                7 to "Unknown error.").forEach { (code, end) ->
                PlayServicesAvailability.instance = object : PlayServicesAvailability() {
                    override fun checkAvailability(c: Context?, v: Int) = code
                }
                val error = connect().exception
                assertTrue(error is IllegalStateException && error.message!!.startsWith("SafetyNet unavailable") && error.message!!.endsWith(end))
            }
        } finally {
            // Restored in finally so that later steps and other tests see the real check even when
            // an assertion fails.
            PlayServicesAvailability.instance = real
        }
        // Once the services package is installed, the connection succeeds and yields a client
        // whose settings use the main looper.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"; longVersionCode = 99_999_999L
        })
        val client = connect().result as safetynet.SafetyNetApiClient
        assertSame(Looper.getMainLooper(), client.settings.looper)
    }

    @Test
    fun surfaceProcessorsMakeInputSurfacesAndOutputs() {
        val engine = SurfaceProcessorEngine()
        // Work posted to glExecutor runs only when this shadow looper is idled, so each execute is
        // followed by an idle before any assertion.
        val glLooper = shadowOf(engine.glHandler.looper)
        val request = SurfaceRequestInfo(Size(640, 480), true).apply { transformInfo = TransformInfo(90) }
        // Selector 7 creates a valid input surface, counts it on the engine and passes the
        // request's transform to the renderer as the same object.
        engine.glExecutor.execute(TaskRunnable(engine, request, 7))
        glLooper.idle()
        assertTrue(request.surface!!.isValid && engine.inputSurfaceCount == 1 && request.transformInfo === engine.renderer.inputTransform)
        request.release!!.accept(null)
        assertEquals(0, engine.inputSurfaceCount)

        val output = OutputSurface(Surface(SurfaceTexture(9)))
        // Selector 6 adds the output's surface to the renderer; selector 8, run directly with a
        // reference to the output's listener, removes it from both the renderer and the engine's
        // map.
        engine.glExecutor.execute(TaskRunnable(engine, output, 6))
        glLooper.idle()
        assertEquals(listOf(output.surface), engine.renderer.outputs)
        run(output, java.util.concurrent.atomic.AtomicReference(output.listener), 8)
        assertTrue(engine.renderer.outputs.isEmpty() && engine.outputSurfaces.isEmpty())

        val dual = DualSurfaceEngine()
        val second = SurfaceRequestInfo(Size(320, 240), false)
        // All three runnables are queued before one idle runs them in order. The two selector 9
        // requests set both textures, and selector 10 maps the output to its surface.
        listOf(TaskRunnable(dual, SurfaceRequestInfo(Size(320, 240), true), 9), TaskRunnable(dual, second, 9),
            TaskRunnable(dual, output, 10)).forEach { dual.glExecutor.execute(it) }
        shadowOf(dual.glHandler.looper).idle()
        assertTrue(dual.primaryTexture != null && dual.secondaryTexture != null && second.surface!!.isValid)
        assertTrue(dual.inputSurfaceCount == 2 && dual.outputSurfaces[output] == output.surface)
    }

    @Test
    fun liveDataAndCameraObserversAndRepositoryRelease() {
        val mediator = observe.CombinedLiveData()
        val seen = E_2()
        // Observing forever keeps the mediator active, so a value set on the source added by
        // selector 2 reaches seen without any lifecycle owner.
        mediator.observeForever(seen)
        val source = G_2()
        run(mediator, source, 2)
        source.setValue("x")
        assertEquals("x", seen.a)
        assertThrows(IllegalArgumentException::class.java) { run(mediator, source, 2) }

        val info = B_2("0")
        val observer = E_2()
        // After selector 24, OPEN reaches the observer. Selector 23 on an object built from the
        // same info stops delivery, so CLOSED is never seen.
        run(info, observer, 24)
        info.g().setValue("OPEN")
        run(D_2(info), observer, 23)
        info.g().setValue("CLOSED")
        assertEquals("OPEN", observer.a)

        val camera = D_2(info)
        val completer = concurrent.FutureCompleter()
        val repository = J_2().apply { c.add(camera); e = completer; d = completer.future }
        // Selector 25 must leave the camera list empty, complete the stored future and set both
        // stored references to null.
        run(repository, camera, 25)
        assertTrue(repository.c.isEmpty() && completer.future.isDone && repository.e == null && repository.d == null)
    }

    @Test
    fun providersThreadsAndFonts() {
        val handed = ArrayList<ValueProvider>()
        val optional = SettableProvider().apply { handler = java.util.function.Consumer { handed += it } }
        // Selector 12 fills the empty optional once and passes the provider to the handler; a
        // second fill throws IllegalStateException.
        run(optional, ValueProvider { "v" }, 12)
        assertEquals("v", optional.get())
        assertEquals("v", handed.single().get())
        assertThrows(IllegalStateException::class.java) { run(optional, ValueProvider { "w" }, 12) }

        val set = ProviderSet(setOf(ValueProvider { "a" }))
        run(set, ValueProvider { "b" }, 13)
        assertEquals(setOf("a", "b"), set.get())
        // A provider added after get has already been called still shows up in values.
        run(set, ValueProvider { "c" }, 13)
        assertTrue("c" in set.values)

        val seen = arrayOfNulls<Any>(2)
        val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().build()
        // Runs on a separate thread so that the priority and StrictMode policy applied by selector
        // 14 change a throwaway thread, not the test thread.
        Thread {
            run(ThreadConfig(Process.THREAD_PRIORITY_BACKGROUND, policy), Runnable {
                seen[0] = Process.getThreadPriority(Process.myTid()); seen[1] = StrictMode.getThreadPolicy()
            }, 14)
        }.apply { start(); join() }
        // The policy is compared by its string form because getThreadPolicy returns a new object.
        assertEquals(listOf(Process.THREAD_PRIORITY_BACKGROUND, policy.toString()), listOf(seen[0], seen[1].toString()))

        val (ok, failed) = ThreadResult() to ThreadResult()
        // Selector 15 calls the callable and records either its value or the exception it throws.
        run(Callable { 7 }, wrappers.TaskWrapper(ok), 15)
        run(Callable { throw java.io.IOException("no") }, wrappers.TaskWrapper(failed), 15)
        assertTrue(ok.result == 7 && failed.error!!.message == "no")

        val text = TextView(context)
        run(fonts.TypefaceTarget(text), Typeface.MONOSPACE, 21)
        assertSame(Typeface.MONOSPACE, text.typeface)
    }

    @Test
    fun workListenersStopsConstraintsAndForegroundInfo() {
        val executed = ArrayList<Any?>()
        val processor = WorkProcessor().apply { listeners.add(ExecutionListener { id, again -> executed.addAll(listOf(id.workSpecId, again)) }) }
        run(processor, WorkId("w", 0), 16)
        assertEquals(listOf("w", false), executed)

        val wrapper = WorkerWrapper(WorkSpec("w", 0))
        processor.wrappers["w"] = wrapper
        // Selector 19 stops the work: the wrapper records stop reason 3, its result future is
        // cancelled and the processor no longer returns it.
        run(workscheduling.TimeoutScheduler(processor), StopToken(WorkId("w", 0)), 19)
        assertTrue(wrapper.stopReason == 3 && wrapper.resultFuture.isCancelled && processor.getWrapper("w") == null)
        // Once the wrapper is cancelled, selector 17 also cancels the inner future it is given.
        val inner = SettableWorkFuture().also { run(wrapper, it, 17) }
        assertTrue(inner.isCancelled)

        val heard = ArrayList<Boolean>()
        val controllers = listOf(c_2 { it == "charging" }, c_2 { it == "idle" }).onEach { c -> c.listener = java.util.function.Consumer { heard += it } }
        // Selector 20 passes the tracker's value to each controller, and each listener hears
        // whether that controller's predicate accepts charging, giving true and then false.
        run(controllers, worktrackers.StateTracker("charging"), 20)
        assertTrue(heard == listOf(true, false) && controllers[1].b == "charging")

        val params = WorkerParameters(java.util.UUID.randomUUID(), androidx.work.h.b, Executor { it.run() }, null)
        val worker = object : ListenableWorker(context, params) {
            override fun startWork(): ListenableFuture<Result> = SettableFuture.create()
            override fun getForegroundInfoAsync(): ListenableFuture<Any> = Futures.immediateFuture<Any>("info")
        }
        val (info, cancelled) = SettableWorkFuture() to SettableWorkFuture()
        // Selector 22 copies the worker's foreground info into the given future. When the
        // starter's own future is already cancelled, the given future is cancelled instead.
        run(workforeground.ForegroundStarter(worker), info, 22)
        run(workforeground.ForegroundStarter(worker).apply { future.cancel(true) }, cancelled, 22)
        assertTrue(info.get() == "info" && cancelled.isCancelled)
    }

    @Test
    fun cameraSurfaceTerminationAndMediaSteps() {
        val terminated = SettableFuture.create<Any>()
        val surface = DeferrableSurface(terminated)
        terminated.set("done")
        // With the termination future already complete, selector 26 logs a termination message; a
        // failed termination future instead raises IllegalArgumentException.
        run(surface, "trace", 26)
        assertTrue(ShadowLog.getLogsForTag("DeferrableSurface").any { it.msg.startsWith("Surface terminated") })
        val failed = SettableFuture.create<Any>().apply { setException(RuntimeException("x")) }
        val error = assertThrows(IllegalArgumentException::class.java) { run(DeferrableSurface(failed), "trace", 26) }
        assertTrue(error.message!!.contains("terminated with unexpected exception"))

        val player = SimpleBasePlayer()
        var told = 0
        player.addListener(object : Player.Listener { override fun onEvents(p: Player, e: Player.Events) { told++ } })
        val (first, second) = com.google.common.util.concurrent.G_2() to com.google.common.util.concurrent.G_2()
        // With two operations pending, finishing the first notifies no one, and only finishing the
        // last fires onEvents, once.
        player.pendingOperations.addAll(listOf(first, second))
        run(player, first, 27)
        assertEquals(0, told)
        run(player, second, 27)
        assertEquals(1, told)

        val ready = ConditionVariable()
        // Selector 28 runs on another thread and opens the condition when it finishes; block waits
        // for that before the audio manager is checked.
        Thread { run(context, ready, 28) }.start()
        ready.block()
        assertNotNull(AudioManagerCompat.audioManager)

        val metrics = context.getSystemService(MediaMetricsManager::class.java)!!.createPlaybackSession()
        // This step has no assertion and passes if selector 29 reports a video track change to a
        // real playback session without throwing.
        run(MediaMetricsListener(metrics), TrackChangeEvent.Builder(TrackChangeEvent.TRACK_TYPE_VIDEO).build(), 29)
    }
}
