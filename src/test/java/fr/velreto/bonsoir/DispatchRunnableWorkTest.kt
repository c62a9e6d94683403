/*
 * Exercises one runnable type that, picked by its trailing integer, applies its two arguments to a
 * receiver: a work processor, an event scheduler, a listener list, future helpers and media3
 * dispatchers. Each case builds the receiver from real objects and calls run() directly on the
 * test thread. It then asserts only on what that receiver exposes, such as its maps, lists,
 * futures or the calls its listeners record.
 */
package fr.velreto.bonsoir

import android.os.Handler
import android.os.Looper
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.preload.BasePreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadManagerListener
import androidx.work.impl.model.WorkSpec
import backend.EventBackend
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.G_2
import com.google.common.util.concurrent.q_2
import events.TransportContext
import events.TransportEvent
import futures.SettableResultFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import store.EventStore
import support.WorkId
import transport.EventScheduler
import work.ExecutionListener
import work.WorkProcessor
import work.WorkerWrapper
import java.io.IOException
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableWorkTest {
    @Test
    fun executedWorkRemovesOnlyItsOwnWrapperAndTellsListeners() {
        val processor = WorkProcessor()
        val told = mutableListOf<Pair<String, Boolean>>()
        processor.listeners += object : ExecutionListener {
            override fun onExecuted(id: WorkId, needsReschedule: Boolean) { told += id.workSpecId to needsReschedule }
        }
        // The wrapper registered under "a" is this one; the next run passes a different wrapper
        // for the same id, which must leave the registration untouched.
        val current = WorkerWrapper(WorkSpec("a", 1)).also { processor.wrappers["a"] = it }
        // The future already holds false, so listeners hear ("a", false) even though this wrapper
        // is not the one in the map.
        DispatchRunnable(processor, SettableResultFuture().apply { set(false) }, WorkerWrapper(WorkSpec("a", 0)), 7).run()
        assertSame(current, processor.getWrapper("a"))
        // A future that failed, here with IOException, is reported as needing a reschedule, and
        // because this wrapper is the registered one it is removed.
        DispatchRunnable(processor, SettableResultFuture().apply { setException(IOException()) }, current, 7).run()
        assertNull(processor.getWrapper("a"))
        // Both runs notify listeners, in run order, whichever wrapper they carried.
        assertEquals(listOf("a" to false, "a" to true), told)
    }

    @Test
    fun eventsAndRequestsAreFiledWhereTheyBelong() {
        val store = EventStore()
        val scheduler = EventScheduler(store)
        // The backend adds an "sdk" entry to the metadata, so a stored event carrying that entry
        // proves it went through decoration.
        scheduler.backendRegistry["cct"] = object : EventBackend {
            override fun decorate(event: TransportEvent) = TransportEvent(event.payload, event.metadata + ("sdk" to "35"))
        }
        val cct = TransportContext("cct")
        DispatchRunnable(scheduler, cct, TransportEvent(byteArrayOf(1), emptyMap()), 28).run()
        // No backend is registered for "none", and the assertion below shows nothing is stored
        // under that context.
        DispatchRunnable(scheduler, TransportContext("none"), TransportEvent(byteArrayOf(2), emptyMap()), 28).run()
        // Only metadata is compared because the payloads are byte arrays, whose equals is
        // identity.
        assertEquals(mapOf(cct to listOf(mapOf("sdk" to "35"))), store.events.mapValues { e -> e.value.map { it.metadata } })

        val monitor = com.google.android.gms.internal.auth.s_2()
        val entry = tasks.ListenerEntry()
        // Kind 29 removes just the given entry, so the unrelated element must remain.
        monitor.b.addAll(listOf(entry, "other"))
        DispatchRunnable(monitor, object : camera2.RequestListener {}, entry, 29).run()
        assertEquals(listOf<Any>("other"), monitor.b)
    }

    @Test
    fun futureHelpersCompleteTheirOutput() {
        // Wraps a function from an input to a future; here 21 becomes an immediate 42.
        val double = q_2 { Futures.immediateFuture<Any>((it as Int) * 2) }
        val output = G_2()
        DispatchRunnable(G_2().apply { set(21) }, output, double, 12).run()
        val failed = G_2()
        // A failed input fails the output with the same cause, which is read back from the
        // ExecutionException.
        DispatchRunnable(G_2().apply { setException(IOException("gone")) }, failed, double, 12).run()
        assertEquals(42, output.get())
        assertEquals("gone", try { failed.get() } catch (e: ExecutionException) { e.cause!!.message })

        var runs = 0
        val completion = G_2()
        DispatchRunnable(completion, Runnable { runs++ }, "done" as Any, 13).run()
        // A cancelled future completes nothing and does not run the runnable, so runs stays at 1
        // from the first dispatch.
        DispatchRunnable(G_2().apply { cancel(false) }, Runnable { runs++ }, "done" as Any, 13).run()
        assertEquals("done" to 1, completion.get() to runs)
    }

    @Test
    fun media3EventsReachTheirListeners() {
        val heard = mutableListOf<Any?>()
        val format = Format.Builder().build()
        val evaluation = DecoderReuseEvaluation("c2.audio", null, format, 0)
        val audio = AudioRendererEventListener.EventDispatcher(Handler(Looper.getMainLooper())) { f, e -> heard.add(listOf(f, e)) }
        // Kind 14 hands the format and the reuse evaluation to the audio listener together.
        DispatchRunnable(audio, format, evaluation, 14).run()
        val period = MediaSource.MediaPeriodId("p")
        val error = IllegalStateException("no keys")
        // Kind 15 passes the dispatcher's window index 3 and period along with the error to the
        // DRM listener.
        DispatchRunnable(DrmSessionEventListener.EventDispatcher(3, period), DrmSessionEventListener { w, p, e -> heard.add(listOf(w, p, e)) }, error, 15).run()
        assertEquals(listOf(listOf(format, evaluation), listOf(3, period, error)), heard)

        val manager = BasePreloadManager()
        manager.listeners += object : PreloadManagerListener {
            override fun onCompleted(mediaItem: MediaItem) {}
            override fun onError(error: PreloadException) { heard += error }
        }
        val first = MediaSource { null }
        val second = MediaSource { null }
        manager.add(first)
        manager.add(second)
        val failure = PreloadException(null, "failed", null)
        // A failure for a source other than the one in progress is ignored: no listener call and
        // no move to the next source.
        DispatchRunnable(manager, failure, second, 16).run() // not the source being preloaded
        DispatchRunnable(manager, failure, first, 16).run()
        // Only the failure for the source in progress reaches onError, making it the third heard
        // entry after the two media3 ones.
        assertEquals(failure, heard.last())
        assertEquals(3, heard.size)
        // After that failure the manager moves on to the next added source.
        assertSame(second, manager.preloading)
    }
}
