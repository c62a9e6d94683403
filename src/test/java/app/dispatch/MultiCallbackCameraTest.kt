/*
 * Tests how MultiCallback behaves for camera-side targets, chosen by the integer kind, the target
 * object and the method called. Resolver kinds store the completer they are given in their target
 * and return a label for the future. A capture-node kind drains an image left in a single-slot
 * reader. The surface-request path sizes a SurfaceProducer, hands its surface to the request and
 * releases it when the request finishes. Kind 0 appears with several targets here, and which
 * behaviour runs depends on the target and the method called.
 */
package app.dispatch

import android.graphics.*
import android.media.ImageReader
import android.util.Size
import android.view.Surface
import androidx.camera.core.impl.J_2
import capture.CaptureNodeHost
import concurrent.FutureCompleter
import dev.steenbakker.mobile_scanner.*
import io.flutter.view.TextureRegistry
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.pumpUntil
import preview.SurfaceRequestHandle
import processing.*

@RunWith(RobolectricTestRunner::class)
class MultiCallbackCameraTest {
    @Test
    fun resolversKeepTheirCompleterAndLabelTheFuture() {
        val holder = SettableSurfaceHolder()
        val completer = FutureCompleter()
        // The label for kind 4 embeds the holder's own hash code, so it differs for every holder
        // instance.
        assertEquals("SettableFuture hashCode: " + holder.hashCode(), MultiCallback(4, holder).callback(completer))
        assertSame(completer, holder.completer)
        val output = SurfaceOutputEntry()
        assertEquals("SurfaceOutputImpl close future complete", MultiCallback(5, output).callback(completer))
        assertSame(completer, output.closeCompleter)
        val repository = J_2()
        assertEquals("CameraRepository-deinit", MultiCallback(0, repository).callback(completer))
        assertSame(completer, repository.e)
    }

    @Test
    fun captureNodeDiscardsAnImageLeftInTheReader() {
        // The reader holds at most one image, which makes any image left unclosed block the next
        // acquire.
        val source = ImageReaderSource(ImageReader.newInstance(4, 4, PixelFormat.RGBA_8888, 1))
        // Each post draws an empty frame, which delivers exactly one image to the reader.
        fun post() = source.surface.let { it.unlockCanvasAndPost(it.lockCanvas(null)) }
        val discard = MultiCallback(0, CaptureNodeHost())
        // This first call runs while the reader is still empty, covering the case with nothing to
        // discard.
        discard.b(source)
        post()
        discard.b(source)
        post()
        // Only one image may be open: this acquire fails unless the discarded one was closed.
        assertNotNull(source.acquireLatestImage())
    }

    @Test
    fun surfaceRequestIsServedFromTheSizedProducerAndReleasedWhenDone() {
        var size: Pair<Int, Int>? = null
        var callback: TextureRegistry.SurfaceProducer.Callback? = null
        // The surface is backed by a SurfaceTexture, so its validity can flip once it is released.
        val surface = Surface(SurfaceTexture(0))
        val producer = object : TextureRegistry.SurfaceProducer {
            override fun id() = 1L
            override fun setSize(width: Int, height: Int) { size = width to height }
            // Asserting inside getSurface enforces the call order: setSize must come before the
            // surface is taken.
            override fun getSurface() = surface.also { assertNotNull(size) }
            override fun setCallback(cb: TextureRegistry.SurfaceProducer.Callback) { callback = cb }
            override fun release() {}
        }
        val request = SurfaceRequestHandle(Size(640, 480))
        // Threads alive before the request is served, compared with those alive at the end.
        val threads = Thread.getAllStackTraces().keys
        MultiCallback(q_2(), producer).onSurfaceRequested(request)
        // The callback registered on the producer is an o_2 that keeps the served request.
        assertSame(request, (callback as o_2).request)
        assertEquals(640 to 480, size)
        assertSame(surface, request.surface)
        request.finish()
        // The surface is released only after the request finishes, so the test waits until it
        // turns invalid.
        pumpUntil { !surface.isValid }
        // Serving the request leaves no thread behind.
        assertEquals(emptySet<Thread>(), Thread.getAllStackTraces().keys - threads)
    }
}
