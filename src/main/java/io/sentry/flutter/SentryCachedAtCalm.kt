package io.sentry.flutter

import android.os.FileObserver
import com.google.android.gms.internal.mlkit_vision_barcode.T0_2
import com.google.android.gms.internal.mlkit_vision_barcode.j7
import io.sentry.D0_2
import io.sentry.E_2
import io.sentry.F_2
import io.sentry.I_2
import io.sentry.J_2
import io.sentry.hints.d_2
import io.sentry.hints.e_2
import io.sentry.hints.g_2
import io.sentry.hints.i_2
import io.sentry.hints.l_2
import io.sentry.t_2
import io.sentry.transport.h
import k4.n_2
import java.io.Closeable
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Re-sends Sentry's cached and outbox envelopes from disk once the connection is up and the
 * files have been idle for a moment.
 *
 * File changes in the cache and outbox directories and a change to a connected state schedule
 * a scan on a single daemon worker thread. A scan that leaves files behind schedules the next
 * one itself.
 */
class SentryCachedAtCalm(private val hub: J_2, private val factory: GatedTransportFactory) : Closeable, F_2 {
    /**
     * One thread, so scans never overlap. Daemon, so it does not keep the process alive.
     */
    private val worker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(::createWorkerThread)
    private val observers = mutableListOf<FileObserver>()

    private var pending: ScheduledFuture<*>? = null
    private var closed = false

    fun attach() {
        try {
            // If registering the listener fails, the file observers are still set up.
            hub.k().connectionStatusProvider.d(this)
        } catch (t: Throwable) {
            T0_2.a(t)
        }

        for (root in Q3.j_2.o(listOf(
            hub.k().cacheDirPath,
            hub.k().outboxPath
        ).filterNotNull().filter { !n_2.v(it) })) {
            try {
                @Suppress("DEPRECATION")
                val observer = object : FileObserver(
                    root,
                    FileObserver.CLOSE_WRITE or FileObserver.MOVED_TO
                ) {
                    override fun onEvent(event: Int, path: String?) {
                        if (path == null) return
                        // Bursts of events collapse into one scan, because request() keeps an
                        // earlier scheduled run.
                        request()
                    }
                }
                observer.startWatching()
                observers += observer
            } catch (t: Throwable) {
                T0_2.a(t)
            }
        }
    }

    @Synchronized
    override fun close() {
        // Set first so that requests racing with close() are ignored.
        closed = true
        pending?.cancel(false)
        observers.forEach { it.stopWatching() }
        observers.clear()
        hub.k().connectionStatusProvider.e(this)
        // A scan already in progress is allowed to finish.
        worker.shutdown()
    }

    override fun onConnectionStatusChanged(status: E_2) {
        if (status == E_2.CONNECTED) {
            request()
        }
    }

    @Synchronized
    fun request(delayMs: Long = 500L) {
        if (closed) return
        val existing = pending
        if (existing != null) {
            // A finished future is dropped so that a new scan can be scheduled.
            if (existing.isDone) {
                pending = null
            } else {
                // An earlier scan that runs at least as soon wins.
                val remaining = existing.getDelay(TimeUnit.MILLISECONDS)
                if (remaining <= delayMs) return
                // Does not interrupt a scan that is already running.
                existing.cancel(false)
            }
        }
        pending = worker.schedule({ runPendingRequest(this) }, delayMs, TimeUnit.MILLISECONDS)
    }

    /**
     * Hint passed along with each file re-sent from disk. [waitFlush] waits up to [timeoutMs]
     * for [setResult].
     */
    internal class CalmCachedHint(private val timeoutMs: Long) : d_2, i_2, l_2, g_2, e_2, io.sentry.hints.h {
        @Volatile private var success = false
        @Volatile private var retry = false

        /**
         * Replaced on reset() and volatile, so waitFlush() after a reset waits on the new latch.
         */
        @Volatile private var submitted = CountDownLatch(1)

        override fun isRetry(): Boolean = retry

        override fun isSuccess(): Boolean = success

        override fun setResult(success: Boolean) {
            this.success = success
            if (success) retry = false
            submitted.countDown()
        }

        override fun setRetry(retry: Boolean) {
            this.retry = retry
        }

        override fun markEnqueued() {}

        override fun reset() {
            success = false
            retry = false
            submitted = CountDownLatch(1)
        }

        /**
         * Returns false if setResult() is not called within timeoutMs.
         */
        override fun waitFlush(): Boolean = submitted.await(
            timeoutMs,
            TimeUnit.MILLISECONDS,
        )
    }

    companion object {
        private fun createWorkerThread(runnable: Runnable): Thread {
            return Thread(runnable, "acme-sentry-cache").apply { isDaemon = true }
        }

        /**
         * Runs a scheduled scan and schedules the next one while files remain. A failing scan
         * counts as files remaining.
         */
        private fun runPendingRequest(calm: SentryCachedAtCalm) {
            // Cleared under the lock before scanning so that request() calls made during this run,
            // including the one below, schedule a new scan instead of seeing this finished one.
            synchronized(calm) { calm.pending = null }
            val gate = calm.factory.gate(calm.hub.k().transportGate)
            // No rescheduling while offline; a change to CONNECTED calls request() again.
            if (!gate.isConnected()) return
            var retryEarly = false
            // A thrown scan counts as files remaining, so it is retried after OFFLINE_RETRY_MS
            // unless a fresh file was seen first.
            val retry = runCatching {
                scan(calm.hub, gate, calm.factory, onFreshFile = { retryEarly = true })
            }.getOrDefault(true)
            // Delay is 1,000 ms if any file was skipped as too fresh, otherwise 30,000 ms, which
            // also covers disconnects, rate limits and flush timeouts.
            if (retry) {
                // A file was too fresh to send: look again soon.
                calm.request(if (retryEarly) IMMEDIATE_RETRY_MS else OFFLINE_RETRY_MS)
            }
        }

        private fun scanFiles(
            files: List<File>,
            sender: I_2,
            gate: h,
            timeoutMs: Long,
            onFreshFile: () -> Unit,
        ) {
            for (file in files) {
                // Checked before every file so a disconnect stops the batch part way.
                if (!gate.isConnected()) break
                // A file from the snapshot may be gone by now.
                if (!file.isFile) continue
                // Skip files that may still be being written.
                if ((System.currentTimeMillis() - file.lastModified()) < FRESH_FILE_IDLE_MS) {
                    onFreshFile()
                    continue
                }
                sender.a(
                    file.absolutePath,
                    j7.a(CalmCachedHint(timeoutMs))
                )
                // With 50 files this adds at least 5 seconds to a scan.
                Thread.sleep(SCAN_YIELD_MS)
            }
        }

        private const val OFFLINE_RETRY_MS = 30_000L
        private const val IMMEDIATE_RETRY_MS = 1_000L

        private fun snapshot(dir: String?, filter: (File) -> Boolean): List<File> {
            // A null path, or a directory that listFiles() cannot read, gives an empty list.
            val children = dir?.let { File(it).listFiles() } ?: return emptyList()
            return children
                .filter { it.isFile && filter(it) }
                .sortedBy { it.lastModified() }
        }

        /**
         * Flushes the hub, then re-sends the `*.envelope` files of the cache dir through [t_2]
         * and the outbox files not named `session*`, `previous_session*` or `startup_crash*`
         * through [D0_2], oldest first. Files modified within the last second are skipped and
         * reported through [onFreshFile]; [afterFlush] runs after the flush, before any file
         * is sent.
         *
         * Returns `true` when files are left over or the scan stopped early (disconnected,
         * rate limited or flush timed out), `false` otherwise.
         */
        internal fun scan(
            hub: J_2,
            gate: h,
            factory: GatedTransportFactory,
            onFreshFile: () -> Unit = {},
            afterFlush: () -> Unit = {},
        ): Boolean {
            val options = hub.k()
            if (!gate.isConnected()) return true

            val cacheFiles = snapshot(options.cacheDirPath) { it.name.endsWith(".envelope") }
            val outboxFiles = snapshot(options.outboxPath) {
                !it.name.startsWith("session") &&
                        !it.name.startsWith("previous_session") &&
                        !it.name.startsWith("startup_crash")
            }
            // Nothing to send, so no further scan is scheduled.
            if (cacheFiles.isEmpty() && outboxFiles.isEmpty()) return false

            // Rate limited for all categories: leave the files and report them as remaining.
            if (hub.rateLimiter?.e(io.sentry.h.All) == true) return true

            // A flush that ran into its timeout ends this scan.
            val flushStart = System.nanoTime()
            hub.flush(GATED_FLUSH_TIMEOUT_MS)
            // With a 15,000 ms limit and a 100 ms margin, a flush that returns after 14,900 ms or
            // more ends the scan with true.
            if ((System.nanoTime() - flushStart) / 1_000_000L >= GATED_FLUSH_TIMEOUT_MS - FLUSH_TIMEOUT_MASK_MS) return true
            factory.clearCompletedHints()
            if (!gate.isConnected()) return true

            afterFlush()

            val cacheSender = t_2(
                hub,
                options.serializer,
                options.logger,
                options.flushTimeoutMillis,
                options.maxQueueSize,
            )
            scanFiles(cacheFiles, cacheSender, gate, options.flushTimeoutMillis, onFreshFile)
            if (!gate.isConnected()) return true

            val outboxSender = D0_2(
                hub,
                options.envelopeReader,
                options.serializer,
                options.logger,
                options.flushTimeoutMillis,
                options.maxQueueSize,
            )
            scanFiles(outboxFiles, outboxSender, gate, options.flushTimeoutMillis, onFreshFile)

            // Files still on disk need another scan.
            return (cacheFiles + outboxFiles).any { it.isFile }
        }

        // Files modified more recently than this are left for a later scan.
        private const val FRESH_FILE_IDLE_MS = 1_000L

        // Timeout of the hub flush that precedes the scan.
        private const val GATED_FLUSH_TIMEOUT_MS = 15_000L

        // Pause after each sent file.
        private const val SCAN_YIELD_MS = 100L

        // A flush taking at least GATED_FLUSH_TIMEOUT_MS minus this counts as timed out.
        private const val FLUSH_TIMEOUT_MASK_MS = 100L
    }
}
