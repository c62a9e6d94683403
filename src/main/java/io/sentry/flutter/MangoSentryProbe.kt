/*
 * Sends one telemetry probe event through the hub only after a two-step handshake with the caller.
 * open validates the arguments and the envelope, registers a single active Attempt under the
 * object lock with a strictly increasing id, schedules a deadline, and passes the event to the
 * hub. The Attempt's awaitPermission sends "ready" to open's reply, then blocks until grant
 * arrives, the deadline passes or the attempt finishes; grant stores a second reply that finish
 * answers. finish retires the attempt once, clears it from active, answers any pending replies and
 * calls cancelIo on failure. The active reference, the closed flag and the permitted check are
 * shared by both classes and rechecked at each step.
 */
package io.sentry.flutter

import com.google.android.gms.internal.mlkit_vision_barcode.j7
import io.sentry.J_2
import io.sentry.c1_2
import io.sentry.hints.d_2
import io.sentry.hints.l_2
import io.sentry.n1_2
import java.net.SocketException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * permitted is called with the caller's revision at open and again on every allowed() check, so
 * revoking a revision stops an attempt mid-flight; cancelIo runs whenever an attempt finishes
 * without success.
 */
internal class MangoSentryProbe(
    private val permitted: (revision: Long) -> Boolean,
    private val cancelIo: (Attempt) -> Unit,
    private val now: () -> Long = System::nanoTime
) {
    @Volatile private var closed = false
    /**
     * Highest id ever accepted, guarded by the object lock; after id 7 is accepted, a later open
     * with id 7 or 5 fails.
     */
    private var lastId = 0L
    private val active = AtomicReference<Attempt?>()
    /**
     * Created on first schedule only, so close shuts it down only if it was started; the daemon
     * thread does not keep the process alive.
     */
    private val deadlineWorker = lazy {
        Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "mango-probe-deadline").apply { isDaemon = true }
        }
    }

    /**
     * A null id cancels whatever attempt is active; an id that does not match the active attempt
     * does nothing.
     */
    fun cancel(id: Long?) {
        active.get()?.takeIf { id == null || it.id == id }?.finish(false)
    }

    fun close() {
        // Set before cancelling, so allowed() turns false and no new attempt can register while
        // the active one is finished.
        closed = true
        cancel(null)
        if (deadlineWorker.isInitialized()) deadlineWorker.value.shutdownNow()
    }

    fun grant(arguments: Map<*, *>, reply: (Map<String, Any>) -> Unit) {
        val id = integer(arguments["id"])
        val attempt = active.get()
        // The map must hold only the id key and name the active attempt; anything else fails
        // without touching that attempt.
        if (arguments.keys != setOf("id") ||
            attempt == null || attempt.id != id
        ) {
            reply(FAILED)
        } else {
            attempt.grant(reply)
        }
    }

    fun open(
        arguments: Map<*, *>,
        hub: J_2,
        reply: (Map<String, Any>) -> Unit
    ) {
        val id = integer(arguments["id"])
        val revision = integer(arguments["revision"])
        val timeoutMs = integer(arguments["timeoutMs"])
        val eventId = arguments["eventId"] as? String
        val envelope = arguments["envelope"] as? ByteArray
        // Keys must match exactly; timeoutMs must be 1 to 5000, eventId 32 lowercase hex
        // characters and the envelope 1 to 131072 bytes.
        if (arguments.keys != setOf("id", "revision", "timeoutMs", "eventId", "envelope") ||
            id == null || id <= 0 ||
            revision == null || revision < 0 || timeoutMs == null ||
            timeoutMs !in 1..5000 || eventId == null ||
            !Regex("[a-f0-9]{32}").matches(eventId) || envelope == null ||
            envelope.isEmpty() || envelope.size > 131072 ||
            !hub.isEnabled || closed || !permitted(revision)
        ) {
            reply(FAILED)
            return
        }
        // For a timeoutMs of 2000 this is now() plus 2,000,000,000 ns; the same deadline bounds
        // parsing, the scheduled timeout and allowed().
        val stopAt = now() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
        // Accept only an envelope holding exactly one telemetry probe event for this id.
        val event = runCatching {
            val serializer = hub.k().serializer
            serializer.d(envelope.inputStream())?.let { parsed ->
                val items = parsed.b.toList()
                val retained = items.filter { it.a.S == n1_2.Event }
                // The header id must equal eventId, and the envelope must hold one Event item plus
                // at most one ClientReport item.
                if (parsed.a.a?.toString() != eventId || items.size !in 1..2 ||
                    retained.size != 1 ||
                    items.any { it.a.S != n1_2.Event && it.a.S != n1_2.ClientReport }
                ) {
                    null
                } else {
                    val event = retained.single().e(serializer)
                    val tags = event?.U
                    val blackbox = event?.c?.get("mango_blackbox") as? Map<*, *>
                    val install = event?.Y?.c
                    if (event?.a?.toString() != eventId || tags == null ||
                        tags["mango_code"] != "TELEMETRY_PROBE" ||
                        tags["app"] !in setOf("android", "android_tablet") ||
                        tags["install"] != install ||
                        install == null ||
                        !Regex("[a-f0-9]{8}-[a-f0-9]{4}-4[a-f0-9]{3}-[89ab][a-f0-9]{3}-[a-f0-9]{12}")
                            .matches(install) ||
                        blackbox == null || blackbox.keys != setOf("type", "code") ||
                        blackbox["type"] != "telemetry_probe" ||
                        blackbox["code"] != "TELEMETRY_PROBE"
                    ) {
                        null
                    } else {
                        c1_2(parsed.a, retained)
                    }
                }
            }
        }.getOrNull()
        // A parse exception swallowed by runCatching, a rejected check, or parsing that ran past
        // stopAt all fail here before any attempt is registered.
        if (event == null || now() >= stopAt) {
            reply(FAILED)
            return
        }
        // Rechecked under the lock because closed, the permission and active may have changed
        // during parsing; active is set only here, so at most one attempt exists at a time.
        val attempt = synchronized(this) {
            if (closed || id <= lastId || active.get() != null ||
                !permitted(revision)
            ) {
                null
            } else {
                lastId = id
                Attempt(id, eventId, revision, stopAt, reply)
                    .also { active.set(it) }
            }
        }
        if (attempt == null) {
            reply(FAILED)
            return
        }
        try {
            // The timeout is stored before the hub call so that finish can cancel it; the delay is
            // clamped to zero if stopAt has already passed.
            attempt.timeout =
                deadlineWorker.value.schedule(
                    Runnable { attempt.finish(false) },
                    (stopAt - now()).coerceAtLeast(0L),
                    TimeUnit.NANOSECONDS
                )
            // If the hub call returns an id other than eventId, the attempt is failed at once.
            if (hub.n(event, j7.a(attempt)).toString() != attempt.eventId) {
                attempt.finish(false)
            }
        } catch (_: Exception) {
            attempt.finish(false)
        }
    }

    inner class Attempt(
        val id: Long,
        val eventId: String,
        private val revision: Long,
        private val stopAt: Long,
        private var openReply: ((Map<String, Any>) -> Unit)?
    ) : d_2, l_2 {
        @Volatile private var acknowledged = false
        private var finishReply: ((Map<String, Any>) -> Unit)? = null
        private var granted = false
        private var ready = false
        @Volatile private var retired = false
        @Volatile private var success = false
        private val permission = CountDownLatch(1)

        @Volatile internal var timeout: ScheduledFuture<*>? = null

        /**
         * Each call rechecks live state, so a closed probe, a replaced or retired attempt, a
         * passed deadline or a revoked revision all make it false.
         */
        fun allowed() = !retired && !closed && active.get() === this &&
            now() < stopAt && permitted(revision)

        /**
         * Succeeds at most once, since ready makes a second call throw. The open reply is sent
         * outside the lock, then the thread waits until stopAt for grant or finish to release the
         * latch; it returns only if a grant arrived and the attempt is still allowed.
         */
        fun awaitPermission() {
            val reply = synchronized(this) {
                if (!allowed() || ready) throw SocketException("Diagnostic probe retired")
                ready = true
                openReply.also { openReply = null }
            }
            reply?.invoke(
                mapOf(
                    "ready" to true,
                    "protocol" to 1,
                    "id" to id
                )
            )
            val waitNanos = stopAt - now()
            if (!permission.await(
                    waitNanos.coerceAtLeast(0L),
                    TimeUnit.NANOSECONDS
                ) || !allowed() || !granted
            ) {
                throw SocketException("Diagnostic probe not permitted")
            }
        }

        /**
         * The retired check under the lock makes every later call return at once. Success needs
         * value to be true and allowed() to still hold at this moment.
         */
        internal fun finish(value: Boolean) {
            val (open, result) =
                synchronized(this) {
                    if (retired) return
                    success = value && allowed()
                    retired = true
                    while (!active.compareAndSet(this, null) &&
                        active.get() === this
                    ) {
                        // Clear only this attempt; never unlock a newer one.
                    }
                    timeout?.cancel(false)
                    // Releases a thread blocked in awaitPermission, which then throws because
                    // allowed() is now false.
                    permission.countDown()
                    (openReply to finishReply)
                        .also {
                            openReply = null
                            finishReply = null
                        }
                }
            if (!success) cancelIo(this)
            // Replies run outside the lock; an open reply still pending here means ready was never
            // sent, so that caller gets FAILED.
            open?.invoke(FAILED)
            result?.invoke(
                if (success) mapOf("acknowledged" to true, "eventId" to eventId) else FAILED
            )
        }

        /**
         * Accepted only after ready, once, and while allowed; the stored reply is later answered
         * by finish with acknowledged and eventId, or with FAILED.
         */
        internal fun grant(reply: (Map<String, Any>) -> Unit) {
            if (!synchronized(this) {
                    if (!ready || granted || !allowed()) {
                        false
                    } else {
                        finishReply = reply
                        granted = true
                        permission.countDown()
                        true
                    }
                }
            ) {
                reply(FAILED)
            }
        }

        fun httpAcknowledged() {
            if (allowed()) acknowledged = true
        }

        override fun isSuccess() = success

        /**
         * Success needs both the passed result and an earlier httpAcknowledged while allowed;
         * setResult(true) without that acknowledgement fails the attempt.
         */
        override fun setResult(result: Boolean) = finish(result && acknowledged)
    }

    companion object {
        private val FAILED = mapOf("acknowledged" to false)

        /**
         * Only Int and Long are accepted; a Long above 9007199254740991, such as 2^53, returns
         * null, as do doubles and strings.
         */
        internal fun integer(value: Any?): Long? =
            when (value) {
                is Int -> value.toLong()
                // Reject values above 2^53 - 1.
                is Long -> value.takeIf { it <= 9007199254740991L }
                else -> null
            }
    }
}
