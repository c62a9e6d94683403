/*
 * Drives the app's diagnostics channel handler, taken from the engine MainActivity sets up,
 * against an HTTPS MockWebServer on localhost. It covers which requests are forwarded and how
 * responses are trimmed, the cap on requests in flight, cancellation by epoch, and the busy gate
 * with its tokens and revisions. It also covers the metrics upload, the Sentry probe and the
 * sending of a cached envelope. Trust store properties are set before the activity is built and
 * cleared afterwards, and each answer is awaited by polling while the main looper is idled.
 */
package io.sentry.flutter

import android.os.Looper
import com.akyz.player.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
class DiagnosticsChannelTest {
  /**
   * A localhost subject alternative name lets hostname checks pass for server.url().
   */
  private val cert = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
  private val server = MockWebServer()
  private lateinit var activity: MainActivity
  private lateinit var channel: MethodChannel.MethodCallHandler

  /**
   * Keeps every answer in order; errors and not-implemented become strings so they compare like
   * plain values.
   */
  class Reply : MethodChannel.Result {
    val values = CopyOnWriteArrayList<Any?>()
    override fun success(result: Any?) { values += result }
    override fun error(code: String, message: String?, details: Any?) { values += "error $code" }
    override fun notImplemented() { values += "notImplemented" }
  }

  @Before
  fun setUp() {
    // The app's default OkHttp client trusts the test server's certificate through the trust store.
    val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("test", cert.certificate) }
    // Written to a temporary PKCS12 file because the trust store properties take a path and a
    // password.
    val file = File.createTempFile("trust", ".p12").apply { outputStream().use { store.store(it, "pw".toCharArray()) } }
    System.setProperty("javax.net.ssl.trustStore", file.path)
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    System.setProperty("javax.net.ssl.trustStorePassword", "pw")
    // The server presents the same certificate the trust store holds.
    server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory())
    server.start()
    // Built after the properties are set, so the app's client is created with them in place.
    activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The handler registered for the channel name is called directly, without message encoding.
    channel = activity.flutterEngine!!.dartExecutor.getHandler("com.akyz.player/diagnostics") as MethodChannel.MethodCallHandler
  }

  @After
  fun tearDown() {
    // Cleared so later tests in the same JVM fall back to the default trust store.
    listOf("trustStore", "trustStoreType", "trustStorePassword").forEach { System.clearProperty("javax.net.ssl.$it") }
    activity.diagnostics.close()
    server.close()
  }

  private fun call(method: String, args: Map<String, Any?>) = Reply().also { channel.onMethodCall(MethodCall(method, args), it) }

  private fun Reply.await(count: Int = 1): Any? {
    // Polls for up to 10 seconds, idling the main looper so replies posted to it are delivered.
    val end = System.currentTimeMillis() + 10_000
    while (values.size < count && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
    // On timeout with too few answers this index throws, failing the test.
    return values[count - 1]
  }

  /**
   * Epoch 1 and revision 0 by default; the URL always points at the test server.
   */
  private fun request(id: Int, path: String, method: String = "GET", body: ByteArray? = null, epoch: Int = 1, revision: Int = 0) =
    mapOf("id" to id, "epoch" to epoch, "revision" to revision, "method" to method, "url" to server.url(path).toString(),
      "headers" to mapOf("Accept" to "application/json"), "timeoutMs" to 5000, "body" to body)

  /**
   * Holding the headers back for 3 seconds keeps a request in flight while cancellation is tested.
   */
  private fun slow() = MockResponse.Builder().headersDelay(3, TimeUnit.SECONDS).build()

  private val cancelled = mapOf("error" to "CANCELLED")

  @Test
  fun sendAnswersTheKeptRoutesAndRefusesOthers() {
    server.enqueue(MockResponse.Builder().addHeader("X-Request-Id", "r1").addHeader("X-Other", "no").body("config").build())
    val got = call("send", request(1, "/api/v1/app/telemetry-config")).await() as Map<*, *>
    assertEquals(200, got["status"])
    // Only x-request-id and content-length come back, lower-cased; X-Other is dropped, and
    // "config" is 6 bytes long.
    assertEquals(mapOf("x-request-id" to "r1", "content-length" to "6"), got["headers"])
    assertEquals("config", got["body"])
    // The forwarded request asks for identity encoding.
    assertEquals("identity", server.takeRequest().headers["Accept-Encoding"])

    server.enqueue(MockResponse.Builder().code(202).body("ok").build())
    val report = call("send", request(2, "/api/v1/app/failure-reports/v2", "POST", "crash".toByteArray())).await() as Map<*, *>
    assertEquals(listOf(202, "ok"), listOf(report["status"], report["body"]))
    // The POST body reaches the server unchanged.
    assertEquals("crash", server.takeRequest().body!!.utf8())

    val other = mapOf("error" to "OTHER")
    // Refusals answer error OTHER: an unknown path, the right path over plain http, and a body of
    // 65,537 bytes, one over 64 KiB.
    assertEquals(other, call("send", request(3, "/api/v1/other")).await())
    assertEquals(other, call("send", request(4, "/api/v1/app/telemetry-config") + ("url" to "http://localhost/api/v1/app/telemetry-config")).await())
    assertEquals(other, call("send", request(5, "/api/v1/app/failure-reports/v2", "POST", ByteArray(65_537))).await())
  }

  @Test
  fun aThirdRequestAndCancelledEpochsAnswerCancelled() {
    server.enqueue(slow())
    server.enqueue(slow())
    val first = call("send", request(1, "/api/v1/app/telemetry-config"))
    val second = call("send", request(2, "/api/v1/app/telemetry-config"))
    // With two requests held, a third is answered CANCELLED at once.
    assertEquals(cancelled, call("send", request(3, "/api/v1/app/telemetry-config")).await())
    // Cancelling epochs before 2 ends both held requests, which carry epoch 1, and later epoch 1
    // requests are refused too.
    call("cancel", mapOf("before" to 2))
    assertEquals(cancelled, first.await())
    assertEquals(cancelled, second.await())
    assertEquals(cancelled, call("send", request(4, "/api/v1/app/telemetry-config")).await())
  }

  @Test
  fun metricsOpenThenSendTheUpload() {
    server.enqueue(MockResponse.Builder().body("thanks").build())
    val open = call("openMetrics", mapOf("id" to 7, "epoch" to 1, "revision" to 0, "url" to server.url("/api/v1/app/client-metrics").toString(), "timeoutMs" to 5000))
    // Opening replies ready with protocol 2; the id 7 links it to the later send.
    assertEquals(mapOf("ready" to true, "protocol" to 2), open.await())
    val sent = call("sendMetrics", mapOf("id" to 7, "epoch" to 1, "headers" to mapOf("Content-Type" to "application/json"), "body" to "{\"n\":1}".toByteArray()))
    assertEquals("thanks", (sent.await() as Map<*, *>)["body"])
    val recorded = server.takeRequest()
    // The send goes out as a POST carrying the given header and body.
    assertEquals(listOf("POST", "application/json", "{\"n\":1}"), listOf(recorded.method, recorded.headers["Content-Type"], recorded.body!!.utf8()))
  }

  @Test
  fun busyCancelsAndDrainsThenIdleReopens() {
    server.enqueue(slow())
    val inFlight = call("send", request(1, "/api/v1/app/telemetry-config"))
    // Gives the request time to reach the server before going busy.
    Thread.sleep(300)
    // Going busy cancels the in-flight request and answers true.
    val busy = call("setBusy", mapOf("busy" to true, "token" to 1))
    assertEquals(cancelled, inFlight.await())
    assertEquals(true, busy.await())
    // While busy, new requests are answered CANCELLED.
    assertEquals(cancelled, call("send", request(2, "/api/v1/app/telemetry-config", revision = 1)).await())
    // Going idle with the same token 1 answers false; the new token 2 answers true.
    assertEquals(false, call("setBusy", mapOf("busy" to false, "token" to 1)).await())
    assertEquals(true, call("setBusy", mapOf("busy" to false, "token" to 2)).await())
    server.enqueue(MockResponse.Builder().body("back").build())
    // After reopening, a revision 0 request is still cancelled while revision 2 goes through.
    assertEquals(cancelled, call("send", request(3, "/api/v1/app/telemetry-config")).await())
    assertEquals("back", (call("send", request(4, "/api/v1/app/telemetry-config", revision = 2)).await() as Map<*, *>)["body"])
  }

  private fun envelope(eventId: String, code: String): ByteArray {
    // The same id serves as the install tag and the user id.
    val install = "0b7f3c1e-2d4a-4b6c-8d9e-0f1a2b3c4d5e"
    val event = """{"event_id":"$eventId","tags":{"mango_code":"$code","app":"android","install":"$install"},""" +
      """"user":{"id":"$install"},"contexts":{"mango_blackbox":{"type":"telemetry_probe","code":"TELEMETRY_PROBE"}}}"""
    // The declared length counts characters, which matches the byte count only because the text is
    // ASCII.
    return "{\"event_id\":\"$eventId\"}\n{\"type\":\"event\",\"length\":${event.length}}\n$event\n".toByteArray()
  }

  /**
   * The DSN points at the test server with project 1, which yields the /api/1/envelope/ path
   * checked later.
   */
  private fun configure() = call("configure", mapOf("dsn" to "https://key@localhost:${server.port}/1")).await()

  /**
   * By default waits up to 10 seconds for the next request, and returns its body un-gzipped.
   */
  private fun unzipped(recorded: RecordedRequest = server.takeRequest(10, TimeUnit.SECONDS)!!) = GZIPInputStream(recorded.body!!.toByteArray().inputStream()).readBytes().decodeToString()

  @Test
  fun probeReportsReadyAndAcknowledgesOnceGranted() {
    configure()
    server.enqueue(MockResponse.Builder().body("{}").build())
    val eventId = "0123456789abcdef0123456789abcdef"
    val open = call("probeOpen", mapOf("id" to 1, "revision" to 0, "timeoutMs" to 5000, "eventId" to eventId, "envelope" to envelope(eventId, "TELEMETRY_PROBE")))
    // The id comes back as a Long.
    assertEquals(mapOf("ready" to true, "protocol" to 1, "id" to 1L), open.await())
    // Granting sends the envelope and acknowledges it with its event id.
    assertEquals(mapOf("acknowledged" to true, "eventId" to eventId), call("probeGrant", mapOf("id" to 1)).await())
    assertTrue(unzipped().contains("TELEMETRY_PROBE"))
    val other = call("probeOpen", mapOf("id" to 2, "revision" to 0, "timeoutMs" to 5000, "eventId" to eventId, "envelope" to envelope(eventId, "CRASH")))
    // An envelope carrying another code is not acknowledged.
    assertEquals(mapOf("acknowledged" to false), other.await())
  }

  @Test
  fun cachedEnvelopeIsSentOnceCalm() {
    configure()
    server.enqueue(MockResponse.Builder().body("{}").build())
    val file = File(activity.cacheDir, "sentry/left.envelope")
    file.writeBytes(envelope("fedcba9876543210fedcba9876543210", "CACHED"))
    // The file is backdated by a minute before the handler is made idle.
    file.setLastModified(System.currentTimeMillis() - 60_000)
    // Going idle with the first token answers true and leads to the cached file being uploaded.
    assertEquals(true, call("setBusy", mapOf("busy" to false, "token" to 1)).await())
    val recorded = server.takeRequest(10, TimeUnit.SECONDS)!!
    assertEquals("/api/1/envelope/", recorded.url.encodedPath)
    assertTrue(unzipped(recorded).contains("CACHED"))
    // Gives the handler time to delete the file after sending it.
    Thread.sleep(500)
    assertFalse(file.exists())
  }
}
