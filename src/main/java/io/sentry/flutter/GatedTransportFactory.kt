/*
 * Builds Sentry HTTP transports that may send only while the calm check passes and while
 * generation() still returns the value it had when the transport was created. create puts one
 * permission check into both the transport gate and the injected connection factory, then wraps
 * the AsyncHttpTransport in RetryingTransport. That wrapper keeps retryable hints in a deque
 * shared under hintLock and calls enqueued after each send. markPendingRetryOnAbort later drains
 * the deque and marks unsuccessful retryable hints for retry, while clearCompletedHints just
 * empties it.
 */
package io.sentry.flutter

import com.google.android.gms.internal.mlkit_vision_barcode.j7

import io.sentry.Hint
import io.sentry.ITransportFactory
import io.sentry.RequestDetails
import io.sentry.SentryEnvelope
import io.sentry.SentryOptions
import io.sentry.hints.Retryable
import io.sentry.hints.SubmissionResult
import io.sentry.hints.d_2
import io.sentry.transport.AsyncHttpTransport
import io.sentry.transport.HttpConnection
import io.sentry.transport.ITransport
import io.sentry.transport.ITransportGate
import io.sentry.transport.RateLimiter

import java.util.ArrayDeque

class GatedTransportFactory(
    private val calm: () -> Boolean,
    private val enqueued: () -> Unit = { },
    private val generation: () -> Long = { 0L },
    private val connection: ((SentryOptions, RequestDetails, RateLimiter, () -> Boolean) -> HttpConnection)? = null
) : ITransportFactory {
    // Guards pendingCachedHints, which RetryingTransport.send, clearCompletedHints and
    // markPendingRetryOnAbort all change.
    private val hintLock = Any()
    private val pendingCachedHints = ArrayDeque<Hint>()
    // Limit on retained hints: when the deque is full, the oldest one is evicted, so it never
    // holds more than 64.
    private val MAX_PENDING_HINTS = 64

    fun clearCompletedHints() {
        synchronized(hintLock) {
            pendingCachedHints.clear()
        }
    }

    override fun create(options: SentryOptions, requestDetails: RequestDetails): ITransport {
        // Read only once per transport: if generation() was 0 here and later returns 1, permitted
        // stays false until generation() returns 0 again.
        val admittedGeneration = generation()
        // A transport may only send while calm and while its generation is still the current one.
        val permitted = {
            calm() && generation() == admittedGeneration
        }
        val rateLimiter = RateLimiter(options)
        val transportGate = gate(options.transportGate, permitted)
        // requireNotNull throws IllegalArgumentException when no connection factory was passed, so
        // create fails without one.
        val httpConnection = requireNotNull(connection)(
            options,
            requestDetails,
            rateLimiter,
            permitted
        )
        return wrap(AsyncHttpTransport(options, rateLimiter, transportGate, httpConnection))
    }

    // Reports connected only when calm holds and the parent gate, if there is one, is connected; a
    // null parent counts as connected.
    fun gate(
        parent: ITransportGate?,
        calm: () -> Boolean = this.calm
    ): ITransportGate = ITransportGate { calm() && (parent?.isConnected ?: true) }

    inner class RetryingTransport(val sdkTransport: ITransport) : ITransport {
        override fun send(envelope: SentryEnvelope, hint: Hint) {
            if (Retryable::class.java.isInstance(j7.b(hint))) {
                synchronized(hintLock) {
                    // At 64 entries the oldest hint is removed first, which keeps the size at or
                    // below the limit.
                    if (pendingCachedHints.size == MAX_PENDING_HINTS) {
                        pendingCachedHints.removeFirst()
                    }
                    pendingCachedHints.addLast(hint)
                }
            }
            sdkTransport.send(envelope, hint)
            // enqueued runs after the send call returns, except when j7.b(hint) is a d_2;
            // runCatching keeps any exception it throws from reaching the caller of send.
            if (!d_2::class.java.isInstance(j7.b(hint))) {
                runCatching { enqueued() }
            }
        }

        override fun flush(timeoutMillis: Long) = sdkTransport.flush(timeoutMillis)
        override fun getRateLimiter(): RateLimiter? = sdkTransport.rateLimiter
        override fun isHealthy(): Boolean = true
        override fun close() = sdkTransport.close()
        override fun close(isRestarting: Boolean) = sdkTransport.close(isRestarting)
    }

    fun markPendingRetryOnAbort() {
        // The deque is copied and cleared under the lock, and the hints are handled outside it, so
        // send is not blocked while retry flags are set.
        val drained = synchronized(hintLock) {
            val copy = pendingCachedHints.toList()
            pendingCachedHints.clear()
            copy
        }
        // Hints that were not submitted successfully are flagged for a retry.
        for (hint in drained) {
            // A hint counts as submitted only when j7.b(hint) is a SubmissionResult whose
            // isSuccess is true; any other value leads to a retry if it is also Retryable.
            val submitted = SubmissionResult::class.java.isInstance(j7.b(hint)) &&
                (j7.b(hint) as SubmissionResult).isSuccess
            if (!submitted &&
                Retryable::class.java.isInstance(j7.b(hint))
            ) {
                (j7.b(hint) as Retryable).setRetry(true)
            }
        }
    }

    internal fun wrap(sdkTransport: ITransport): ITransport = RetryingTransport(sdkTransport)
}
