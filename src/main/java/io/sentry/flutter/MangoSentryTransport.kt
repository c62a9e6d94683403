/*
 * Gates Sentry and diagnostic HTTP traffic behind a busy/idle switch, with both HTTP clients
 * sharing one socket registry. When setBusy reports busy, it sets draining, cancels probes and
 * in-flight requests, and queues a drain round on the single closer thread. runRound force-closes
 * registered sockets, waits for both clients, closes again, then under stateLock clears draining
 * and answers the pending busy and idle callbacks. stateLock guards roundRunning and both reply
 * slots. closeSdk and configure bump sdkGeneration, which the factory reads.
 */
package io.sentry.flutter

import io.sentry.J_2
import io.sentry.SentryOptions
import io.sentry.android.core.EnvelopeFileObserverIntegration
import java.util.concurrent.Executors
import okhttp3.OkHttpClient

/** Gates Sentry and diagnostic HTTP traffic on app activity, draining open sockets while the app is busy. */
class MangoSentryTransport(
  client: OkHttpClient = OkHttpClient(),
) {
  /**
   * Guarded by stateLock; it lets at most one drain round be queued or running at a time.
   */
  private var roundRunning = false

  private val activity = MangoSentryActivity()
  private val stateLock = Any()
  private val registry = MangoSocketRegistry()
  /**
   * The factory sends only while calm and the SDK is enabled, and it reads the current
   * sdkGeneration through the lambda.
   */
  private val factory =
    GatedTransportFactory(
      calm = { isCalm() && sdkEnabled },
      enqueued = { cache?.request() },
      generation = { sdkGeneration },
    ) { options, requestDetails, limiter, permitted ->
      sdkHttp.connection(options, requestDetails, limiter, permitted)
    }
  /**
   * One daemon thread runs rounds and cancel tasks in submission order, so a round queued after
   * cancels runs after them.
   */
  internal val closer =
    Executors.newSingleThreadExecutor { runnable ->
      Thread(runnable, "mango-diagnostic-cancel").apply { isDaemon = true }
    }
  /**
   * It shares the registry with sdkHttp, so one registry.close() force-closes the sockets of both
   * clients.
   */
  internal val http =
    MangoBlackboxHttp(registry, { isCalm() && activity.accepts(it) }, { task -> closer.execute { task() } }, client)
  private val sdkHttp = MangoSentryHttp(registry, { task -> closer.execute { task() } }, client)
  internal val probes = MangoSentryProbe(
    { sdkEnabled && isCalm() && activity.accepts(it) },
    sdkHttp::cancelProbe,
  )

  @Volatile private var closed = false
  @Volatile private var sdkEnabled = false
  @Volatile private var draining = false
  @Volatile private var sdkGeneration = 0L

  /**
   * This holds the first busy caller of a drain; later busy callers get false right away.
   */
  private var busyReply: ((Boolean) -> Unit)? = null

  /**
   * Only the newest idle caller waits; the one it replaces is answered false.
   */
  private var idleReply: ((Boolean) -> Unit)? = null

  private fun isCalm(): Boolean = !closed && !draining && activity.isCalm()

  @Volatile private var cache: SentryCachedAtCalm? = null

  /**
   * Callers must hold stateLock, and runRound clears the flag under the same lock.
   */
  private fun startRound() {
    if (roundRunning) return
    roundRunning = true
    closer.execute { runRound(this) }
  }

  fun attach(hub: J_2) {
    cache?.close()

    cache = SentryCachedAtCalm(hub, factory).also(SentryCachedAtCalm::attach)
  }

  /**
   * draining stays true after close because runRound clears it only while open; shutdown still
   * lets the queued final round run.
   */
  fun close(): Unit = synchronized(stateLock) {
    if (closed) return
    closed = true
    activity.close()
    draining = true
    closeSdk()
    probes.close()
    http.close()
    startRound()
    closer.shutdown()
  }

  fun closeSdk() {
    sdkEnabled = false
    probes.cancel(null)
    sdkGeneration += 1
    factory.markPendingRetryOnAbort()
    sdkHttp.cancelAll()
    cache?.close()
    cache = null
  }

  fun configure(options: SentryOptions) {
    closeSdk()
    // For example, starting from 4, closeSdk gives 5 and this gives 6.
    sdkGeneration += 1
    sdkEnabled = true
    options.transportFactory = factory
    // Drop the integrations that would send cached envelopes on their own.
    options.integrations.removeAll { integration ->
      integration.javaClass.name == "io.sentry.android.core.SendCachedEnvelopeIntegration" ||
        integration is EnvelopeFileObserverIntegration
    }
  }

  fun setBusy(busy: Boolean, token: Long, acknowledge: (Boolean) -> Unit) {
    synchronized(stateLock) {
      // A closed transport or a token the activity rejects answers false, and state is left
      // unchanged.
      if (closed || !activity.update(busy, token)) {
        acknowledge(false)
        return
      }
      // Going idle with no drain pending needs no round: it acknowledges true and asks the cache
      // to resend.
      if (!busy && !draining) {
        cache?.request()
        acknowledge(true)
        return
      }
      if (busy) {
        draining = true
        probes.cancel(null)
        idleReply?.invoke(false)
        idleReply = null
        http.cancelAll()
        sdkHttp.cancelAll()
        factory.markPendingRetryOnAbort()
        if (busyReply == null) {
          busyReply = acknowledge
        } else {
          acknowledge(false)
        }
      } else {
        // Going idle mid-drain waits for the round result.
        idleReply?.invoke(false)
        idleReply = acknowledge
      }
      startRound()
    }
  }

  private companion object {
    fun runRound(transport: MangoSentryTransport) {
      // Any exception thrown while draining counts as not drained.
      val drained = runCatching {
        transport.registry.close()
        val sdkDrained = transport.sdkHttp.awaitDrained()
        val httpDrained = transport.http.awaitDrained()
        // Close again to catch sockets opened while the clients drained.
        transport.registry.close() &&
          sdkDrained &&
          httpDrained &&
          !Thread.currentThread().isInterrupted
      }.getOrDefault(false)
      synchronized(transport.stateLock) {
        transport.roundRunning = false
        // After a failed round draining stays set, so isCalm stays false until a later round
        // succeeds.
        if (drained && !transport.closed) transport.draining = false
        transport.busyReply?.invoke(drained)
        transport.busyReply = null
        // Idle succeeds only if draining finished and the activity is still calm.
        transport.idleReply?.invoke(drained && transport.isCalm())
        transport.idleReply = null
        if (transport.isCalm()) transport.cache?.request()
      }
    }
  }
}
