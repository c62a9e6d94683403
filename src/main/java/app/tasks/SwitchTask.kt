/*
 * Runs one of many small actions, chosen by the integer id, on a payload that each branch casts to
 * the type it expects, so a wrong id and payload pair fails with ClassCastException when run() is
 * called. The two secondary constructors fix the id at 28 for an Intent and 13 for a map entry.
 * Branch 24 creates a second SwitchTask with id 25 that cancels a constraint-listening job once
 * the worker's future completes. Any id outside 0 to 28, negatives included, reaches the else
 * branch, which saves a PersistentQueue into SharedPreferences.
 */
package app.tasks

import android.content.Intent
import android.content.SharedPreferences
import androidx.camera.core.impl.W_2
import androidx.camera.core.impl.h0_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.analytics.PostedTaskRunnable
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.constraints.listen
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.o_2
import com.google.firebase.messaging.p
import java.util.ArrayDeque
import java.util.HashSet
import java.util.concurrent.ScheduledFuture
import kotlinx.coroutines.Job
import app.camera.Camera
import app.camera.CameraState
import app.camera.Opener
import app.channels.Channel
import app.channels.Registry
import app.channels.Resource
import app.channels.Subscription
import app.common.ActorBus
import app.common.Launcher
import app.common.StepCallback
import app.events.Listener
import app.executors.DirectExecutor
import app.futures.Cancellable
import app.futures.TaskCallback
import app.holders.Holder
import app.logging.Tags
import app.preload.PersistentQueue
import app.preload.PreloadTask
import app.pump.Pump
import app.queue.TaskEntry
import app.session.Slate
import app.store.Batch
import app.store.Entry
import app.store.Key
import app.store.Store
import app.triggers.Receiver
import app.triggers.Trigger
import app.wrapper.ObjectWrapper

/**
 * id selects the branch of run() and payload is the object that branch acts on; both are fixed at
 * construction, so an instance performs the same action every time it runs.
 */
class SwitchTask(
    @JvmField val id: Int,
    @JvmField val payload: Any?
) : Runnable {

    /**
     * Only the intent is kept, as payload, and id 28 sends it to the static call in that branch.
     */
    constructor(receiver: com.google.firebase.messaging.j_2, intent: Intent) : this(28, intent)

    /**
     * Only the map entry is kept, as payload, under id 13.
     */
    constructor(entry: Map.Entry<*, *>, listener: Listener) : this(13, entry)

    /**
     * Each call performs exactly one branch, and nothing here catches exceptions thrown by the
     * payload or its casts.
     */
    override fun run() {
        when (id) {
            0 -> {
                while (true) {
                    val queue = payload as TaskQueue
                    val pending = queue.pending
                    // Draining stops when the list is empty or an entry becomes active; with
                    // pending [A, B], if A sets queue.active, A is removed and the loop returns
                    // before B runs.
                    if (pending.isEmpty() || queue.active != null) return
                    (pending[0] as TaskEntry).task.run()
                    // The head is removed only after its task returns, so if the task throws, the
                    // entry stays at the front.
                    pending.removeAt(0)
                }
            }
            // Only verifies that the launcher holds a pump
            1 -> (payload as Launcher).pump as Pump
            2 -> (payload as ActorBus).flush()
            // Passing true lets a task that is already running be interrupted.
            3 -> (payload as ScheduledFuture<*>).cancel(true)
            4 -> (payload as TaskCallback).complete(null)
            5 -> {
                val task = payload as PreloadTask
                val queue = task.queue
                // The loaded source is chained with a StepCallback on the queue's executor, and
                // the resulting task gets a completion callback on the preload task's own
                // executor.
                val source = queue.loader.load()
                val next = source.continueWithTask(queue.executor, StepCallback(2, queue))
                next.addOnCompleteListenerOn(task.executor, StepCallback(3, task))
            }
            6 -> (payload as Resource).close()
            7 -> {
                val channel = payload as Channel
                // The flag is set first, so it is already true while the active flow is disposed.
                channel.closing = true
                channel.disposeActiveFlow()
            }
            8 -> (payload as h0_2).a()
            9 -> (payload as W_2).b()
            10 -> {
                // A null registry makes this a no-op; otherwise every subscription it holds is
                // cancelled.
                val registry = (payload as Pump).active as Registry?
                if (registry != null) {
                    for (subscription in registry.values) {
                        (subscription as Subscription).cancel()
                    }
                }
            }
            11 -> {
                val slate = payload as Slate
                // closed is set before the anchor is retired, so it already reads true during
                // retireAnchor().
                slate.closed = true
                slate.retireAnchor()
            }
            12 -> {
                // Same cancellation as branch 10, but over the registry held in the queue's
                // elements; null means nothing happens.
                val registry = (payload as PersistentQueue).elements as Registry?
                if (registry != null) {
                    for (subscription in registry.values) {
                        (subscription as Subscription).cancel()
                    }
                }
            }
            13 -> {
                val autoInit: p = ((payload as Map.Entry<*, *>).key as o_2).a
                if (autoInit.e()) {
                    (autoInit.e as FirebaseMessaging).k()
                }
            }
            14 -> {
                val batch = payload as Batch
                // The batch is remembered before any entry is flushed.
                batch.remember()
                val store = batch.editor as Store
                val keys = batch.invalidations as HashSet<*>?
                synchronized(store.lock) {
                    // Without explicit invalidations every known key is flushed
                    val iterator = (keys ?: store.entries.keys).iterator()
                    while (iterator.hasNext()) {
                        val key = iterator.next() as Key
                        // Keys with no entry are skipped: invalidations {k1, k9} with only k1
                        // stored flushes k1 alone, and an empty, non-null set flushes nothing.
                        if (store.entries.containsKey(key)) {
                            store.flush(store.entries[key] as Entry)
                        }
                    }
                }
            }
            // Only verifies that the payload is a holder
            15 -> payload as Holder
            16 -> {
                val opener = payload as Opener
                // Only a handle that is pending open or opening with an error has reopening turned
                // off; other states are left unchanged.
                if (opener.handle.state == CameraState.PENDING_OPEN ||
                    opener.handle.state == CameraState.OPENING_WITH_ERROR
                ) {
                    opener.handle.setReopening(false)
                }
            }
            17 -> {
                val device = payload as ObjectWrapper
                // A camera in any state other than OPENED is left untouched.
                if ((device.payload as Camera).state == CameraState.OPENED) {
                    (device.payload as Camera).pause()
                }
            }
            18 -> (payload as Cancellable).cancel(true)
            19 -> {
                val lifecycleOwner = payload as ProcessLifecycleOwner
                val resumedCounter = lifecycleOwner.resumedCounter
                val registry = lifecycleOwner.registry
                // With no resumed activities, ON_PAUSE is dispatched and remembered in pauseSent.
                if (resumedCounter == 0) {
                    lifecycleOwner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP requires both no started activities and an earlier pause; with counters
                // 0 and 0 both events fire in one run, while 0 and 1 fires only ON_PAUSE.
                if (lifecycleOwner.startedCounter == 0 && lifecycleOwner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    lifecycleOwner.stopSent = true
                }
            }
            20 -> DefaultAnalyticsCollector.R(payload as DefaultAnalyticsCollector)
            21 -> SsMediaSource.a(payload as SsMediaSource)
            22 -> DefaultPreloadManager.h(payload as DefaultPreloadManager)
            23 -> CoroutineWorker.a(payload as CoroutineWorker)
            24 -> {
                val worker = payload as ConstraintTrackingWorker
                // A future that was already cancelled makes the whole branch a no-op.
                if (!worker.future.isCancelled) {
                    val className = worker.inputData
                        .getString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
                    val log = Logger.get()
                    // A missing or empty class name ends in Failure at the else branch below.
                    if (className != null && className.length != 0) {
                        worker.delegate = worker.workerFactory.createWorkerWithDefaultFallback(
                            worker.applicationContext,
                            className,
                            worker.workerParameters
                        )
                        // The factory may return null, in which case the worker fails without
                        // looking up its WorkSpec.
                        if (worker.delegate == null) {
                            log.debug(Tags.TAG, "No worker to delegate to.")
                            worker.future.set(ListenableWorker.Result.Failure())
                        } else {
                            val workManagerImpl = WorkManagerImpl.getInstance(worker.applicationContext)
                            val workSpecDao = workManagerImpl.workDatabase.workSpecDao()
                            // The WorkSpec is looked up by the worker's id as a string, and a
                            // missing spec means Failure.
                            val workSpec = workSpecDao.getWorkSpec(worker.id.toString())
                            if (workSpec == null) {
                                worker.future.set(ListenableWorker.Result.Failure())
                            } else {
                                val constraintsTracker = WorkConstraintsTracker(workManagerImpl.trackers)
                                val dispatcher = workManagerImpl.workTaskExecutor.taskCoroutineDispatcher
                                val job = constraintsTracker.listen(workSpec, dispatcher, worker)
                                // The job cancels through a SwitchTask with id 25 when the
                                // worker's future completes, whatever its result.
                                worker.future.addListener(SwitchTask(25, job), DirectExecutor(1))
                                // Unmet constraints at this point request Retry without starting
                                // the delegate.
                                if (constraintsTracker.areAllConstraintsMet(workSpec)) {
                                    log.debug(Tags.TAG, "Constraints met for delegate $className")
                                    try {
                                        val future = worker.delegate!!.startWork()
                                        // The delegate's future gets a PostedTaskRunnable
                                        // listener, built with the worker and tag 7, on the
                                        // worker's background executor.
                                        future.addListener(PostedTaskRunnable(worker, future, 7), worker.backgroundExecutor)
                                    } catch (th: Throwable) {
                                        log.debug(
                                            Tags.TAG,
                                            "Delegated worker $className threw exception in startWork.",
                                            th
                                        )
                                        // areConstraintsUnmet is read under worker.lock, so a
                                        // throwing startWork yields Retry when constraints had
                                        // been reported unmet and Failure otherwise.
                                        synchronized(worker.lock) {
                                            if (worker.areConstraintsUnmet) {
                                                log.debug(Tags.TAG, "Constraints were unmet, Retrying.")
                                                worker.future.set(ListenableWorker.Result.Retry())
                                            } else {
                                                worker.future.set(ListenableWorker.Result.Failure())
                                            }
                                        }
                                    }
                                } else {
                                    log.debug(
                                        Tags.TAG,
                                        "Constraints not met for delegate $className. Requesting retry."
                                    )
                                    worker.future.set(ListenableWorker.Result.Retry())
                                }
                            }
                        }
                    } else {
                        log.error(Tags.TAG, "No worker to delegate to.")
                        worker.future.set(ListenableWorker.Result.Failure())
                    }
                }
            }
            // The job is cancelled without a cause.
            25 -> (payload as Job).cancel(null)
            26 -> {
                val trigger = payload as Trigger
                val pending = trigger.pending
                if (pending != null) {
                    // The pending runnable runs at most once; it is cleared only after it returns,
                    // so if it throws, it stays set.
                    pending.run()
                    trigger.pending = null
                }
            }
            27 -> Receiver.dispatchReceivedMessage(payload as Receiver)
            28 -> com.google.firebase.messaging.j_2.a(payload as Intent)
            else -> {
                val queue = payload as PersistentQueue
                // Locking on the deque makes other code that locks the same deque wait until the
                // snapshot is written.
                synchronized(queue.elements as ArrayDeque<*>) {
                    val editor = (queue.sharedPrefs as SharedPreferences).edit()
                    val key = queue.itemReference as String
                    val sb = StringBuilder()
                    // Each element is followed by the separator, so ["a", "b"] with "," becomes
                    // "a,b," and an empty deque stores an empty string.
                    for (element in queue.elements as ArrayDeque<*>) {
                        sb.append(element as String)
                        sb.append(queue.separator as String)
                    }
                    // commit() writes synchronously, so the value is stored before this task
                    // returns.
                    editor.putString(key, sb.toString()).commit()
                }
            }
        }
    }
}
