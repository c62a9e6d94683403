package app.tasks

import android.content.Context
import android.content.SharedPreferences
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.metrics.TrackChangeEvent
import android.os.Looper
import android.os.StrictMode
import android.util.Log
import android.view.Surface

import androidx.camera.core.impl.B_2
import androidx.camera.core.impl.D_2
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.E_2
import androidx.camera.core.impl.J_2
import androidx.lifecycle.F_2
import androidx.lifecycle.G_2
import androidx.lifecycle.H_2
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.audio.AudioManagerCompat
import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.work.impl.constraints.controllers.c_2

import appcheck.AppCheckClient
import appcheck.StoredToken
import appcheck.TokenStorage
import appcheck.TokenType
import appcheckapi.BaseToken
import availability.PlayServicesAvailability
import availability.PlayServicesVersion
import callbacks.OutputCloseCallback
import app.tasks2.TaskCompletionSource as ResultSource
import components.ProviderSet
import components.SettableProvider
import dualprocessing.DualInputSurfaceRelease
import dualprocessing.DualSurfaceEngine
import events.CallbackSet
import events.EngineCallback
import fonts.TypefaceTarget
import functional.EventConsumer
import gl.GlChecks
import imaging.SurfaceOutputEvent
import imaging.SurfaceRequestInfo
import imaging.TransformDispatch
import imaging.TransformInfo
import mapping.StatusMapper
import observe.ChangeHandler
import observe.CombinedLiveData
import observe.HandlerObserver
import processing.InputSurfaceRelease
import processing.OutputSurface
import processing.SurfaceProcessorEngine
import providers.ValueProvider
import requests.RequestGroup
import safetynet.SafetyNetApiClient
import safetynet.SafetyNetApis
import session.SessionCallbackHolder
import support.WorkId
import threading.ThreadConfig
import threading.ThreadResult
import work.StopToken
import work.WorkExecutionCallback
import work.WorkProcessor
import work.WorkRunner
import workforeground.ForegroundStarter
import workfutures.CancelledState
import workfutures.SettableWorkFuture
import workscheduling.TimeoutScheduler
import worktrackers.StateTracker
import wrappers.TaskWrapper

import com.google.android.gms.internal.mlkit_vision_barcode.s8
import com.google.common.util.concurrent.A_2

import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONException
import org.json.JSONObject

/**
 * One Runnable type for many actions: type picks the action in run(), and context and data are
 * cast to whatever that action expects.
 */
class TaskRunnable(
    @JvmField val context: Any?, // Shared object 2
    @JvmField val data: Any?, // Shared object 1
    @JvmField val type: Int // Selects which action run() performs
) : Runnable {

    // Constructor for type 1
    constructor(worker: TaskQueue?, task: Task?) : this(task, worker, 1)

    // Constructor for type 11
    constructor(ctx: Context?, resultCallback: ResultSource?) : this(ctx, resultCallback, 11)

    /**
     * Any type that is not listed, negative ones included, falls through to the last action.
     */
    override fun run() {
        when (type) {
            0 -> handle_0_MmsTask()
            1 -> handle_1_ExecuteTask()
            2 -> handle_2_ListenToSource()
            3 -> handle_3_CountDownLatch()
            4 -> handle_4_RetrieveCache()
            5 -> handle_5_SaveCache()
            6 -> handle_6_CreateCapturePreview()
            7 -> handle_7_CreateAnalysisPreview()
            8 -> handle_8_AddListener()
            9 -> handle_9_CreateVideoPreview()
            10 -> handle_10_CreateVideoCapture()
            11 -> handle_11_ConnectSafetyNet()
            12 -> handle_12_InitContextProviders()
            13 -> handle_13_AddApiProvider()
            14 -> handle_14_ExecuteRunnable()
            15 -> handle_15_ExecuteSetResult()
            16 -> handle_16_NotifyObservers()
            17 -> handle_17_ObserveInternalWorkInfo()
            18 -> handle_18_FindAllConstraintsDeadlineTime()
            19 -> handle_19_InternalSetStopReason()
            20 -> handle_20_InternalOnConstraintsStateChangedDeadlineTime()
            21 -> handle_21_LoadFontIntoReference()
            22 -> handle_22_ObserveForegroundInfo()
            23 -> handle_23_RemoveObserver()
            24 -> handle_24_ObserveForever()
            25 -> handle_25_ReleaseObserver()
            26 -> handle_26_ReportSurfaceTermination()
            27 -> handle_27_DispatchPlayerCommand()
            28 -> handle_28_OpenContentUri()
            else -> handle_29_HandleMessage()
        }
    }

    /**
     * The action runs and the handle is stored before the callback, so the callback sees the
     * assigned handle.
     */
    private fun handle_0_MmsTask() {
        val mmsTask = context as Task
        val async = data as TaskHandle
        async.action.run()
        mmsTask.handle = async
        mmsTask.callback.run()
    }

    /**
     * This runs under the queue's lock, so moving the task from waiting to active and dispatching
     * it form one step.
     */
    private fun handle_1_ExecuteTask() {
        val worker = data as TaskQueue
        val task = context as Task
        synchronized(worker) {
            // The snapshot is taken before this task is added to active, so the loop below
            // re-dispatches only tasks that were already active.
            val copy = HashSet(worker.active)
            worker.waiting.remove(task)
            worker.active.add(task)

            val handle = task.handle
            val owner = handle?.owner
            // The checks short-circuit, so owner.target is cast only when both the handle and its
            // owner are non-null.
            if (handle == null || owner == null || !(owner.target as TaskTarget).isActive()) {
                if (task.handle?.key() != null) {
                    (worker.byKey as HashMap<Any?, Any?>).remove(task.handle?.key())
                }
            }
            worker.dispatch(task)

            for (next in copy) {
                worker.dispatch(next as Task)
            }
        }
    }

    private fun handle_2_ListenToSource() {
        val activity = context as CombinedLiveData
        val stateView = ChangeHandler(0, activity)
        val observer = HandlerObserver(stateView)

        val source = data as G_2? ?: throw NullPointerException("source cannot be null")
        val liveData = F_2(source, observer)

        // Each source maps to one entry; putIfAbsent returns the earlier entry, and an entry
        // holding a different observer is rejected.
        val existing = activity.sources.putIfAbsent(source, liveData) as F_2?
        if (existing != null && existing.b !== observer) {
            throw IllegalArgumentException("This source was already added with the different observer")
        }
        // The source is observed only when it was newly added and the mediator already has active
        // observers.
        if (existing == null && activity.hasActiveObservers()) {
            source.observeForever(liveData)
        }
    }

    /**
     * The latch is counted down in finally, so waiting threads are released even if run() throws.
     */
    private fun handle_3_CountDownLatch() {
        val executor = context as BlockingTask
        val latch = data as CountDownLatch
        try {
            executor.run()
        } finally {
            latch.countDown()
        }
    }

    private fun handle_4_RetrieveCache() {
        val storedToken: StoredToken?
        val apiClient = context as AppCheckClient
        val tokenToLog = TokenStorage.log.tag as String

        val storage = apiClient.storage.preferences
        val tokenType = (storage.get() as SharedPreferences)
            .getString("com.google.firebase.appcheck.TOKEN_TYPE", null)
        val cachedToken = (storage.get() as SharedPreferences)
            .getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null)

        // A missing type or token yields no cached token rather than an error.
        storedToken = if (tokenType == null || cachedToken == null) {
            null
        } else {
            try {
                when (TokenType.valueOf(tokenType)) {
                    TokenType.DEFAULT_APP_CHECK_TOKEN -> StoredToken.fromJson(cachedToken)
                    TokenType.UNKNOWN_APP_CHECK_TOKEN -> StoredToken.fromRawToken(cachedToken)
                    else -> {
                        android.util.Log.e(tokenToLog, "Reached unreachable section in #retrieveAppCheckToken()", null)
                        null
                    }
                }
            } catch (e: IllegalArgumentException) {
                android.util.Log.e(
                    tokenToLog,
                    "Failed to parse TokenType of stored token  with type [$tokenType] with exception: ${e.message}",
                    null
                )
                (storage.get() as SharedPreferences).edit()
                    .remove("com.google.firebase.appcheck.APP_CHECK_TOKEN")
                    .remove("com.google.firebase.appcheck.TOKEN_TYPE")
                    .apply()
                null
            }
        }

        // A failed or empty read leaves any cachedToken already held in memory unchanged.
        if (storedToken != null) {
            apiClient.cachedToken = storedToken
        }
        val callback = data as ResultSource
        // The callback always completes with null; it only signals that the read has finished.
        callback.setResult(null)
    }

    /**
     * A StoredToken is written as JSON with token, receivedAt and expiresIn, and the type is
     * marked DEFAULT_APP_CHECK_TOKEN.
     */
    private fun handle_5_SaveCache() {
        val storage = (context as AppCheckClient).storage
        val tokenToCache = data as BaseToken
        val preferences = storage.preferences

        if (tokenToCache is StoredToken) {
            val editor = (preferences.get() as SharedPreferences).edit()
            var serialized: String? = null
            try {
                val json = JSONObject()
                json.put("token", tokenToCache.token)
                json.put("receivedAt", tokenToCache.receivedAt)
                json.put("expiresIn", tokenToCache.expiresIn)
                serialized = json.toString()
            } catch (e1: JSONException) {
                Log.e("I2.b", "Could not serialize token: " + e1.message)
            }
            // If serialization failed, serialized is null, and putString with null removes the
            // key, so a later read finds no token and returns null.
            editor.putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", serialized)
                .putString("com.google.firebase.appcheck.TOKEN_TYPE", TokenType.DEFAULT_APP_CHECK_TOKEN.name)
                .apply()
        } else {
            (preferences.get() as SharedPreferences).edit()
                .putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", tokenToCache.token)
                .putString("com.google.firebase.appcheck.TOKEN_TYPE", TokenType.UNKNOWN_APP_CHECK_TOKEN.name)
                .apply()
        }
    }

    private fun handle_6_CreateCapturePreview() {
        val engine = context as SurfaceProcessorEngine
        val config = data as OutputSurface

        val executor = engine.glExecutor
        val surface = config.getSurface(executor, OutputCloseCallback(engine, config, 1))
        engine.renderer.registerOutputSurface(surface)
        engine.outputSurfaces.put(config, surface)
    }

    private fun handle_7_CreateAnalysisPreview() {
        val engine = context as SurfaceProcessorEngine
        val request = data as SurfaceRequestInfo
        engine.inputSurfaceCount++
        val renderer = engine.renderer
        // Both checks run before the SurfaceTexture is built, because a SurfaceTexture made from a
        // texture name attaches to the GL context of the calling thread.
        GlChecks.checkInitialized(true, renderer.initialized)
        GlChecks.checkGlThread(renderer.glThread)
        // The buffer size matches the requested resolution, so producer frames arrive at that
        // size.
        val texture1 = SurfaceTexture(renderer.textureId).apply {
            setDefaultBufferSize(request.resolution.getWidth(), request.resolution.getHeight())
        }
        val surface1 = Surface(texture1)
        val executor = engine.glExecutor
        val writeSurface = EngineCallback(engine, request, 3)
        val readSurface: TransformInfo?
        synchronized(request.lock) {
            request.transformListener = writeSurface
            request.transformExecutor = executor
            readSurface = request.transformInfo
        }
        // Transform info that was already present is delivered once on the GL executor.
        if (readSurface != null) {
            executor.execute(
                TransformDispatch(writeSurface, readSurface, 0)
            )
        }

        request.provideSurface(surface1, engine.glExecutor, InputSurfaceRelease(engine, request, texture1, surface1))
        // Frame callbacks are posted to glHandler, so they run on the GL thread; the listener is
        // attached after the surface has been handed to the request.
        texture1.setOnFrameAvailableListener(engine, engine.glHandler)
    }

    private fun handle_8_AddListener() {
        val engine = context as OutputSurface
        // The consumer is read from the reference when the task runs, not when it was created.
        val wrap = data as AtomicReference<*>
        (wrap.get() as EventConsumer).accept(SurfaceOutputEvent(engine))
    }

    private fun handle_9_CreateVideoPreview() {
        val engine = context as DualSurfaceEngine
        engine.inputSurfaceCount++
        val request = data as SurfaceRequestInfo
        val renderer = engine.renderer
        GlChecks.checkInitialized(true, renderer.initialized)
        // The same initialization and GL-thread checks are made here, before the texture is
        // created.
        GlChecks.checkGlThread(renderer.glThread)
        val primary = request.primary
        // The primary input uses its own texture; the secondary one also drives frame callbacks
        val textureId = if (primary) renderer.primaryTextureId else renderer.secondaryTextureId
        val texture = SurfaceTexture(textureId)
        val resolution = request.resolution
        texture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight())
        val surface = Surface(texture)
        val release = DualInputSurfaceRelease(engine, texture, surface)
        request.provideSurface(surface, engine.glExecutor, release)
        if (primary) {
            engine.primaryTexture = texture
        } else {
            engine.secondaryTexture = texture
            texture.setOnFrameAvailableListener(engine, engine.glHandler)
        }
    }

    private fun handle_10_CreateVideoCapture() {
        val engine = context as DualSurfaceEngine
        val config = data as OutputSurface

        val executor = engine.glExecutor
        val surface =
            config.getSurface(executor, OutputCloseCallback(engine, config, 2))
        engine.renderer.registerOutputSurface(surface)
        engine.outputSurfaces.put(config, surface)
    }

    private fun handle_11_ConnectSafetyNet() {
        val versionCode = PlayServicesVersion.versionCode
        val googleApi = PlayServicesAvailability.instance
        val browserContext = context as Context?
        val result = googleApi.checkAvailability(browserContext, versionCode)
        val callback = data as ResultSource

        // Zero means Play services is available; any other code fails the callback, and codes not
        // listed are reported as "Unknown error."
        if (result != 0) {
            val reason = when (result) {
                1 -> "Google Play services is missing on this device."
                2 -> "The installed version of Google Play services is out of date."
                3 -> "The installed version of Google Play services has been disabled on this device."
                9 -> "The version of the Google Play services installed on this device is not authentic."
                18 -> "Google Play services is currently being updated on this device."
                else -> "Unknown error."
            }
            val errorMessage = "SafetyNet unavailable; unable to connect to Google Play Services: $reason"
            callback.setException(IllegalStateException(errorMessage))
        } else {
            // The connection is bound to the main looper, whichever thread this task runs on.
            val connection = com.google.android.gms.common.api.e_2(
                StatusMapper(4),
                Looper.getMainLooper()
            )
            callback.setResult(SafetyNetApiClient(browserContext, null, SafetyNetApis.api, null, connection))
        }
    }

    /**
     * EMPTY marks a provider that has not been set yet; a second call throws.
     */
    private fun handle_12_InitContextProviders() {
        val engine = context as SettableProvider
        val p = data as ValueProvider?
        if (engine.delegate !== SettableProvider.EMPTY) {
            throw IllegalStateException("provide() can be called only once.")
        } else {
            // The handler is cleared and the delegate set under the same lock; the waiting
            // handler is then handed the provider.
            val waiting = synchronized(engine) {
                val handler = engine.handler
                engine.handler = null
                engine.delegate = p
                handler
            }
            waiting?.accept(p)
        }
    }

    private fun handle_13_AddApiProvider() {
        val engine = context as ProviderSet
        val p = data as ValueProvider?
        synchronized(engine) {
            // While values is still null, providers are queued; afterwards each one is resolved
            // right away with get().
            if (engine.values == null) {
                engine.pendingProviders.add(p)
            } else {
                engine.values.add(p!!.get())
            }
        }
    }

    private fun handle_14_ExecuteRunnable() {
        val w = context as ThreadConfig
        val p = data as Runnable
        // The priority and StrictMode policy apply to the current thread and stay in effect after
        // the runnable returns.
        android.os.Process.setThreadPriority(w.priority)
        val c: StrictMode.ThreadPolicy? = w.threadPolicy
        if (c != null) {
            StrictMode.setThreadPolicy(c)
        }
        p.run()
    }

    private fun handle_15_ExecuteSetResult() {
        val w = context as Callable<*>
        val d = data as TaskWrapper
        val newTask = d.task as ThreadResult
        // Only Exception is caught and passed to setError; an Error propagates out of run().
        try {
            // Runs the Callable and completes the task with its result or error
            val result = w.call()
            newTask.setResult(result)
        } catch (e: Exception) {
            newTask.setError(e)
        }
    }

    private fun handle_16_NotifyObservers() {
        val w = context as WorkProcessor
        val q = data as WorkId?
        synchronized(w.lock) {
            val rootItems = w.listeners as ArrayList<WorkExecutionCallback>
            for (obs in rootItems) {
                obs.onExecuted(q, false)
            }
        }
    }

    private fun handle_17_ObserveInternalWorkInfo() {
        val runner = context as WorkRunner
        val params = data as SettableWorkFuture?
        if (runner.resultFuture.value is CancelledState) {
            params!!.cancel(true)
        }
    }

    private fun handle_18_FindAllConstraintsDeadlineTime() {
        val allTopics = HashSet<Any?>()
        val maybeAllRequest = context as RequestGroup?
        if (maybeAllRequest != null) {
            allTopics.addAll(maybeAllRequest.members)
        }
        (data as SessionCallbackHolder).callbacks as CallbackSet
    }

    private fun handle_19_InternalSetStopReason() {
        val request = context as TimeoutScheduler
        val processor = data as StopToken?

        request.launcher.stopWork(processor, 3)
    }

    private fun handle_20_InternalOnConstraintsStateChangedDeadlineTime() {
        val constraints = context as List<c_2>
        val delay = data as StateTracker

        // Each controller receives the tracker's current state, in list order.
        for (controller in constraints) {
            controller.a(delay.currentState)
        }
    }

    private fun handle_21_LoadFontIntoReference() {
        val m = context as TypefaceTarget
        val typeface = data as Typeface?
        m.applyTypeface(typeface)
    }

    private fun handle_22_ObserveForegroundInfo() {
        val starter = context as ForegroundStarter
        val j = data as SettableWorkFuture
        // Cancellation is passed on; otherwise j takes its result from the worker's foreground
        // info future.
        if (starter.future.value is CancelledState) {
            j.cancel(true)
        } else {
            j.setFuture(starter.worker.getForegroundInfoAsync())
        }
    }

    private fun handle_23_RemoveObserver() {
        val camera = context as D_2
        val m = data as H_2?
        camera.o().g().removeObserver(m)
    }

    private fun handle_24_ObserveForever() {
        val camera = context as B_2
        val m = data as E_2?
        camera.g().observeForever(m)
    }

    private fun handle_25_ReleaseObserver() {
        val repository = context as J_2
        val m = data as D_2?
        synchronized(repository.a) {
            repository.c.remove(m)
            if (repository.c.isEmpty()) {
                repository.e.a(null)
                repository.e = null
                repository.d = null
            }
        }
    }

    private fun handle_26_ReportSurfaceTermination() {
        val w = context as DeferrableSurface
        val m = data as String?
        try {
            w.e.get()
            w.e(DeferrableSurface.n.decrementAndGet(), DeferrableSurface.m.get(), "Surface terminated")
        } catch (error: Exception) {
            s8.c("DeferrableSurface", "Unexpected surface termination for $w\nStack Trace:\n$m")
            synchronized(w.a) {
                throw IllegalArgumentException(
                    String.format(
                        "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                        *arrayOf<Any?>(w, w.c, w.b)
                    ), error
                )
            }
        }
    }

    private fun handle_27_DispatchPlayerCommand() {
        val w = context as SimpleBasePlayer?
        val m = data as A_2?
        SimpleBasePlayer.p(w, m)
    }

    private fun handle_28_OpenContentUri() {
        val w = context as Context?
        val m = data as ConditionVariable?
        AudioManagerCompat.a(w, m)
    }

    private fun handle_29_HandleMessage() {
        val nextItem = context as MediaMetricsListener?
        val action = data as TrackChangeEvent?
        MediaMetricsListener.d(nextItem, action)
    }
}
