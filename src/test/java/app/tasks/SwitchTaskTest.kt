/*
 * Tests SwitchTask, which runs a different action on its payload for each integer kind. The
 * actions drain and persist queues, close, cancel and fire one-shot objects, step camera and
 * process-lifecycle state, save store entries and release media and worker resources. Most cases
 * build a payload, run one kind on it and assert on the fields it changed. Later tests also cover
 * how ConstraintTrackingWorker starts, retries or fails its delegate. EchoWorker serves as that
 * delegate, and its static future decides when and how it finishes.
 */
package app.tasks

import android.content.Context
import android.content.Intent
import android.os.HandlerThread
import androidx.lifecycle.*
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.work.*
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.camera.*
import app.channels.*
import app.preload.*
import app.store.*
import app.tasks2.TaskImpl
import com.google.common.util.concurrent.*
import java.util.UUID
import java.util.concurrent.*
import app.common.*
import app.futures.*
import app.triggers.*
import com.google.firebase.messaging.*
import androidx.camera.core.impl.h0_2
import androidx.camera.core.impl.W_2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The delegate class is named by its string class name in the worker's input and created from that
 * name.
 */
class EchoWorker(c: Context, p: WorkerParameters) : ListenableWorker(c, p) {
    override fun startWork(): ListenableFuture<Result> = pending
    /**
     * Shared across tests, so each test sets it before a worker starts. The last value set stays
     * in place.
     */
    companion object { var pending: ListenableFuture<Result> = Futures.immediateFuture(Result.Success()) }
}

@RunWith(RobolectricTestRunner::class)
class SwitchTaskTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val direct = Executor { it.run() }
    /**
     * Builds a SwitchTask for the given kind and payload and runs it at once.
     */
    private fun run(id: Int, payload: Any?) = SwitchTask(id, payload).run()

    @Test
    fun queuesRunFrontToBackAndAreWrittenWithSeparators() {
        val ran = ArrayList<String>()
        val queue = TaskQueue()
        queue.pending.addAll(listOf(app.queue.TaskEntry { ran += "a" }, app.queue.TaskEntry { ran += "b"; queue.active = HashSet() },
            app.queue.TaskEntry { ran += "c" }))
        run(0, queue)
        // Entries run front to back until one sets `active`, so "b" stops the drain and "c" stays
        // queued.
        assertEquals(listOf("a", "b"), ran)
        assertEquals(1, queue.pending.size)

        val prefs = context.getSharedPreferences("topics", 0)
        val saved = PersistentQueue().apply {
            elements = java.util.ArrayDeque(listOf("a", "b")); sharedPrefs = prefs; itemReference = "q"; separator = ","
        }
        run(29, saved)
        // Every element is followed by the separator, trailing one included, giving "a,b,".
        assertEquals("a,b,", prefs.getString("q", null))

        val loaded = java.util.ArrayDeque(listOf("x"))
        val preload = PreloadTask(PersistentQueue().apply { executor = direct; loader = PersistentQueue.Loader { TaskImpl().apply { setResult(loaded) } } }, direct)
        run(5, preload)
        // Kind 5 replaces the queue's elements with the loaded deque itself and keeps the finished
        // task as its outcome.
        assertSame(loaded, preload.queue.elements)
        assertSame(loaded, preload.outcome!!.result)
    }

    @Test
    fun closingCancellingAndOneShotTriggers() {
        val subs = Registry().apply { put(1, Subscription()); put(2, Subscription()) }
        run(10, app.pump.Pump().apply { active = subs })
        val flow = Resource()
        val channel = Channel().apply { activeFlow = flow }
        run(7, channel)
        val anchor = Resource()
        val slate = app.session.Slate().apply { this.anchor = anchor }
        run(11, slate)
        val callback = TaskCallback()
        run(4, callback)
        var interrupt: Boolean? = null
        run(18, Cancellable { interrupt = it; true })
        val job = kotlinx.coroutines.Job()
        run(25, job)
        val scheduled = Executors.newSingleThreadScheduledExecutor().schedule({}, 1, TimeUnit.HOURS)
        run(3, scheduled)
        val closeable = h0_2().also { run(8, it) }
        val surface = W_2(1).also { run(9, it) }
        val bus = ActorBus().apply { queued.add(Runnable { interrupt = false }) }
        run(2, bus)
        // Kind 10 cancels every subscription. Kind 7 marks the channel closing, closes its flow
        // and clears it.
        assertTrue(subs.values.all { it.cancelled } && channel.closing && flow.closed && channel.activeFlow == null)
        assertTrue(slate.closed && anchor.closed && callback.future.isDone && job.isCancelled && scheduled.isCancelled)
        assertTrue(closeable.closed && surface.useCount == 0 && interrupt == false && bus.queued.isEmpty())

        var fired = 0
        val trigger = Trigger().apply { pending = Runnable { fired++ } }
        // Two runs of kind 26 fire the pending runnable only once.
        run(26, trigger); run(26, trigger)
        var got: Any? = null
        run(27, Receiver("msg") { got = it })
        assertEquals(1, fired)
        assertEquals("msg", got)
        run(1, Launcher().apply { pump = app.pump.Pump() })
        run(15, app.holders.Holder())
        // Kind 1 casts the launcher's pump, so a String there throws ClassCastException.
        assertThrows(ClassCastException::class.java) { run(1, Launcher().apply { pump = "x" }) }
    }

    @Test
    fun cameraLifecycleFirebaseAndStore() {
        val camera = Camera().apply { reopening = true }
        run(16, Opener(camera))
        // Kind 16 clears reopening when the camera is not OPENED.
        assertFalse(camera.reopening)
        camera.reopening = true; camera.state = CameraState.OPENED
        run(16, Opener(camera))
        run(17, app.wrapper.ObjectWrapper(0, camera))
        // Once OPENED, kinds 16 then 17 leave reopening set and paused on.
        assertTrue(camera.reopening && camera.paused)

        val owner = ProcessLifecycleOwner().apply { pauseSent = false; stopSent = false; startedCounter = 1 }
        run(19, owner)
        // With one started activity, only pause is sent and the state stays STARTED. At zero, stop
        // is sent and the state drops to CREATED.
        assertTrue(owner.pauseSent && !owner.stopSent && owner.registry.currentState == Lifecycle.State.STARTED)
        owner.startedCounter = 0
        run(19, owner)
        assertTrue(owner.stopSent && owner.registry.currentState == Lifecycle.State.CREATED)

        val autoInit = p(true)
        // The auto-init object points back at the messaging instance, so the listener path can
        // reach it.
        val messaging = FirebaseMessaging(autoInit).also { autoInit.e = it }
        SwitchTask(java.util.AbstractMap.SimpleEntry(o_2(autoInit), direct), object : app.events.Listener {}).run()
        assertTrue(messaging.syncScheduledOrRunning)
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
        SwitchTask(j_2(), intent).run()
        assertSame(intent, j_2.messagingEvents.peekLast())

        val (k1, k2) = Key("a") to Key("b")
        val store = Store().apply { entries[k1] = Entry(1); entries[k2] = Entry(2) }
        run(14, Batch(store, hashSetOf(k1, Key("gone"))))
        // Only keys both requested and present are saved: k1 gets 1, "gone" is ignored and k2 is
        // left untouched.
        assertTrue(store.entries[k1]!!.saved == 1 && store.entries[k2]!!.saved == null)
        val all = Batch(store, null)
        run(14, all)
        // A null key set saves every entry and marks the batch remembered.
        assertTrue(all.remembered && store.entries[k2]!!.saved == 2)
    }

    @Test
    fun mediaAndWorkerSteps() {
        val collector = DefaultAnalyticsCollector(context.mainLooper)
        var released = 0
        collector.listeners.add(DefaultAnalyticsCollector.Listener { released++ })
        run(20, collector)
        // After kind 20, this release event reaches the added listener exactly once.
        collector.listeners.sendEvent(1028, DefaultAnalyticsCollector.Listener::onPlayerReleased)
        val source = androidx.media3.exoplayer.smoothstreaming.SsMediaSource(android.net.Uri.parse("http://localhost/Manifest"))
        run(21, source)
        val thread = HandlerThread("preload").apply { start() }
        run(22, androidx.media3.exoplayer.source.preload.DefaultPreloadManager(thread, true))
        // Kind 22 must stop the preload thread. `join` waits up to 5 s for that.
        thread.join(5000)
        assertTrue(released == 1 && source.manifestLoadsStarted == 1 && !thread.isAlive)

        val params = WorkerParameters(UUID.randomUUID(), h.b, direct, null)
        val coroutineWorker = object : CoroutineWorker(context, params) { override fun startWork() = future }
        coroutineWorker.future.cancel(true)
        // Cancelling the worker's future also cancels its coroutine job.
        assertTrue(coroutineWorker.job.isCancelled)
    }

    @Test
    fun constraintTrackingWorkerStartsDelegateOrRetriesOrFails() {
        val wm = WorkManagerImpl.getInstance(context)
        // With no network, a spec that requires it has unmet constraints.
        wm.trackers.networkConnected = false
        fun worker(className: String?, needsNetwork: Boolean = false): ConstraintTrackingWorker {
            val id = UUID.randomUUID()
            wm.workDatabase.workSpecDao().specs["$id"] = WorkSpec("$id", 0).apply { requiresNetwork = needsNetwork }
            // A null class name is filtered out, so the worker gets no class-name argument at all.
            val input = h(mapOf("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME" to className).filterValues { it != null })
            return ConstraintTrackingWorker(context, WorkerParameters(id, input, direct, WorkerFactory()))
        }
        val echo = EchoWorker::class.java.name
        EchoWorker.pending = Futures.immediateFuture(ListenableWorker.Result.Success())
        assertTrue(worker(echo).startWork().get() is ListenableWorker.Result.Success)
        assertTrue(worker(echo, needsNetwork = true).startWork().get() is ListenableWorker.Result.Retry)
        // Both a missing class name and an unknown class end in Failure.
        assertTrue(listOf(null, "no.such.Worker").all { worker(it).startWork().get() is ListenableWorker.Result.Failure })
        // The delegate finishes after the constraints went unmet: Retry instead of its result.
        val later = SettableFuture.create<ListenableWorker.Result>().also { EchoWorker.pending = it }
        val late = worker(echo)
        val result = late.startWork()
        // The constraints become unmet while the delegate's future is still pending.
        late.onConstraintsStateChanged(null, false)
        later.set(ListenableWorker.Result.Success())
        assertTrue(result.get() is ListenableWorker.Result.Retry)
    }
}
