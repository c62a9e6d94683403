package io.sentry.flutter

import com.google.android.gms.internal.mlkit_vision_barcode.j7
import io.sentry.Hint
import io.sentry.RequestDetails
import io.sentry.SentryEnvelope
import io.sentry.SentryOptions
import io.sentry.transport.HttpConnection
import io.sentry.transport.RateLimiter
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.EventListener
import okhttp3.OkHttpClient
import java.net.Proxy
import java.util.IdentityHashMap
import java.util.concurrent.TimeUnit

/**
 * Sentry's HTTP connections for the gated transport. Every socket is registered in the shared
 * registry under its send's owner (the probe attempt for a probe send) and refused while the
 * transport is not permitted; cleanup receives the teardown blocks.
 */
internal class MangoSentryHttp(
  private val registry: MangoSocketRegistry,
  private val cleanup: (() -> Unit) -> Unit,
  private val base: OkHttpClient = OkHttpClient(),
) {
  private val lock = Object()
  // Owners of sends in flight or with sockets not yet drained, with their calls.
  private val inFlight = IdentityHashMap<Any, MutableList<Call>>()
  private var sending = 0

  fun connection(
    options: SentryOptions,
    requestDetails: RequestDetails,
    rateLimiter: RateLimiter,
    permitted: () -> Boolean,
  ): HttpConnection =
    object : HttpConnection(options, requestDetails, rateLimiter, base) {
      override fun send(envelope: SentryEnvelope, hint: Hint): Boolean {
        val attempt = j7.b(hint) as? MangoSentryProbe.Attempt
        val owner: Any = attempt ?: Any()
        val allowed = { permitted() && (attempt?.allowed() ?: true) }
        synchronized(lock) {
          sending++
          inFlight[owner] = mutableListOf()
        }
        try {
          // A probe send reports ready and waits for its grant before any socket opens.
          attempt?.awaitPermission()
          val sent = post(client(owner, allowed, options.flushTimeoutMillis), envelope)
          if (sent) attempt?.httpAcknowledged()
          return sent
        } finally {
          val drained = registry.close(owner)
          synchronized(lock) {
            sending--
            if (drained) inFlight.remove(owner)
            lock.notifyAll()
          }
        }
      }
    }

  private fun client(owner: Any, allowed: () -> Boolean, timeoutMs: Long): OkHttpClient {
    val tracked = { call: Call -> synchronized(lock) { inFlight[owner]?.add(call) } }
    return base.newBuilder()
      .proxy(Proxy.NO_PROXY)
      .socketFactory(MangoOwnedSocketFactory(timeoutMs.toInt(), { registry.raw(it, owner) }, allowed))
      .sslSocketFactory(
        PlaybackGatedSslSocketFactory(base.sslSocketFactory, registry, owner, allowed),
        requireNotNull(base.x509TrustManager),
      )
      .connectionPool(ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
      .retryOnConnectionFailure(false)
      .callTimeout(timeoutMs, TimeUnit.MILLISECONDS)
      .eventListener(object : EventListener() {
        override fun callStart(call: Call) {
          tracked(call)
        }
      })
      .build()
  }

  /** Closes the sockets of one probe attempt. */
  fun cancelProbe(attempt: MangoSentryProbe.Attempt) {
    val calls = synchronized(lock) { inFlight[attempt]?.toList().orEmpty() }
    cleanup {
      registry.close(attempt)
      calls.forEach(Call::cancel)
    }
  }

  /** Cancels every send in flight and closes its sockets. */
  fun cancelAll() {
    val (calls, owners) = synchronized(lock) { inFlight.values.flatten() to inFlight.keys.toList() }
    cleanup {
      calls.forEach(Call::cancel)
      owners.forEach(registry::close)
    }
  }

  /** Waits for every send to end; false if interrupted or a socket is still open. */
  fun awaitDrained(): Boolean =
    synchronized(lock) {
      while (sending > 0) {
        try {
          lock.wait()
        } catch (_: InterruptedException) {
          Thread.currentThread().interrupt()
          return false
        }
      }
      inFlight.keys.removeAll { registry.close(it) }
      inFlight.isEmpty()
    }
}
