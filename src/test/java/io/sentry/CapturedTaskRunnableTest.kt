/*
 * Covers a runnable that switches on an integer kind, 0 to 28 here, and applies its argument to
 * its receiver: Sentry callbacks, executors, integrations, scope persistence, replay capture,
 * CameraX internals, a job service and futures. Tests share one options object whose logger
 * collects lines and whose cache directory is a fresh temporary folder. Log text and the files
 * under .scope-cache can therefore be asserted exactly. Each case calls run() synchronously and
 * then checks receiver fields, files, logs or what a fake recorded.
 */
package io.sentry

import android.app.job.JobParameters
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraManager
import android.hardware.camera2.TotalCaptureResult
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Choreographer
import android.view.Surface
import androidx.camera.core.impl.A0_2
import androidx.camera.core.impl.D0_2
import androidx.camera.core.impl.Q0
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import io.sentry.android.core.AnrIntegration
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.SystemEventsBreadcrumbsIntegration
import io.sentry.android.replay.viewhierarchy.e_2
import io.sentry.cache.g_2
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import player.Reply
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class CapturedTaskRunnableTest {
  /**
   * Records each message as "LEVEL text", formatting varargs with String.format, so tests compare
   * whole log lines; throwables are dropped.
   */
  class Logs : ILogger {
    val lines = CopyOnWriteArrayList<String>()
    override fun d(level: SentryLevel, message: String, throwable: Throwable?) { lines += "$level $message" }
    override fun j(level: SentryLevel, message: String, vararg args: Any?) { lines += "$level " + message.format(*args) }
  }

  private val logs = Logs()
  /**
   * Created per test instance, so each test starts with empty logs and its own cache directory.
   */
  private val options = SentryAndroidOptions().apply {
    logger = logs
    cacheDirPath = Files.createTempDirectory("sentry").toString()
  }

  private fun run(receiver: Any?, argument: Any?, kind: Int) = CapturedTaskRunnable(receiver, argument, kind).run()

  /**
   * Scope observers write under .scope-cache inside the cache directory, one JSON file per scope
   * field.
   */
  private fun scopeFile(name: String) = File(options.cacheDirPath, ".scope-cache/$name")

  @Test
  fun kind0HandsTheValueToTheCallback() {
    val seen = mutableListOf<N1_2>()
    val value = N1_2()
    run(l_2 { seen += it }, value, 0)
    assertEquals(listOf(value), seen)
  }

  @Test
  fun kind1ClosesTheExecutorWithTheShutdownTimeout() {
    var timeout = 0L
    // Only k is recorded; kind 1 is expected to pass the options' shutdown timeout to it.
    val executor = object : S_2 {
      override fun submit(runnable: Runnable): Future<*>? = null
      override fun x(runnable: Runnable, delayMillis: Long): Future<*>? = null
      override fun k(timeoutMillis: Long) { timeout = timeoutMillis }
      override fun isClosed() = false
    }
    options.shutdownTimeoutMillis = 1234
    run(C_2(options), executor, 1)
    assertEquals(1234L, timeout)
  }

  @Test
  fun kind2PostsTheGzippedEnvelopeToSpotlight() {
    MockWebServer().use { server ->
      server.start()
      server.enqueue(MockResponse.Builder().build())
      options.spotlightConnectionUrl = server.url("/stream").toString()
      // A minimal envelope: a header line with the event id, an item header declaring length 2,
      // and the two-byte payload "{}".
      val bytes = "{\"event_id\":\"0123456789abcdef0123456789abcdef\"}\n{\"type\":\"event\",\"length\":2}\n{}\n".toByteArray()
      run(SpotlightIntegration(options), options.serializer.d(bytes.inputStream()), 2)
      val request = server.takeRequest(5, TimeUnit.SECONDS)!!
      assertEquals("/stream", request.url.encodedPath)
      // The body is gzipped, and once unzipped it equals the input bytes, so parsing and
      // reserializing keeps the envelope byte for byte.
      assertEquals(bytes.decodeToString(), GZIPInputStream(request.body!!.toByteArray().inputStream()).readBytes().decodeToString())
      // The response status is logged at debug level after sending.
      assertTrue(logs.lines.contains("DEBUG Envelope sent to spotlight: 200"))
    }
  }

  @Test
  fun kinds3And4RegisterTheirIntegrationOnce() {
    // The flag is set only for the first run; across the three runs each integration logs
    // "installed" exactly once.
    val anr = AnrIntegration().apply { c = true }
    run(anr, options, 3)
    anr.c = false
    run(anr, options, 3)
    run(anr, options, 3)
    val events = SystemEventsBreadcrumbsIntegration(RuntimeEnvironment.getApplication()).apply { U = true }
    run(events, options, 4)
    events.U = false
    run(events, options, 4)
    run(events, options, 4)
    assertEquals(listOf("DEBUG AnrIntegration installed.", "DEBUG SystemEventsBreadcrumbsIntegration installed."), logs.lines)
  }

  @Test
  fun kind5ReadsTheChoreographerOrLogs() {
    val tracker = io.sentry.android.core.internal.util.m_2()
    run(tracker, io.sentry.android.core.P_2(), 5)
    // On the main thread, which has a looper, the tracker keeps that thread's Choreographer.
    assertSame(Choreographer.getInstance(), tracker.Z)
    val other = io.sentry.android.core.internal.util.m_2()
    // A plain thread has no looper, so Choreographer.getInstance throws; the field stays null and
    // the error goes to the Android log under the tag "Sentry".
    Thread { run(other, io.sentry.android.core.P_2(), 5) }.apply { start(); join() }
    assertNull(other.Z)
    assertTrue(ShadowLog.getLogsForTag("Sentry").any { it.msg.startsWith("Error retrieving Choreographer instance") })
  }

  @Test
  fun kind6DrawsAndDeliversTheSnapshot() {
    val delivered = mutableListOf<Bitmap>()
    val recorder = io.sentry.android.replay.C_2().apply {
      // An 8 by 8 bitmap, so drawing the 4 by 4 rectangle stays inside it.
      Y = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
      a0 = lazy { Matrix() }
      U = io.sentry.android.replay.ScreenshotRecorderCallback { delivered += it }
      b0.set(true)
    }
    // Kind 6 delivers the same bitmap instance, sets d0 and clears b0.
    run(recorder, e_2(Rect(0, 0, 4, 4), true, 0xFF0000), 6)
    assertEquals(listOf(recorder.Y), delivered)
    assertTrue(recorder.d0.get())
    assertFalse(recorder.b0.get())
  }

  @Test
  fun kinds7And8LogAFailingTask() {
    // The task is given a string where a controller is expected, so running it throws and each
    // kind logs its own task name at error level.
    val failing = com.google.firebase.messaging.ScheduledTaskRunnable(2, "not a controller")
    run(failing, options, 7)
    run(failing, options, 8)
    assertEquals(listOf("ERROR Failed to execute task WindowRecorder.capture", "ERROR Failed to execute task ReplayIntegration.finalize_previous_replay"), logs.lines)
  }

  @Test
  fun kinds9To14PersistTheScope() {
    val observer = g_2(options)
    val id = io.sentry.protocol.t_2()
    // The replay id is stored as a JSON string.
    run(observer, id, 9)
    assertEquals("\"$id\"", scopeFile("replay.json").readText())
    run(observer, io.sentry.protocol.E_2().apply { c = "u1" }, 10)
    assertEquals("{\"id\":\"u1\"}", scopeFile("user.json").readText())
    // A null user deletes the file rather than writing null.
    run(observer, null, 10)
    assertFalse(scopeFile("user.json").exists())
    val crumb = d_2("tap")
    run(observer, crumb, 11)
    // Breadcrumbs are kept in the observer's queue, read back through b.a().
    assertEquals(listOf(crumb), (observer.b.a() as Iterable<*>).toList())
    run(observer, io.sentry.protocol.c_2().apply { put("app", mapOf("name" to "p")) }, 12)
    assertEquals("{\"app\":{\"name\":\"p\"}}", scopeFile("contexts.json").readText())
    run(observer, "home", 13)
    assertEquals("\"home\"", scopeFile("transaction.json").readText())
    // Same deletion rule as for the user: null removes transaction.json.
    run(observer, null, 13)
    assertFalse(scopeFile("transaction.json").exists())
    run(observer, Runnable { error("boom") }, 14)
    // A throwing task is caught and logged; this is the only line, so none of the earlier writes
    // logged anything.
    assertEquals(listOf("ERROR Serialization task failed"), logs.lines)
  }

  @Test
  fun kind15ResumesTheContinuation() {
    var resumed: Result<Unit>? = null
    // The handler is the argument; the continuation must end up resumed with success Unit.
    run(kotlinx.coroutines.h(Continuation(EmptyCoroutineContext) { resumed = it }), m4.d_2(Handler(Looper.getMainLooper())), 15)
    assertEquals(Result.success(Unit), resumed)
  }

  @Test
  fun kind16RemovesTheListenersThatAreDone() {
    val done = s.l_2 { true }
    val waiting = s.l_2 { false }
    // Kind 16 passes the capture result to each listener and removes those whose predicate answers
    // true.
    val controller = s.k_2().apply { b += listOf(done, waiting) }
    run(controller, Shadow.newInstanceOf(TotalCaptureResult::class.java), 16)
    assertEquals(setOf(waiting), controller.b)
  }

  @Test
  fun kinds17And18ReportTheResetAndReleaseSurfaces() {
    val errors = mutableListOf<Pair<D0_2, A0_2>>()
    val config = D0_2()
    run(androidx.camera.core.impl.z0_2 { c, e -> errors += c to e }, config, 17)
    // Kind 17 reports the configuration together with the surface-needs-reset error.
    assertEquals(listOf(config to A0_2.SESSION_ERROR_SURFACE_NEEDS_RESET), errors)
    val texture = SurfaceTexture(0)
    val surface = Surface(texture)
    // Kind 18 releases the surface, after which isValid is false.
    run(surface, texture, 18)
    assertFalse(surface.isValid)
  }

  @Test
  fun kind19DropsInactiveDetachedUseCases() {
    val camera = s.y_2()
    // "a" has only f set; "b" and "c" have both e and f.
    camera.a.c["a"] = Q0().apply { f = true }
    camera.a.c["b"] = Q0().apply { e = true; f = true }
    camera.a.c["c"] = Q0().apply { e = true; f = true }
    // With e false, "a" is dropped from the map; "b" stays but loses f.
    run(camera, "a", 19)
    run(camera, "b", 19)
    assertEquals(listOf("b", "c"), camera.a.c.keys.toList())
    assertFalse(camera.a.c["b"]!!.f)
    // Here only "c", the entry that still has f, remains in the session use cases.
    assertEquals(listOf("c"), camera.sessionUseCases)
  }

  @Test
  fun kind20RefreshesTheCameraListOrReportsTheFailure() {
    val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)
    // The camera id query is overridden to return two ids.
    val source = s.F_2(object : t.n_2(manager) { override fun c() = arrayOf("0", "1") })
    val completer = V.i_2()
    run(source, completer, 20)
    // Each id becomes its own entry wrapping a one-element list, and the same list object is kept
    // as the source's cameras.
    assertEquals(listOf(listOf("0"), listOf("1")), (completer.future.get() as List<*>).map { (it as z.p).a })
    assertSame(completer.future.get(), source.cameras)
    // A query failing with t.a_2 is stored as the source's error, leaves cameras null and still
    // completes the completer.
    val failing = s.F_2(object : t.n_2(manager) { override fun c(): Array<String> = throw t.a_2(IllegalStateException("closed")) })
    val failed = V.i_2()
    run(failing, failed, 20)
    assertTrue(failing.error!!.cause is t.a_2)
    assertTrue(failed.future.isDone && failing.cameras == null)
  }

  @Test
  fun kinds21And25ReleaseTheirBuilders() {
    val first = androidx.camera.core.impl.P_2().apply { b("callback") }
    val second = androidx.camera.core.impl.P_2().apply { b("callback") }
    // c starts true so the run can show kind 21 clearing it.
    val writer = io.sentry.internal.debugmeta.c_2().apply { c = AtomicBoolean(true) }
    run(first, writer, 21)
    assertTrue(first.d().callbacks.isEmpty())
    assertFalse((writer.c as AtomicBoolean).get())
    // Kind 25 takes no argument and only clears the builder's callbacks.
    run(second, null, 25)
    assertTrue(second.d().callbacks.isEmpty())
  }

  @Test
  fun kind22FinishesTheJobWithoutReschedule() {
    val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
    // Kind 22 finishes the job with reschedule false.
    run(service, Shadow.newInstanceOf(JobParameters::class.java), 22)
    assertTrue(shadowOf(service).isJobFinished)
    assertFalse(shadowOf(service).isRescheduleNeeded)
  }

  @Test
  fun kind24ShutsCameraXDown() {
    val service = Executors.newSingleThreadExecutor()
    val thread = HandlerThread("scheduler").apply { start() }
    val cameraX = z.v_2(z.n_2(service), thread)
    // Seeds three registries so the shutdown can be seen to clear them.
    cameraX.g.b.apply { c["0"] = 1; f += 2; g = 3 }
    val completer = V.i_2()
    run(cameraX, completer, 24)
    // The completer gets null once shutdown ends; the wait is bounded to one second.
    assertNull(completer.future.get(1, TimeUnit.SECONDS))
    // The handler thread may quit after run returns, so the join gives it up to a second before
    // isAlive is checked.
    thread.join(1000)
    assertTrue(service.isShutdown && !thread.isAlive && cameraX.g.j.shutDown)
    assertTrue(cameraX.g.b.c.isEmpty() && cameraX.g.b.f.isEmpty() && cameraX.g.b.g == 0)
  }

  @Test
  fun kinds23And26To27AndOthersHandTheirValueOn() {
    val values = mutableListOf<Any?>()
    val listener = androidx.camera.core.impl.f0_2 { values += it }
    val reader = E.i_2(app.wrapper.ObjectWrapper(0, null))
    val metadata = z.f0_2(reader)
    // Kinds 23 and 26 pass the receiver itself to the listener, while 27 passes the argument.
    run(reader, listener, 23)
    run(metadata, listener, 26)
    val value = z.t0_2()
    run(z.i0_2 { values += it }, value, 27)
    val result = Reply()
    // Kind 28 stores the argument in the Reply held by the receiver.
    run(z3.a_2(result), "done", 28)
    assertEquals(listOf(reader, metadata, value, "done"), values + result.value)
  }
}
