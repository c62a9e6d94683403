/*
 * Runs DispatchRunnable directly on the test thread. Each run pairs its targets with an int that
 * differs by kind of action, covering surface processors, a capture adapter, camera state live
 * data, focus and metering, a capture session callback and fragment effects. Each test then checks
 * the side effects a run leaves behind. Results carried by a TaskCallback are read through
 * failure, which turns a completed future into null and a failed one into its cause.
 */
package fr.velreto.bonsoir

import android.graphics.PointF
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import androidx.camera.core.impl.B_2
import androidx.camera.core.impl.P_2
import androidx.camera.core.impl.a_2
import androidx.camera.core.impl.p0_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.H0_2
import androidx.fragment.app.e_2
import androidx.fragment.app.n_2
import androidx.lifecycle.H_2
import camera.CaptureOutcome
import camera.MeteringRequest
import camera.RendererConfig
import camera2.CameraController
import camera2.CropRegionSource
import camera2.FocusMeteringController
import dualrender.DualSurfaceProcessor
import errors.CameraOperationException
import options.CameraOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import render.OutputTarget
import render.SurfaceProcessor
import shared.ValuePair
import tasks.TaskCallback
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableCameraTest {
    /**
     * Blocks until the future completes, then gives null on success or the ExecutionException's
     * cause on failure.
     */
    private fun failure(c: TaskCallback) = try { c.future.get(); null } catch (e: ExecutionException) { e.cause }

    @Test
    fun processorsRunOrFailAndInitTheirRendererOnce() {
        val log = mutableListOf<String>()
        val single = SurfaceProcessor()
        // Marking the dual processor released sends its run to the failure runnable, which is why
        // the log reads ran, then failed.
        val dual = DualSurfaceProcessor().apply { released = true }
        DispatchRunnable(single, Runnable { log += "failed" }, Runnable { log += "ran" }, 2).run()
        DispatchRunnable(dual, Runnable { log += "failed" }, Runnable { log += "ran" }, 6).run()
        assertEquals(listOf("ran", "failed"), log)
        val config = RendererConfig()
        val first = TaskCallback()
        DispatchRunnable(single, config, first).run()
        DispatchRunnable(dual, config, TaskCallback()).run()
        // Both processors receive the very same config object, and the first init completes its
        // callback.
        assertTrue(first.future.isDone && single.renderer.config === config && dual.renderer.config === config)
        val again = TaskCallback()
        // A second init of the same processor with a new config fails with IllegalStateException,
        // so its renderer is set up only once.
        DispatchRunnable(single, RendererConfig(), again).run()
        assertTrue(failure(again) is IllegalStateException)

        val target = OutputTarget()
        // Puts the single map entry out=1 into the target's values.
        DispatchRunnable(ValuePair(), target, mapOf("out" to 1).entries.first(), 4).run()
        assertEquals(mapOf("out" to 1), target.values)
    }

    @Test
    fun captureAdapterAndCameraStateObserver() {
        val got = mutableListOf<Any>()
        val adapter = a_2(object : a_2.Receiver {
            override fun e(outcome: CaptureOutcome) { got += outcome }
            override fun g(outcomes: List<*>) { got += outcomes }
        })
        val outcome = CaptureOutcome()
        DispatchRunnable(outcome, adapter, listOf(1), 8).run()
        DispatchRunnable(null, adapter, listOf(1), 8).run()
        // The first run handed over the outcome, and the second, with a null outcome, handed over
        // the list instead.
        assertEquals(listOf(outcome, listOf(1)), got)

        val seen = mutableListOf<Any?>()
        val observer = object : H_2 { override fun onChanged(value: Any?) { seen += value } }
        // Two cameras, with ids 0 and 1, are both observed by the same observer before the runs.
        val cameras = arrayListOf(B_2("0"), B_2("1"))
        cameras.forEach { it.g().observeForever(observer) }
        DispatchRunnable(cameras, "1", observer, 9).run()
        DispatchRunnable(cameras, "7", observer, 9).run()
        cameras[1].g().setValue("closed")
        cameras[0].g().setValue("open")
        // After the run for id 1 the observer no longer sees camera 1's changes while camera 0's
        // still reach it; id 7 matches no camera.
        assertEquals(listOf<Any?>("open"), seen)
    }

    @Test
    fun startFocusAndMetering() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        // One AF region is allowed and no AE region limit is set.
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1)
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, intArrayOf(0, 1))
        val camera = CameraController(characteristics)
        // Fixes the crop region at 4000x3000, the frame that normalized metering points are mapped
        // into.
        camera.zoom.impl = object : CropRegionSource { override fun getCropRegion() = Rect(0, 0, 4000, 3000) }
        val control = FocusMeteringController(camera, Executors.newSingleThreadScheduledExecutor())
        val points = listOf(PointF(0.5f, 0.5f), PointF(0.1f, 0.1f))
        val request = MeteringRequest(points, points, emptyList(), 0)

        val inactive = TaskCallback()
        DispatchRunnable(control, inactive, request, 26).run()
        // Before active is set, the run fails its callback with this message.
        assertEquals("Camera is not active.", failure(inactive)!!.message)
        control.active = true
        val outside = TaskCallback()
        // The point 2,2 lies outside the normalized 0 to 1 range.
        DispatchRunnable(control, outside, MeteringRequest(listOf(PointF(2f, 2f)), emptyList(), emptyList(), 0), 26).run()
        assertTrue(failure(outside) is IllegalArgumentException)

        // A completer already pending is failed with CameraOperationException when a new request
        // takes its place.
        val earlier = TaskCallback().also { control.pendingCompleter = it }
        val completer = TaskCallback()
        DispatchRunnable(control, completer, request, 26).run()
        assertTrue(failure(earlier) is CameraOperationException)
        assertSame(completer, control.pendingCompleter)
        // The AF rectangle centres on 0.5,0.5 of the 4000x3000 crop, which is 2000,1500, and spans
        // 600x450, or 15% of each side. Only one rectangle is kept because CONTROL_MAX_REGIONS_AF
        // is 1.
        assertEquals(Rect(1700, 1275, 2300, 1725), control.afRectangles.single().rect)
        assertEquals(0, control.aeRectangles.size) // no AE region limit reported
        // The single submitted request carries CONTROL_AF_TRIGGER set to 1, which is
        // CONTROL_AF_TRIGGER_START.
        val trigger = (camera.submittedRequests.single() as P_2.Request).options.single().config as p0_2
        assertEquals(1, trigger.retrieveOption(CameraOptions.keyOf(CaptureRequest.CONTROL_AF_TRIGGER)))
        assertTrue(camera.resultCallbacks.listeners.contains(control.resultListener))
        // A timeout of about 5000 ms is scheduled, checked within 200 ms, and no auto-cancel task
        // is set.
        assertEquals(5000.0, control.timeoutTask.getDelay(TimeUnit.MILLISECONDS).toDouble(), 200.0)
        assertNull(control.autoCancelTask)
        // Stops the scheduler thread so that the pending timeout does not outlive the test.
        control.executor.shutdownNow()
    }

    @Test
    fun sessionAndFragmentCallbacks() {
        val prepared = mutableListOf<Surface>()
        val wrapper = session.SessionCallbackWrapper(object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(s: CameraCaptureSession) {}
            override fun onConfigureFailed(s: CameraCaptureSession) {}
            override fun onSurfacePrepared(s: CameraCaptureSession, surface: Surface) { prepared += surface }
        })
        val surface = Surface(android.graphics.SurfaceTexture(0))
        // The run forwards the prepared surface to the wrapped callback's onSurfacePrepared.
        DispatchRunnable(wrapper, Shadow.newInstanceOf(CameraCaptureSessionImpl::class.java), surface, 27).run()
        assertEquals(listOf(surface), prepared)

        val context = RuntimeEnvironment.getApplication()
        val container = FrameLayout(context)
        val child = View(context).also { container.addView(it) }
        // startViewTransition keeps the child attached after removeView, so it still has a parent
        // until the transition ends.
        container.startViewTransition(child)
        container.removeView(child)
        val operation = H0_2(Fragment())
        val effect = e_2(operation).also { operation.effects += it }
        // The run ends the view transition, detaching the child, and completes the operation
        // through its effect.
        DispatchRunnable(container, child, effect, 10).run()
        assertTrue(child.parent == null && operation.isComplete)
        DispatchRunnable(H0_2(Fragment()), H0_2(Fragment()), n_2(true), 11).run() // only reads a callback
    }
}
