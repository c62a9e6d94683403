/*
 * Runs at most two gated HTTPS requests at a time for a fixed set of telemetry, failure-report and
 * client-metrics routes, and reports each outcome as a map through a reply callback. start parses
 * the arguments into an Operation, registers it in active under the shared lock, schedules a
 * deadline retirement and hands the work to a two-thread pool. Every network step (DNS, socket
 * creation, TLS, the interceptor and each body read) rechecks allowed, so cancellation, an epoch
 * cutoff, a refused revision or the deadline stops the request mid-flight. Metrics requests have
 * two phases: openMetrics connects, the interceptor replies "ready" and then blocks until
 * sendMetrics supplies headers and body. Finished operations leave active only once the registry
 * reports their sockets drained.
 */
package io.sentry.flutter

import okhttp3.Authenticator
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.CookieJar
import okhttp3.Dns
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.Proxy
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * admitted decides per revision whether work may run or continue; cleanup receives a block from
 * retire that closes sockets and cancels the call.
 */
internal class MangoBlackboxHttp(
  private val registry: MangoSocketRegistry,
  private val admitted: (Long) -> Boolean,
  private val cleanup: (() -> Unit) -> Unit,
  private val base: OkHttpClient = OkHttpClient(),
) {
  /**
   * Per-request state shared by the caller, a worker and the deadline thread; the non-volatile
   * fields are read and written under lock, except responseHeaders, which only the worker touches.
   */
  class Operation(
    val id: Long,
    val epoch: Long,
    val revision: Long,
    val timeoutMs: Long,
    val request: Request,
    var reply: ((Map<String, Any?>) -> Unit)?,
    val metrics: Boolean,
  ) {
    /**
     * The metrics flag is part of the key, so a metrics operation and an ordinary one with the
     * same id and epoch occupy separate slots.
     */
    val key = Triple(metrics, id, epoch)
    /**
     * Fixed when the operation is built, so a timeoutMs of 5000 gives a deadline 5,000,000,000 ns
     * after parse.
     */
    val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
    @Volatile var call: Call? = null
    @Volatile var cancelled = false
    @Volatile var finished = false
    var timer: ScheduledFuture<*>? = null
    /**
     * Set exactly once, by sendMetrics, and only after ready is true.
     */
    var upload: Pair<Headers, ByteArray>? = null
    var ready = false
    var responseHeaders: Map<String, String> = emptyMap()
  }

  private val lock = Object()
  /**
   * Can still hold finished operations whose sockets are not drained yet; these count toward the
   * two-slot limit in start.
   */
  private val active = linkedMapOf<Triple<Boolean, Long, Long>, Operation>()
  /**
   * Only ever raised, via maxOf in cancel; ordinary operations whose epoch is below it are refused
   * and retired.
   */
  private var beforeEpoch = 0L
  private var closed = false
  private val workers =
    Executors.newFixedThreadPool(2) {
      Thread(it, "mango-api-http").apply { isDaemon = true }
    }
  /**
   * removeOnCancelPolicy drops cancelled deadline timers from the queue instead of keeping them
   * until they expire.
   */
  private val deadlines =
    ScheduledThreadPoolExecutor(1) {
      Thread(it, "mango-api-deadline").apply { isDaemon = true }
    }.apply { removeOnCancelPolicy = true }

  /**
   * Metrics operations are exempt from the epoch cutoff. Because the monitor is reentrant, callers
   * that already hold lock can call this.
   */
  private fun allowed(operation: Operation) =
    synchronized(lock) {
      !closed &&
        !operation.cancelled &&
        active[operation.key] === operation &&
        (operation.metrics || operation.epoch >= beforeEpoch) &&
        admitted(operation.revision) &&
        System.nanoTime() < operation.deadline
    }

  private fun check(operation: Operation) {
    // SocketException is an IOException, so unless the operation was cancelled or is past its
    // deadline, execute reports it as NETWORK.
    if (!allowed(operation)) throw SocketException("Diagnostic request retired")
  }

  /**
   * The openMetrics reply is taken and cleared under lock but invoked outside it, so "ready" is
   * the only message that callback ever receives. sendMetrics later installs a new reply for the
   * final result.
   */
  private fun authorizeMetrics(operation: Operation, request: Request): Request {
    val reply =
      synchronized(lock) {
        check(operation)
        operation.ready = true
        val value = operation.reply
        operation.reply = null
        value
      }
    reply?.invoke(mapOf("ready" to true, "protocol" to 2))
    return synchronized(lock) {
      // Block until sendMetrics supplies the upload headers and body.
      while (operation.upload == null) {
        check(operation)
        // The wait is bounded by the time left, with a floor of 1 ms so wait(0) never blocks
        // forever. For example, 0.4 ms left converts to 0 ms and is raised to 1.
        lock.wait(maxOf(1, TimeUnit.NANOSECONDS.toMillis(operation.deadline - System.nanoTime())))
      }
      check(operation)
      val (headers, body) = requireNotNull(operation.upload)
      // Caller headers are copied over the request, then Content-Length is set to the upload size
      // and the empty body from openMetrics is replaced.
      request.newBuilder()
        .also { builder ->
          repeat(headers.size) { builder.header(headers.name(it), headers.value(it)) }
        }
        .removeHeader("Transfer-Encoding")
        .header("Content-Length", body.size.toString())
        .post(body.toRequestBody())
        .build()
    }
  }

  private fun client(operation: Operation): OkHttpClient {
    // The first lambda registers each raw socket with the registry under lock and closes it at
    // once if the operation is no longer allowed; the second passes allowed as a gate.
    val factory = MangoOwnedSocketFactory(
      operation.timeoutMs.toInt(),
      { socket ->
        synchronized(lock) {
          registry.raw(socket, operation)
          if (!allowed(operation)) {
            socket.close()
            throw SocketException("Diagnostic request retired")
          }
        }
      },
    ) { allowed(operation) }
    val ssl =
      PlaybackGatedSslSocketFactory(
        base.sslSocketFactory,
        registry,
        operation,
      ) { allowed(operation) }
    // Each operation gets its own client with no proxy, HTTP/1.1 only, no idle connections kept,
    // no cache, cookies, authentication, redirects or retries, and every timeout set to timeoutMs.
    return base.newBuilder()
      .proxy(Proxy.NO_PROXY)
      .socketFactory(factory)
      .sslSocketFactory(ssl, requireNotNull(base.x509TrustManager))
      .dns(
        object : Dns {
          // Checked both before and after the lookup, because a blocking lookup can outlast a
          // cancellation or the deadline.
          override fun lookup(hostname: String): List<InetAddress> {
            check(operation)
            val result = base.dns.lookup(hostname)
            check(operation)
            return result
          }
        },
      )
      .protocols(listOf(Protocol.HTTP_1_1))
      .connectionPool(
        ConnectionPool(0, 1, TimeUnit.NANOSECONDS),
      )
      .cache(null)
      .cookieJar(CookieJar.NO_COOKIES)
      .authenticator(Authenticator.NONE)
      .proxyAuthenticator(Authenticator.NONE)
      .followRedirects(false)
      .followSslRedirects(false)
      .retryOnConnectionFailure(false)
      .connectTimeout(operation.timeoutMs, TimeUnit.MILLISECONDS)
      .readTimeout(operation.timeoutMs, TimeUnit.MILLISECONDS)
      .writeTimeout(operation.timeoutMs, TimeUnit.MILLISECONDS)
      .callTimeout(operation.timeoutMs, TimeUnit.MILLISECONDS)
      .addNetworkInterceptor { chain ->
        check(operation)
        // As a network interceptor this runs once a connection exists, so a metrics client is told
        // "ready" only after the TLS connection is up.
        val request =
          if (operation.metrics) {
            authorizeMetrics(operation, chain.request())
          } else {
            chain.request()
          }
        check(operation)
        val response = chain.proceed(request)
        // Only listed headers are kept, with repeated values joined by commas; a joined value over
        // 1024 chars throws and ends as OTHER.
        operation.responseHeaders =
          RESPONSE_HEADERS.mapNotNull { name ->
            val values = response.headers.values(name)
            if (values.isEmpty()) return@mapNotNull null
            val value = values.joinToString(",")
            require(value.length <= 1024)
            name to value
          }.toMap()
        // A 503 loses Retry-After only in the response passed back to OkHttp; responseHeaders
        // above still includes it.
        if (response.code == 503) {
          response.newBuilder().removeHeader("Retry-After").build()
        } else {
          response
        }
      }
      .build()
  }

  private fun execute(operation: Operation) {
    // Stays OTHER unless the call completes or the catch block sets a code.
    var result = error("OTHER")
    var sessionClient: OkHttpClient? = null
    try {
      check(operation)
      sessionClient = client(operation)
      val call = sessionClient.newCall(operation.request)
      operation.call = call
      check(operation)
      call.execute().use { response ->
        val body = response.body
        // A contentLength of -1 (unknown) passes the first check, so the read loop enforces the
        // limit too. With 16384 as the limit, a read that would bring the total to 16385 throws.
        val limit = if (operation.metrics) 1024 else RESPONSE_LIMIT
        val bytes = ByteArrayOutputStream()
        if (body != null) {
          require(body.contentLength() <= limit)
          body.byteStream().use { source ->
            val buffer = ByteArray(2048)
            while (true) {
              check(operation)
              val n = source.read(buffer)
              if (n < 0) break
              require(bytes.size() + n <= limit)
              bytes.write(buffer, 0, n)
            }
          }
        }
        val value = bytes.toByteArray()
        result =
          mapOf(
            "status" to response.code,
            "headers" to operation.responseHeaders,
            "body" to String(value, Charsets.UTF_8).take(4096),
            "bodyBytes" to value,
          )
      }
    } catch (error: Exception) {
      // Order matters: a cancelled operation reports CANCELLED even if it also timed out, and a
      // timeout wins over a generic IOException.
      val code =
        when {
          operation.cancelled -> "CANCELLED"
          System.nanoTime() >= operation.deadline || error is SocketTimeoutException -> "TIMEOUT"
          error is IOException -> "NETWORK"
          else -> "OTHER"
        }
      result = error(code)
    } finally {
      // Sockets are closed and the pool evicted before the reply, so the drained check below sees
      // the teardown.
      registry.close(operation)
      sessionClient?.connectionPool?.evictAll()
      synchronized(lock) {
        operation.finished = true
        operation.timer?.cancel(false)
        operation.timer = null
        // Sockets still open after registry.close turn even a successful result into OTHER.
        if (!registry.isDrained(operation)) result = error("OTHER")
        val reply = operation.reply
        operation.reply = null
        // If the operation was retired during the call, the final reply reports TIMEOUT or
        // CANCELLED instead of the result. After retire, reply is already null, so nothing more is
        // sent.
        reply?.invoke(
          if (!allowed(operation)) {
            error(if (!operation.cancelled && System.nanoTime() >= operation.deadline) "TIMEOUT" else "CANCELLED")
          } else {
            result
          },
        )
        // reap runs after the reply; notifyAll then wakes awaitDrained and any blocked
        // authorizeMetrics.
        reap()
        lock.notifyAll()
      }
    }
  }

  /**
   * Any non-String name or value throws a ClassCastException. Names are matched
   * case-insensitively, and set replaces earlier entries, so "Accept" and "accept" together leave
   * one header.
   */
  private fun headers(raw: Any?): Headers {
    val builder = Headers.Builder()
    val values = raw as Map<*, *>
    require(values.size <= REQUEST_HEADERS.size)
    var total = 0
    values.forEach { (nameValue, headerValue) ->
      val name = nameValue as String
      val value = headerValue as String
      val key = name.lowercase(Locale.ROOT)
      require(key in REQUEST_HEADERS)
      require(key != "accept-encoding" || value == "identity")
      total += name.length + value.length
      require(total <= 8192)
      builder.set(name, value)
    }
    return builder.build()
  }

  private fun parse(
    map: Map<*, *>,
    metrics: Boolean,
    reply: (Map<String, Any?>) -> Unit,
  ): Operation {
    // Missing or wrongly typed fields throw here, and start turns that into OTHER.
    val id = (map["id"] as Number).toLong()
    require(id > 0)
    val epoch = (map["epoch"] as Number).toLong()
    require(epoch > 0)
    val revision = (map["revision"] as Number).toLong()
    val method = map["method"] as String
    val rawUrl = map["url"] as String
    require(rawUrl.length <= 2048)
    val url = requireNotNull(rawUrl.toHttpUrlOrNull())
    // Only https URLs without user info or a fragment are accepted.
    require(url.isHttps && url.username.isEmpty() && url.password.isEmpty() && url.fragment == null)
    val telemetry = url.encodedPath == "/api/v1/app/telemetry-config"
    val report =
      url.encodedPath in
        setOf(
          "/api/v1/app/failure-reports/v2",
          "/api/v1/app/failure-reports/v2/anonymous",
        )
    // Metrics may only target the client-metrics path; other requests must be a GET of the
    // telemetry config or a POST of a failure report.
    require(
      if (metrics) {
        url.encodedPath == "/api/v1/app/client-metrics"
      } else {
        (telemetry && method == "GET") || (report && method == "POST")
      },
    )
    // The body is copied, so later changes to the caller's array never reach the request.
    val body = (map["body"] as? ByteArray)?.also { require(it.size <= 65_536) }?.copyOf()
    // The telemetry config fetch carries no body; every other route requires one.
    require(if (telemetry) body == null else body != null && body.size <= 65_536)
    // For example, 0 becomes 1 ms, and 20000 becomes 15000 for ordinary requests or 5000 for
    // metrics.
    val timeout = (map["timeoutMs"] as Number).toLong().coerceIn(1L, if (metrics) 5_000L else 15_000L)
    val request =
      Request.Builder()
        .url(url)
        .headers(headers(map["headers"]))
        .header("Accept-Encoding", "identity")
        .header("Connection", "close")
        .method(method, body?.toRequestBody())
        .build()
    return Operation(id, epoch, revision, timeout, request, reply, metrics)
  }

  /**
   * Callers must hold lock; every call site does.
   */
  private fun reap() {
    active.entries.removeAll { (_, operation) ->
      operation.finished && registry.isDrained(operation)
    }
  }

  /**
   * Idempotent through the cancelled flag. The error reply goes out before socket teardown, which
   * runs through cleanup.
   */
  private fun retire(operation: Operation, code: String) {
    val reply =
      synchronized(lock) {
        if (operation.cancelled) return
        operation.cancelled = true
        operation.timer?.cancel(false)
        operation.timer = null
        operation.reply.also { operation.reply = null }.also { lock.notifyAll() }
      }
    reply?.invoke(error(code))
    cleanup {
      registry.close(operation)
      operation.call?.cancel()
      synchronized(lock) {
        reap()
        lock.notifyAll()
      }
    }
  }

  private fun start(
    map: Map<*, *>,
    metrics: Boolean,
    reply: (Map<String, Any?>) -> Unit,
  ) {
    val operation =
      try {
        parse(map, metrics, reply)
      } catch (error: Exception) {
        reply(error("OTHER"))
        return
      }
    // Parse failures answer OTHER; every refusal here answers CANCELLED.
    synchronized(lock) {
      reap()
      if (
        closed ||
          !admitted(operation.revision) ||
          (!metrics && operation.epoch < beforeEpoch) ||
          operation.key in active ||
          active.size >= 2
      ) {
        reply(error("CANCELLED"))
        return
      }
      active[operation.key] = operation
      // The timer retires the operation with TIMEOUT unless execute or retire cancels it first.
      operation.timer = deadlines.schedule(
        { retire(operation, "TIMEOUT") },
        operation.timeoutMs,
        TimeUnit.MILLISECONDS,
      )
      workers.execute { execute(operation) }
    }
  }

  /**
   * Callers cannot supply headers or body: the connection opens as a POST with an empty body, and
   * the real payload arrives through sendMetrics.
   */
  fun openMetrics(
    arguments: Map<*, *>,
    reply: (Map<String, Any?>) -> Unit,
  ) {
    if ("headers" in arguments || "body" in arguments) {
      reply(error("OTHER"))
      return
    }
    start(
      arguments +
        mapOf(
          "method" to "POST",
          "headers" to emptyMap<String, String>(),
          "body" to ByteArray(0),
        ),
      true,
      reply,
    )
  }

  fun send(arguments: Map<*, *>, reply: (Map<String, Any?>) -> Unit) = start(arguments, false, reply)

  /**
   * The upload skips parse, so it allows up to 128 KiB instead of parse's 65,536-byte limit, and
   * its headers are checked by headers.
   */
  fun sendMetrics(
    args: Map<*, *>,
    reply: (Map<String, Any?>) -> Unit,
  ) {
    val parsed =
      try {
        val id = (args["id"] as Number).toLong()
        val epoch = (args["epoch"] as Number).toLong()
        val raw = args["body"] as ByteArray
        require(raw.size <= 128 * 1024)
        Triple(Triple(true, id, epoch), headers(args["headers"]), raw.copyOf())
      } catch (_: Exception) {
        reply(error("OTHER"))
        return
      }
    synchronized(lock) {
      // Matches the key that openMetrics registered for the same id and epoch.
      val operation = active[parsed.first]
      if (
        operation == null ||
          !operation.ready ||
          operation.upload != null ||
          !allowed(operation)
      ) {
        reply(error("CANCELLED"))
        return
      }
      // This callback replaces the cleared openMetrics reply and receives the result from execute.
      operation.reply = reply
      operation.upload = parsed.second to parsed.third
      lock.notifyAll()
    }
  }

  /**
   * Affects only ordinary operations. For example, cancel(before = 5) retires epochs 1 to 4 and
   * also makes start refuse those epochs from then on.
   */
  fun cancel(before: Long? = null, id: Long? = null, epoch: Long? = null) {
    val operations = synchronized(lock) {
      before?.let { beforeEpoch = maxOf(beforeEpoch, it) }
      // Retire operations older than the epoch cutoff, or the one matching both id and epoch.
      active.values.filter {
        !it.metrics &&
          (
            (before != null && it.epoch < before) ||
              (id != null && it.id == id && epoch != null && it.epoch == epoch)
            )
      }
    }
    operations.forEach { retire(it, "CANCELLED") }
  }

  /**
   * A null id or epoch builds a key that can never be in active, so the call just returns.
   */
  fun cancelMetrics(id: Long?, epoch: Long?) {
    val operation =
      synchronized(lock) { active[Triple(true, id, epoch)] }
        ?: return
    retire(operation, "CANCELLED")
  }

  fun cancelAll() {
    // Unlike cancel, this also retires metrics operations.
    synchronized(lock) { active.values.toList() }.forEach { retire(it, "CANCELLED") }
  }

  /**
   * Returns false if interrupted, with the interrupt flag restored; otherwise returns true only
   * when every entry has finished and its sockets have drained.
   */
  fun awaitDrained(): Boolean =
    synchronized(lock) {
      while (active.values.any { !it.finished }) {
        try {
          lock.wait()
        } catch (_: InterruptedException) {
          Thread.currentThread().interrupt()
          return false
        }
      }
      reap()
      active.isEmpty()
    }


  fun close() {
    // closed is set first, so start refuses new work while existing operations are retired; queued
    // executions then fail their first check.
    synchronized(lock) { closed = true }
    cancelAll()
    workers.shutdown()
    deadlines.shutdown()
  }

  companion object {
    /**
     * The response body limit for ordinary requests; metrics responses are held to 1024 bytes.
     */
    private const val RESPONSE_LIMIT = 16 * 1024
    private val REQUEST_HEADERS =
      setOf(
        "authorization",
        "content-type",
        "accept",
        "accept-encoding",
        "x-request-id",
        "x-mango-install",
        "x-mango-app",
      )
    private val RESPONSE_HEADERS =
      listOf(
        "retry-after",
        "x-request-id",
        "content-encoding",
        "content-length",
      )

    /**
     * Every failure reply is a single "error" entry holding one of OTHER, CANCELLED, TIMEOUT or
     * NETWORK.
     */
    private fun error(code: String): Map<String, Any?> = mapOf("error" to code)
  }
}
