package fr.velreto.bonsoir

import android.app.Activity
import android.content.Intent
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.util.Log
import android.util.Rational
import android.view.PixelCopy
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.camera.core.impl.B_2
import androidx.camera.core.impl.P_2
import androidx.camera.core.impl.S_2
import androidx.camera.core.impl.l0_2
import androidx.camera.core.impl.p0_2
import androidx.fragment.app.A0_2
import androidx.fragment.app.H0_2
import androidx.fragment.app.n_2
import androidx.fragment.app.v0_2
import androidx.lifecycle.H_2
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.preload.BasePreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.work.v_2
import app.tasks2.TaskCompletionSource
import appcore.AppInstance
import backend.EventBackend
import camera.CaptureOutcome
import camera.MeteringRequest
import camera.RendererConfig
import camera2.CameraController
import camera2.CropRegionSource
import camera2.FocusCaptureCallback
import camera2.FocusMeteringController
import camera2.FocusResultListener
import camera2.FocusTimeout
import camera2.RequestListener
import com.akyz.player.MainActivity
import com.google.android.gms.internal.mlkit_vision_barcode.J7
import com.google.android.gms.internal.mlkit_vision_barcode.K7
import com.google.android.gms.internal.mlkit_vision_barcode.ApkInstaller
import com.google.android.gms.internal.mlkit_vision_barcode.i1_2
import com.google.common.util.concurrent.A_2
import com.google.common.util.concurrent.G_2
import com.google.common.util.concurrent.q_2
import dualrender.DualSurfaceProcessor
import emoji.EmojiConfigLoader
import errors.CameraOperationException
import events.TransportContext
import events.TransportEvent
import fonts.FontLoader
import fonts.LoadCallback
import futures.ResultFuture
import futures.SettableResultFuture
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import io.sentry.E1_2
import io.sentry.O0_2
import io.sentry.R1_2
import io.sentry.T1_2
import io.sentry.android.replay.C_2
import io.sentry.android.replay.D_2
import io.sentry.flutter.SentryFlutterReplayRecorder
import io.sentry.o1_2
import options.CameraOptions
import render.OutputTarget
import render.SurfaceProcessor
import session.SessionCallbackWrapper
import shared.ValuePair
import store.EventStore
import strings.StringConcat
import tasks.ListenerEntry
import tasks.TaskCallback
import transport.EventScheduler
import work.CallbackRunnable
import work.ExecutionListener
import work.WorkProcessor
import work.WorkerWrapper
import java.io.File
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Runs one of many unrelated tasks chosen by `kind`. The meaning and type of `target`, `argument`
 * and `extra` depend on that kind, so a value built with the wrong kind fails with a
 * ClassCastException in run(), not at construction.
 */
class DispatchRunnable : Runnable {

    /**
     * Values with no branch of their own in run() fall through to the final else branch.
     */
    val kind: Int
    val target: Any?
    val argument: Any?
    val extra: Any?

    constructor(processor: SurfaceProcessor, config: RendererConfig, completer: TaskCallback) {
        kind = 3
        target = processor
        argument = config
        extra = completer
    }

    constructor(processor: DualSurfaceProcessor, config: RendererConfig, completer: TaskCallback) {
        kind = 5
        target = processor
        argument = config
        extra = completer
    }

    constructor(target: Any?, argument: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.argument = argument
        this.extra = extra
    }

    /**
     * The same fields as the general constructor, but the third parameter goes to `argument` and
     * the second to `extra`. A call whose third value is a String picks this overload, so both
     * fields must be checked against the branch for `kind`.
     */
    constructor(target: Any?, extra: Any?, argument: String, kind: Int) {
        this.kind = kind
        this.target = target
        this.extra = extra
        this.argument = argument
    }

    constructor(path: String, activity: MainActivity, result: MethodChannel.Result) {
        kind = 18
        argument = path
        target = activity
        extra = result
    }

    // The engine argument is not used.
    constructor(scheduler: EventScheduler, context: TransportContext, engineObject: io.flutter.embedding.engine.a_2, event: TransportEvent) {
        kind = 28
        target = scheduler
        argument = context
        extra = event
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // The error code is the service type followed by "Error", for example
            // "discoveryError". If no Dart listener is attached the sink is null and the error is
            // dropped.
            0 -> {
                val service = target as BonsoirService
                val sink = service.eventSink
                if (sink != null) {
                    sink.error(StringConcat.concat(StringBuilder(), service.type, "Error"), argument as String, extra)
                }
            }

            // The event map always has "id". It has "service" only when a description was given,
            // serialised with the "service." prefix.
            1 -> {
                val sink = (target as BonsoirService).eventSink
                if (sink != null) {
                    val id = argument as String
                    val map = HashMap<String, Any?>()
                    map["id"] = id
                    val service = extra as ServiceDescription?
                    if (service != null) {
                        map["service"] = service.toMap("service.")
                    }
                    sink.success(map)
                }
            }

            // If the processor is already released, `argument` runs; otherwise `extra` runs.
            2 -> {
                if ((target as SurfaceProcessor).released) {
                    (argument as Runnable).run()
                } else {
                    (extra as Runnable).run()
                }
            }

            // Only RuntimeException fails the completer. Other throwables from init escape run()
            // and leave the completer unresolved.
            3 -> {
                val config = argument as RendererConfig
                val completer = extra as TaskCallback
                val processor = target as SurfaceProcessor
                try {
                    processor.renderer.init(config)
                    completer.complete(null)
                } catch (exception: RuntimeException) {
                    completer.fail(exception)
                }
            }

            4 -> {
                val pair = target as ValuePair
                val outputTarget = argument as OutputTarget
                val entry = extra as Map.Entry<*, *>
                pair.applyEntry(outputTarget, entry)
            }

            5 -> {
                val config = argument as RendererConfig
                val completer = extra as TaskCallback
                val processor = target as DualSurfaceProcessor
                try {
                    processor.renderer.init(config)
                    completer.complete(null)
                } catch (exception: RuntimeException) {
                    completer.fail(exception)
                }
            }

            6 -> {
                if ((target as DualSurfaceProcessor).released) {
                    (argument as Runnable).run()
                } else {
                    (extra as Runnable).run()
                }
            }

            // `reschedule` stays true when the future is interrupted or fails, so in those cases
            // the work is reported for rescheduling.
            7 -> {
                val processor = target as WorkProcessor
                val future: ResultFuture = argument as SettableResultFuture
                val wrapper = extra as WorkerWrapper
                var reschedule = true
                try {
                    reschedule = future.get() as Boolean
                } catch (exception: InterruptedException) {
                    // the work keeps being rescheduled
                } catch (exception: ExecutionException) {
                    // the work keeps being rescheduled
                }
                synchronized(processor.lock) {
                    val workId = i1_2.a(wrapper.workSpec)
                    val workSpecId = workId.workSpecId
                    // The wrapper is removed only if it is still the one registered for this id,
                    // so a newer wrapper for the same work is kept.
                    if (processor.getWrapper(workSpecId) === wrapper) {
                        processor.removeWrapper(workSpecId)
                    }
                    v_2.d().a(WorkProcessor.TAG, WorkProcessor::class.java.simpleName + " " + workSpecId + " executed; reschedule = " + reschedule)
                    // Listeners are notified while still holding the processor lock.
                    for (listener in processor.listeners as ArrayList<ExecutionListener>) {
                        listener.onExecuted(workId, reschedule)
                    }
                }
            }

            8 -> {
                // A non-null outcome takes priority. The list in `extra` is used only when there
                // is no outcome.
                val outcome = target as CaptureOutcome?
                val adapter = argument as androidx.camera.core.impl.a_2
                if (outcome != null) {
                    adapter.b.e(outcome)
                } else {
                    adapter.b.g(extra as List<Nothing>)
                }
            }

            // Removes the observer from the first entry whose id matches. No match is a no-op, and
            // an IllegalArgumentException raised here is swallowed.
            9 -> {
                val entries = target as ArrayList<*>
                val observer = extra as H_2
                val id = argument as String
                try {
                    var match: Any? = null
                    for (entry in entries) {
                        if ((entry as B_2).c() == id) {
                            match = entry
                            break
                        }
                    }
                    val info = match as B_2?
                    if (info != null) {
                        val liveData = info.g()
                        if (liveData != null) {
                            liveData.removeObserver(observer)
                        }
                    }
                } catch (exception: IllegalArgumentException) {
                }
            }

            10 -> {
                val container = target as ViewGroup
                val effect = extra as androidx.fragment.app.e_2
                // The view transition is ended before the effect is handed on.
                container.endViewTransition(argument as View)
                effect.c.a.c(effect)
            }

            11 -> {
                val controller = extra as n_2
                val inFragment = (target as H0_2).c
                val outFragment = (argument as H0_2).c
                val transitionImpl: A0_2? = v0_2.a
                if (controller.o) {
                    outFragment.enterTransitionCallback
                } else {
                    inFragment.enterTransitionCallback
                }
            }

            12 -> {
                val future = argument as G_2
                val callback = extra as q_2
                Util.c(target as A_2, future, callback)
            }

            13 -> {
                Util.a(target as G_2, argument as Runnable, extra)
            }

            14 -> {
                AudioRendererEventListener.EventDispatcher.h(
                    target as AudioRendererEventListener.EventDispatcher,
                    argument as Format,
                    extra as DecoderReuseEvaluation
                )
            }

            15 -> {
                DrmSessionEventListener.EventDispatcher.e(
                    target as DrmSessionEventListener.EventDispatcher,
                    argument as DrmSessionEventListener,
                    extra as Exception
                )
            }

            16 -> {
                BasePreloadManager.c(target as BasePreloadManager, argument as PreloadException, extra as MediaSource)
            }

            // The completion is completed in `finally`, so a waiter is released even when
            // handleIntent throws. The exception still propagates.
            17 -> {
                val intent = argument as Intent
                val completion = extra as TaskCompletionSource
                val messagingService = target as com.google.firebase.messaging.g_2
                try {
                    messagingService.handleIntent(intent)
                } finally {
                    completion.setResult(null)
                }
            }

            18 -> {
                val activity: Activity = target as MainActivity
                val file = File(argument as String)
                // The failure is captured rather than thrown, so the method channel result is
                // always answered.
                var error: Exception? = null
                try {
                    ApkInstaller.install(activity, file)
                } catch (exception: Exception) {
                    error = exception
                }
                // Flutter requires a MethodChannel.Result to be answered on the platform thread,
                // so the reply is posted to the UI thread.
                activity.runOnUiThread(CallbackRunnable(activity, extra as MethodChannel.Result, error, file, 3))
            }

            19 -> {
                val completion = extra as TaskCompletionSource
                FlutterFirebaseCorePlugin.j(target as FlutterFirebaseCorePlugin, argument as AppInstance, completion)
            }

            20 -> {
                val completion = extra as TaskCompletionSource
                FlutterFirebaseMessagingPlugin.m(target as FlutterFirebaseMessagingPlugin, argument as Map<String, Any>, completion)
            }

            21 -> {
                val window = argument as Window
                val view = extra as View
                val recorder = target as C_2
                // `b0` is cleared before the copy is requested. If the request throws, the failure
                // is logged as a warning and `d0` is cleared.
                try {
                    recorder.b0.set(false)
                    PixelCopy.request(window, recorder.Y, io.sentry.android.core.internal.util.i_2(recorder, view, 1), recorder.S.a)
                } catch (throwable: Throwable) {
                    recorder.c.getLogger().d(o1_2.WARNING, "Failed to capture replay recording", throwable)
                    recorder.d0.set(false)
                }
            }

            22 -> {
                val task = target as Runnable
                val options = extra as E1_2
                val taskName = argument as String
                // Errors are logged with the task name and not rethrown, so the calling thread
                // keeps running.
                try {
                    task.run()
                } catch (throwable: Throwable) {
                    options.getLogger().d(o1_2.ERROR, "Failed to execute task $taskName", throwable)
                }
            }

            23 -> {
                val cache = target as io.sentry.cache.g_2
                val traceContext = argument as R1_2?
                if (traceContext == null) {
                    val ids = (extra as O0_2).q
                    val fallback = R1_2(ids.first as io.sentry.protocol.t_2, ids.second as T1_2, "default", null, null)
                    fallback.Y = "auto"
                    cache.q("trace.json", fallback)
                } else {
                    cache.q("trace.json", traceContext)
                }
            }

            24 -> {
                val replayId = argument as String
                val replayRecorder = extra as D_2
                SentryFlutterReplayRecorder.start(target as SentryFlutterReplayRecorder, replayId, replayRecorder)
            }

            25 -> {
                val configLoader = target as EmojiConfigLoader
                val callback = argument as K7
                val executor = extra as ThreadPoolExecutor
                try {
                    // An unavailable config becomes a RuntimeException. It is caught below, so the
                    // callback is told and the executor shut down.
                    val config = J7.a(configLoader.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val fontLoader = config.loader as FontLoader
                    // The executor is assigned under the loader's lock before load() starts.
                    synchronized(fontLoader.lock) {
                        fontLoader.executor = executor
                    }
                    config.loader.load(LoadCallback(callback, executor))
                } catch (throwable: Throwable) {
                    callback.a(throwable)
                    executor.shutdown()
                }
            }

            26 -> {
                val control = target as FocusMeteringController
                val completer = argument as TaskCallback
                val request = extra as MeteringRequest
                // When the control is inactive the request fails at once and no existing focus
                // state is touched.
                if (!control.active) {
                    completer.fail(CameraOperationException("Camera is not active.", 0))
                } else {
                    val cropRegion = (control.cameraControl.zoom.impl as CropRegionSource).getCropRegion()
                    // Without a preview aspect ratio the crop region's ratio is used. For example,
                    // a 4000×3000 region gives 4000/3000.
                    val aspectRatio = control.previewAspectRatio ?: run {
                        val region = (control.cameraControl.zoom.impl as CropRegionSource).getCropRegion()
                        Rational(region.width(), region.height())
                    }
                    // A camera that does not report a region limit is passed 0 as the limit.
                    val afMaxRegions = control.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) as Int?
                    val afList = control.toMeteringRectangles(request.afPoints, afMaxRegions ?: 0, aspectRatio, cropRegion, 1)
                    val aeMaxRegions = control.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) as Int?
                    val aeList = control.toMeteringRectangles(request.aePoints, aeMaxRegions ?: 0, aspectRatio, cropRegion, 2)
                    val awbMaxRegions = control.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) as Int?
                    val awbList = control.toMeteringRectangles(request.awbPoints, awbMaxRegions ?: 0, aspectRatio, cropRegion, 4)
                    // If no AF, AE or AWB rectangle remains, the request fails without cancelling
                    // the metering already in progress.
                    if (afList.isEmpty() && aeList.isEmpty() && awbList.isEmpty()) {
                        completer.fail(IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."))
                    } else {
                        (control.cameraControl.resultCallbacks.listeners as HashSet<Any?>).remove(control.resultListener)
                        // Only one request may be pending. The previous completer is failed before
                        // the new one is stored.
                        val pendingCompleter = control.pendingCompleter
                        if (pendingCompleter != null) {
                            pendingCompleter.fail(CameraOperationException("Cancelled by another startFocusAndMetering()", 0))
                            control.pendingCompleter = null
                        }
                        (control.cameraControl.resultCallbacks.listeners as HashSet<Any?>).remove(null)
                        val autoCancelTask = control.autoCancelTask
                        if (autoCancelTask != null) {
                            autoCancelTask.cancel(true)
                            control.autoCancelTask = null
                        }
                        // The new completer is stored before the old timers are cancelled and new
                        // ones are scheduled below.
                        control.pendingCompleter = completer
                        val afRectangles = (afList as List<MeteringRectangle>).toTypedArray()
                        val aeRectangles = (aeList as List<MeteringRectangle>).toTypedArray()
                        val awbRectangles = (awbList as List<MeteringRectangle>).toTypedArray()
                        val cameraControl = control.cameraControl
                        (cameraControl.resultCallbacks.listeners as HashSet<Any?>).remove(control.resultListener)
                        val previousAutoCancelTask = control.autoCancelTask
                        if (previousAutoCancelTask != null) {
                            previousAutoCancelTask.cancel(true)
                            control.autoCancelTask = null
                        }
                        val timeoutTask = control.timeoutTask
                        if (timeoutTask != null) {
                            timeoutTask.cancel(true)
                            control.timeoutTask = null
                        }
                        control.afRectangles = afRectangles
                        control.aeRectangles = aeRectangles
                        control.awbRectangles = awbRectangles
                        val sessionId: Long
                        // An AF trigger is sent only when there are AF rectangles. Otherwise focus
                        // is marked completed at once, though a session id is still taken.
                        if (afRectangles.isNotEmpty()) {
                            control.focusRequested = true
                            control.focusCompleted = false
                            sessionId = cameraControl.nextSessionId()
                            // `active` is checked again before submitting the trigger request.
                            if (control.active) {
                                val builder = P_2()
                                builder.a = control.template
                                builder.c = true
                                val config = l0_2.k()
                                config.r(CameraOptions.keyOf(CaptureRequest.CONTROL_AF_TRIGGER), CaptureRequest.CONTROL_AF_TRIGGER_START)
                                val aeMode = CameraController.resolveAeMode(control.cameraControl.characteristics, CaptureRequest.CONTROL_AE_MODE_ON)
                                config.n(CameraOptions.keyOf(CaptureRequest.CONTROL_AE_MODE), S_2.HIGH_PRIORITY_REQUIRED, aeMode)
                                builder.c(CameraOptions(29, p0_2.i(config)))
                                builder.b(FocusCaptureCallback())
                                control.cameraControl.submitRequests(Collections.singletonList(builder.d()))
                            }
                        } else {
                            control.focusRequested = false
                            control.focusCompleted = true
                            sessionId = cameraControl.nextSessionId()
                        }
                        control.focusResult = 0
                        // AF counts as supported only when resolveAfMode returns the requested
                        // mode 1 unchanged.
                        val afSupported = cameraControl.resolveAfMode(CaptureRequest.CONTROL_AF_MODE_AUTO) == CaptureRequest.CONTROL_AF_MODE_AUTO
                        val listener = FocusResultListener(control, afSupported, sessionId)
                        control.resultListener = listener
                        cameraControl.addResultListener(listener)
                        // The incremented sequence goes to both scheduled tasks, so tasks from an
                        // earlier request carry a smaller number.
                        val sequence = control.focusSequence + 1L
                        control.focusSequence = sequence
                        val timeout = FocusTimeout(control, sequence, 0)
                        val unit = TimeUnit.MILLISECONDS
                        val executor = control.executor
                        // Every request gets a fixed 5000 ms timeout.
                        control.timeoutTask = executor.schedule(timeout, 5000L, unit)
                        val autoCancelMillis = request.autoCancelMillis
                        // Auto-cancel is scheduled only for a positive duration. Zero or negative
                        // disables it.
                        if (autoCancelMillis > 0L) {
                            control.autoCancelTask = executor.schedule(FocusTimeout(control, sequence, 1), autoCancelMillis, unit)
                        }
                    }
                }
            }

            27 -> {
                val handler = target as SessionCallbackWrapper
                handler.callback.onSurfacePrepared(argument as CameraCaptureSession, extra as Surface)
            }

            28 -> {
                val context = argument as TransportContext
                val backendName = context.backendName
                val event = extra as TransportEvent
                val scheduler = target as EventScheduler
                val logger = EventScheduler.LOGGER
                // Any Exception while scheduling is logged as a warning and not rethrown.
                try {
                    val backend = scheduler.backendRegistry.get(backendName)
                    // An unregistered backend only logs a warning, and the event is not stored.
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        IllegalArgumentException(message)
                    } else {
                        val decorated = (backend as EventBackend).decorate(event)
                        val guard = scheduler.guard
                        val work = androidx.camera.core.impl.X_2(scheduler, context, decorated, 11)
                        (guard as EventStore).runCriticalSection(work)
                    }
                } catch (exception: Exception) {
                    logger.warning("Error scheduling event " + exception.message)
                }
            }

            else -> {
                val monitor = target as com.google.android.gms.internal.auth.s_2
                // Removes this listener entry from the monitor's list once the request is done.
                Log.d("RequestMonitor", "RequestListener ${argument as RequestListener} done $monitor")
                (monitor.b as MutableList<Any?>).remove(extra as ListenerEntry)
            }
        }
    }
}
