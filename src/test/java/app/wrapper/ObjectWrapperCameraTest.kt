/*
 * Exercises ObjectWrapper in the roles chosen by its constructor code or its payload: image
 * reader, future attachment, result callback, latch, executor service, session close handler and
 * use case list. Each test builds one role and checks it through that role's public methods or its
 * payload.
 */
package app.wrapper

import android.graphics.PixelFormat
import android.media.ImageReader
import android.os.Looper
import androidx.camera.core.impl.*
import app.capture.*
import app.dispatch.ImageReaderSource
import app.futures.TaskCallback
import app.imaging.SettableFrameImage
import java.util.concurrent.*
import media.vlc.ChainedFuture
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ObjectWrapperCameraTest {
    @Test
    fun imageReaderRoleTagsImagesAndReportsItselfAsTheReader() {
        val reader = ImageReader.newInstance(8, 6, PixelFormat.RGBA_8888, 2)
        val wrapper = ObjectWrapper(0, ImageReaderSource(reader))
        val available = ArrayList<g0_2>()
        wrapper.D(f0_2 { available.add(it) }, { it.run() })
        // No frame has been produced yet, so acquiring returns null rather than throwing.
        assertNull(wrapper.acquireLatestImage())
        // Posting one blank frame makes an image available. After the main looper is idled, the
        // listener receives the wrapper itself and not the inner reader.
        wrapper.getSurface().let { it.unlockCanvasAndPost(it.lockCanvas(null)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<g0_2>(wrapper), available)
        val image = wrapper.acquireLatestImage() as SettableFrameImage
        assertEquals(8 to 6, image.width to image.height)
        assertSame(O0_2.b, image.info.tagBundle)
        assertEquals(listOf(8, 6, PixelFormat.RGBA_8888, 2), listOf(wrapper.getWidth(), wrapper.getHeight(), wrapper.y(), wrapper.i()))
        image.close()
        wrapper.close()
    }

    @Test
    fun futureChainTakesOneCompleterAndCallbackMapsResults() {
        val chain = ChainedFuture()
        val completer = TaskCallback()
        // attach stores the completer in the chain and returns a label built from the chain; a
        // second attach on the same chain throws IllegalStateException.
        assertEquals("FutureChain[$chain]", ObjectWrapper(0, chain).attach(completer))
        assertSame(completer, chain.completer)
        assertTrue(runCatching { ObjectWrapper(0, chain).attach(TaskCallback()) }.exceptionOrNull() is IllegalStateException)

        val source = arrayListOf("a")
        val (done, other, timedOut) = List(3) { TaskCallback() }
        // The success result is a copy taken at completion, so adding b later does not show. A
        // plain failure completes with an empty list, while a TimeoutException fails the future
        // with itself as the cause.
        ObjectWrapper(9, done).onSuccess(source)
        source.add("b")
        ObjectWrapper(9, other).onFailure(RuntimeException("x"))
        ObjectWrapper(9, timedOut).onFailure(TimeoutException())
        assertEquals(listOf(listOf("a"), emptyList<Any>()), listOf(done.future.get(), other.future.get()))
        assertTrue(runCatching { timedOut.future.get() }.exceptionOrNull()?.cause is TimeoutException)
    }

    @Test
    fun latchIsReleasedBySuccessFailureOrCancel() {
        // Each of the three calls must leave the code 14 latch at a count of zero.
        listOf<(ObjectWrapper) -> Unit>({ it.onSuccess(1) }, { it.B(Exception()) }, { it.v() }).forEach { signal ->
            val waiter = ObjectWrapper(14)
            signal(waiter)
            assertEquals(0L, (waiter.payload as CountDownLatch).count)
        }
    }

    @Test
    fun sentryExecutorRunsSchedulesAndShutsDownWithinTheTimeout() {
        val service = ObjectWrapper(18)
        assertNull(service.submit { }.get())
        assertNull(service.x({}, 50).get(2, TimeUnit.SECONDS))
        // This task sleeps far longer than the shutdown timeout, yet the shutdown call with 200
        // returns in under two seconds. The service is then closed, its executor terminates and
        // the blocked task's future fails.
        val blocker = service.submit { Thread.sleep(10_000) }
        val before = System.nanoTime()
        service.k(200)
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - before) < 2_000)
        assertTrue(service.isClosed())
        assertTrue((service.payload as ScheduledExecutorService).awaitTermination(2, TimeUnit.SECONDS))
        assertTrue(runCatching { blocker.get() }.exceptionOrNull() is ExecutionException)
    }

    @Test
    fun sessionCloseReleasesItAndEarlierClosingSessions() {
        val registry = SessionRegistry()
        val closed = ArrayList<String>()
        val surfaces = List(3) { W_2(1) }
        val sessions = listOf("s1", "s2", "s3").mapIndexed { i, name -> SessionImpl(registry, { closed.add(name) }, listOf(surfaces[i])) }
        registry.closingSessions.addAll(sessions)
        // All three sessions are closing. Failing the close of s2 runs its close action and then
        // that of s1 before it, frees both of their surfaces and removes s2 from the registry,
        // while s3 keeps its surface.
        ObjectWrapper(0, sessions[1]).onFailure(Exception("closed"))
        assertEquals(listOf("s2", "s1"), closed)
        assertEquals(listOf(0, 0, 1), surfaces.map { it.useCount })
        assertNull(sessions[0].heldSurfaces)
        assertEquals(listOf(sessions[0], sessions[2]), registry.closingSessions.toList())
    }

    open class Preview : r0_2()
    class SubPreview : Preview()
    class Capture : r0_2()

    @Test
    fun useCaseLookupsMatchByTypeOrExactClass() {
        val preview = Preview()
        val sub = SubPreview()
        val list = arrayListOf<Any>(sub, Capture(), preview)
        val wrapper = ObjectWrapper(list)
        /**
         * The wrapper keeps its own copy of the list, so clearing the original afterwards changes
         * nothing.
         */
        list.clear()
        /**
         * findUseCases also matches subclasses, but findUseCase needs the exact class, so it finds
         * preview and returns nothing for the base type.
         */
        assertEquals(listOf(sub, preview), wrapper.findUseCases(Preview::class.java))
        assertSame(preview, wrapper.findUseCase(Preview::class.java))
        assertNull(wrapper.findUseCase(r0_2::class.java))
        assertTrue(wrapper.hasUseCaseOfType(Capture::class.java))
        assertFalse(ObjectWrapper(emptyList<Any>()).hasUseCaseOfType(r0_2::class.java))
        /**
         * Joins the simple class names in list order, separated by a spaced bar.
         */
        assertEquals("SubPreview | Capture | Preview", ObjectWrapper.joinUseCaseNames(wrapper))
    }
}
