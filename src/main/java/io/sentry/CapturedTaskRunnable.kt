/*
 * Runs one deferred job picked by the integer kind, casting receiver and argument to the types
 * that branch expects. The jobs are unrelated: gzip upload of an envelope to a stream endpoint,
 * one-time integration setup under locks, drawing a replay frame, writing scope data to cache
 * files, and camera bookkeeping and teardown. Callers must pair each kind with matching receiver
 * and argument types, or run() fails with ClassCastException. Some branches catch and log their
 * own failures through a logger, while the others let exceptions reach the thread or executor that
 * runs the task.
 */
package io.sentry

import android.app.job.JobParameters
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageWriter
import android.util.Log
import android.view.Choreographer
import android.view.Surface
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.mlkit_vision_barcode.Y7
import io.sentry.android.core.AnrIntegration
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.SystemEventsBreadcrumbsIntegration
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPOutputStream

/**
 * Runnable that performs one of several captured tasks, chosen by [kind],
 * on [receiver] with [argument].
 */
public final class CapturedTaskRunnable(
    val receiver: Any?,
    val argument: Any?,
    val kind: Int,
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind outside 0 to 27, negatives included, reaches the final branch.
        when (kind) {
            0 -> {
                val event = argument as N1_2
                (receiver as l_2).i(event)
            }
            1 -> {
                // The timeout is read from C_2's options at run time, not when the task is built.
                val timeoutMillis = (receiver as C_2).a.shutdownTimeoutMillis
                (argument as S_2).k(timeoutMillis)
            }
            2 -> {
                val envelope = argument as c1_2
                val integration = receiver as SpotlightIntegration
                try {
                    // A null options field throws here, and the outer catch logs it as a
                    // connection failure.
                    val options = integration.a
                        ?: throw IllegalArgumentException("SentryOptions are required to send envelopes.")
                    // The configured spotlightConnectionUrl wins. Otherwise f_2.a picks between
                    // the two fixed addresses.
                    val connection = SpotlightIntegration.e(
                        if (options.spotlightConnectionUrl != null) {
                            integration.a.spotlightConnectionUrl
                        } else if (io.sentry.util.f_2.a) {
                            "http://10.0.2.2:8969/stream"
                        } else {
                            "http://localhost:8969/stream"
                        },
                    )
                    try {
                        // The nested use blocks close the gzip stream before the connection
                        // stream, so the gzip trailer is written before the body ends.
                        connection.outputStream.use { outputStream ->
                            GZIPOutputStream(outputStream).use { stream ->
                                integration.a.serializer.a(envelope, stream)
                            }
                        }
                    } catch (e: Throwable) {
                        // Write or serialization errors are logged here and not rethrown, so the
                        // finally block still reads the response.
                        integration.c.d(
                            SentryLevel.ERROR,
                            "An exception occurred while submitting the envelope to the Sentry server.",
                            e,
                        )
                    } finally {
                        // Reading responseCode completes the request and waits for the server's
                        // reply before the connection is passed to SpotlightIntegration.b.
                        val responseCode = connection.responseCode
                        integration.c.j(SentryLevel.DEBUG, "Envelope sent to spotlight: %d", responseCode)
                        SpotlightIntegration.b(connection)
                    }
                } catch (e: Exception) {
                    integration.c.d(
                        SentryLevel.ERROR,
                        "An exception occurred while creating the connection to spotlight.",
                        e,
                    )
                }
            }
            3 -> {
                val integration = receiver as AnrIntegration
                val options = argument as SentryAndroidOptions
                // Holding S means b runs at most once against whatever else locks S, and only
                // while c is still false.
                synchronized(integration.S) {
                    if (!integration.c) {
                        integration.b(options)
                    }
                }
            }
            4 -> {
                val integration = receiver as SystemEventsBreadcrumbsIntegration
                val options = argument as SentryOptions
                // Same guard as kind 3: V is the lock and U the flag that skips setup. The options
                // are cast to SentryAndroidOptions only when b is called.
                synchronized(integration.V) {
                    if (!integration.U) {
                        integration.b(options as SentryAndroidOptions)
                    }
                }
            }
            5 -> {
                val tracker = receiver as io.sentry.android.core.internal.util.m_2
                try {
                    // Choreographer.getInstance needs a thread with a Looper. If it fails, Z keeps
                    // its previous value and the error is logged.
                    tracker.Z = Choreographer.getInstance()
                } catch (e: Throwable) {
                    val logger = argument as io.sentry.android.core.P_2
                    logger.d(
                        SentryLevel.ERROR,
                        "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.",
                        e,
                    )
                }
            }
            6 -> {
                val recorder = receiver as io.sentry.android.replay.C_2
                val node = argument as io.sentry.android.replay.viewhierarchy.e_2
                // Draws the view tree into recorder.Y using the lazily built matrix from a0. The
                // finished snapshot then goes to U.B.
                val snapshot = recorder.Y
                val canvas = Canvas(snapshot)
                canvas.setMatrix((recorder.a0 as Lazy<*>).value as Matrix)
                node.a(io.sentry.android.replay.z_2(recorder, canvas))
                recorder.U.B(snapshot)
                // The flags change only after drawing and handing off, so d0 turns true only once
                // a snapshot has been delivered.
                recorder.d0.set(true)
                recorder.b0.set(false)
            }
            7 -> {
                val task = receiver as com.google.firebase.messaging.ScheduledTaskRunnable
                val options = argument as SentryOptions
                try {
                    // Catching Throwable keeps a failing capture from escaping into the executor.
                    // Only the logged task name differs from kind 8.
                    task.run()
                } catch (throwable: Throwable) {
                    options.logger.d(
                        SentryLevel.ERROR,
                        "Failed to execute task " + "WindowRecorder.capture",
                        throwable,
                    )
                }
            }
            8 -> {
                val task = receiver as com.google.firebase.messaging.ScheduledTaskRunnable
                val options = argument as SentryOptions
                try {
                    // Same wrapper as kind 7, logged under a different task name.
                    task.run()
                } catch (throwable: Throwable) {
                    options.logger.d(
                        SentryLevel.ERROR,
                        "Failed to execute task " + "ReplayIntegration.finalize_previous_replay",
                        throwable,
                    )
                }
            }
            // Writes the replay value to a fixed cache file name. Kind 12 does the same for
            // contexts.
            9 -> {
                (receiver as io.sentry.cache.g_2).q("replay.json", argument as io.sentry.protocol.t_2)
            }
            10 -> {
                val observer = receiver as io.sentry.cache.g_2
                val user = argument as io.sentry.protocol.E_2?
                if (user == null) {
                    observer.n("user.json")
                } else {
                    observer.q("user.json", user)
                }
            }
            11 -> {
                val breadcrumb = argument as d_2
                val observer = receiver as io.sentry.cache.g_2
                try {
                    // Gets the breadcrumb queue from observer.b. Only IOException is caught, so
                    // other failures propagate.
                    val queue = observer.b.a() as io.sentry.cache.tape.e_2<d_2>
                    queue.R(breadcrumb)
                } catch (exception: IOException) {
                    observer.a.logger.d(
                        SentryLevel.ERROR,
                        "Failed to add breadcrumb to file queue",
                        exception,
                    )
                }
            }
            12 -> {
                (receiver as io.sentry.cache.g_2).q("contexts.json", argument as io.sentry.protocol.c_2)
            }
            13 -> {
                val observer = receiver as io.sentry.cache.g_2
                val transaction = argument as String?
                if (transaction == null) {
                    observer.n("transaction.json")
                } else {
                    observer.q("transaction.json", transaction)
                }
            }
            14 -> {
                val runnable = argument as Runnable
                val observer = receiver as io.sentry.cache.g_2
                try {
                    // Wraps any serialization job so that a failure is logged instead of
                    // propagating.
                    runnable.run()
                } catch (e: Throwable) {
                    observer.a.logger.d(
                        SentryLevel.ERROR,
                        "Serialization task failed",
                        e,
                    )
                }
            }
            15 -> {
                (receiver as kotlinx.coroutines.h).B(argument as m4.d_2)
            }
            16 -> {
                val controller = receiver as s.k_2
                // Matches are collected first and removed after the loop, because removing from a
                // HashSet while iterating it throws ConcurrentModificationException. With
                // listeners {A, B, C} where A and C return true, only {B} is left.
                val completed = HashSet<s.l_2>()
                val listeners = controller.b as HashSet<s.l_2>
                for (listener in listeners) {
                    if (listener.a(argument as TotalCaptureResult)) {
                        completed.add(listener)
                    }
                }
                if (completed.isNotEmpty()) {
                    listeners.removeAll(completed)
                }
            }
            17 -> {
                // This branch always reports the same error value,
                // SESSION_ERROR_SURFACE_NEEDS_RESET, along with the given D0_2.
                val error = androidx.camera.core.impl.A0_2.SESSION_ERROR_SURFACE_NEEDS_RESET
                (receiver as androidx.camera.core.impl.z0_2).a(argument as androidx.camera.core.impl.D0_2, error)
            }
            18 -> {
                (receiver as Surface).release()
                (argument as SurfaceTexture).release()
            }
            19 -> {
                val camera = receiver as s.y_2
                val useCaseId = argument as String
                camera.u("Use case $useCaseId INACTIVE", null)
                val attachStates = camera.a.c as LinkedHashMap<String, androidx.camera.core.impl.Q0>
                if (attachStates.containsKey(useCaseId)) {
                    val state = attachStates[useCaseId] as androidx.camera.core.impl.Q0
                    // Clears only the f flag. The entry is dropped only when e is also false, so a
                    // use case still marked by e keeps its entry.
                    state.f = false
                    if (!state.e) {
                        attachStates.remove(useCaseId)
                    }
                }
                // K runs even when the id had no entry.
                camera.K()
            }
            20 -> {
                val presenceSource = receiver as s.F_2
                val completer = argument as V.i_2
                try {
                    val cameraIds = (presenceSource.g as t.n_2).c()
                    val cameras = ArrayList<z.p>(cameraIds.size)
                    for (id in cameraIds) {
                        // Each id becomes its own single-element list, so ids X and Y give two z.p
                        // objects, one per id.
                        val ids = arrayListOf(id)
                        cameras.add(z.p(ids, null))
                    }
                    val formatted = cameras.joinToString()
                    Log.d("Camera2PresenceSrc", "[FetchData] Refreshed camera list: $formatted")
                    // The same list goes to the presence source and to the completer, so both see
                    // the same refresh result.
                    presenceSource.f(cameras, null)
                    completer.a(cameras)
                } catch (exception: t.a_2) {
                    Log.e("Camera2PresenceSrc", "[FetchData] Failed to get camera list for refresh.", exception)
                    // On failure the converted error goes to both f (with a null list) and
                    // completer.b, so waiters are never left pending.
                    val error = Y7.a(exception)
                    presenceSource.f(null, error)
                    completer.b(error)
                }
            }
            21 -> {
                (receiver as androidx.camera.core.impl.P_2).f()
                // Runs P_2.f, then clears the c flag before closing the ImageWriter, if there is
                // one.
                val writerState = argument as io.sentry.internal.debugmeta.c_2
                (writerState.c as AtomicBoolean).set(false)
                (writerState.a as ImageWriter?)?.close()
            }
            22 -> {
                // Reads the static field so the service class is initialized first.
                @Suppress("UNUSED_VARIABLE")
                val initialized = JobInfoSchedulerService.a
                (receiver as JobInfoSchedulerService).jobFinished(argument as JobParameters, false)
            }
            23 -> {
                // Hands the executor to f0_2.b. Kind 26 does the same with a z.f0_2 executor.
                val executor = receiver as E.i_2
                (argument as androidx.camera.core.impl.f0_2).b(executor)
            }
            24 -> {
                val cameraX = receiver as z.v_2
                val completer = argument as V.i_2
                val repository = cameraX.g
                val registry = repository.b
                // All four collections and the counter are reset under registry.a, so code holding
                // that lock never sees a half-cleared registry.
                synchronized(registry.a) {
                    registry.c.clear()
                    registry.d.clear()
                    registry.f.clear()
                    registry.e.clear()
                    registry.g = 0
                }
                repository.j.e()
                // With f null, only the registry reset and j.e happen, with no executor shutdown
                // or quit.
                if (cameraX.f != null) {
                    val executor = cameraX.d
                    if (executor is z.n_2) {
                        synchronized(executor.a) {
                            // The shutdown check and the call happen under executor.a, so two
                            // teardowns cannot race on them.
                            if (!executor.c.isShutdown) {
                                executor.c.shutdown()
                            }
                        }
                    }
                    cameraX.f.quit()
                }
                // Completes with null only after all teardown steps have run, so a waiter can
                // treat completion as the end of shutdown.
                completer.a(null)
            }
            25 -> {
                (receiver as androidx.camera.core.impl.P_2).f()
                (argument as androidx.camera.core.impl.P_2?)?.f()
            }
            26 -> {
                val executor = receiver as z.f0_2
                (argument as androidx.camera.core.impl.f0_2).b(executor)
            }
            27 -> {
                (receiver as z.i0_2).c(argument as z.t0_2)
            }
            else -> {
                (receiver as z3.a_2).a.success(argument)
            }
        }
    }
}
