package app.tasks

import android.app.job.JobParameters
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
 * Bundles many unrelated one-shot actions into a single Runnable. The type code picks the action,
 * and context and data are cast inside that action, so callers must pass objects of exactly the
 * types it expects or run() fails with a ClassCastException. The secondary constructors swap
 * argument order: the type 1 constructor stores task as context and queue as data, and the type 11
 * constructor stores the Context as context and the result source as data.
 */
class TaskRunnable(
    @JvmField val context: Any?, // Shared object 2
    @JvmField val data: Any?, // Shared object 1
    @JvmField val type: Int // Selects which action run() performs
) : Runnable {

    // Constructor for type 1
    constructor(queue: TaskQueue?, task: Task?) : this(task, queue, 1)

    // Constructor for type 11
    constructor(ctx: Context?, resultCallback: ResultSource?) : this(ctx, resultCallback, 11)

    /**
     * Any type outside 0 to 28, including negative values, falls through to reportTrackChange
     * instead of failing.
     */
    override fun run() {
        when (type) {
            0 -> runHandle()
            1 -> executeTask()
            2 -> listenToSource()
            3 -> runAndCountDown()
            4 -> retrieveCache()
            5 -> saveCache()
            6 -> registerOutputSurface()
            7 -> provideInputSurface()
            8 -> sendOutputEvent()
            9 -> provideDualInputSurface()
            10 -> registerDualOutputSurface()
            11 -> connectSafetyNet()
            12 -> setProvider()
            13 -> addProvider()
            14 -> executeRunnable()
            15 -> executeSetResult()
            16 -> notifyObservers()
            17 -> forwardCancellation()
            18 -> collectTopics()
            19 -> stopTimedOutWork()
            20 -> applyTrackerState()
            21 -> applyTypeface()
            22 -> observeForegroundInfo()
            23 -> removeObserver()
            24 -> observeForever()
            25 -> removeReleasedCamera()
            26 -> reportSurfaceTermination()
            27 -> finishPlayerOperation()
            28 -> initAudioManager()
            else -> reportTrackChange()
        }
    }

    /**
     * Runs the handle's action first, then attaches the handle to the task, then runs the task's
     * callback. If the action throws, the handle is not stored and the callback never runs.
     */
    private fun runHandle() {
        val task = context as Task
        val handle = data as TaskHandle
        handle.action.run()
        task.handle = handle
        task.callback.run()
    }

    /**
     * Moves the task from waiting to active and dispatches it, then dispatches every task that was
     * already active. All of this happens while holding the queue's monitor.
     */
    private fun executeTask() {
        val queue = data as TaskQueue
        val task = context as Task
        synchronized(queue) {
            // The snapshot is taken before the new task is added, so the loop below dispatches
            // only tasks that were active before, and the new task is dispatched once. Iterating
            // the copy also lets dispatch change queue.active without disturbing the loop.
            val copy = HashSet(queue.active)
            queue.waiting.remove(task)
            queue.active.add(task)

            val handle = task.handle
            val owner = handle?.owner
            // If the handle, its owner or an active target is missing, the task's key entry is
            // removed from byKey. The task is still dispatched below, so an inactive owner target
            // loses only its key mapping.
            if (handle == null || owner == null || !(owner.target as TaskTarget).isActive()) {
                if (task.handle?.key() != null) {
                    (queue.byKey as HashMap<Any?, Any?>).remove(task.handle?.key())
                }
            }
            queue.dispatch(task)

            for (next in copy) {
                queue.dispatch(next as Task)
            }
        }
    }

    /**
     * Registers data as a source of the mediator, pairing it with a newly built observer wrapped
     * around a change handler.
     */
    private fun listenToSource() {
        val mediator = context as CombinedLiveData
        val handler = ChangeHandler(0, mediator)
        val observer = HandlerObserver(handler)

        // A null source fails here, before the mediator's map is touched.
        val source = data as G_2? ?: throw NullPointerException("source cannot be null")
        val liveData = F_2(source, observer)

        // putIfAbsent keeps the first registration, and the stored observer is compared by
        // identity. Each call builds a fresh observer, so a source that is already registered
        // makes this call throw.
        val existing = mediator.sources.putIfAbsent(source, liveData) as F_2?
        if (existing != null && existing.b !== observer) {
            throw IllegalArgumentException("This source was already added with the different observer")
        }
        // Only a newly added source is subscribed here, and only when the mediator already has
        // active observers. Otherwise the pair is stored but not observed by this call.
        if (existing == null && mediator.hasActiveObservers()) {
            source.observeForever(liveData)
        }
    }

    /**
     * The latch is counted down in finally, so a thread waiting on it is released even when the
     * task throws. The exception still propagates out of run().
     */
    private fun runAndCountDown() {
        val task = context as BlockingTask
        val latch = data as CountDownLatch
        try {
            task.run()
        } finally {
            latch.countDown()
        }
    }

    /**
     * Restores a persisted token from shared preferences into the client's cached token, then
     * completes the result source with null. The result carries no value, so callers only learn
     * that loading has finished.
     */
    private fun retrieveCache() {
        val storedToken: StoredToken?
        val apiClient = context as AppCheckClient
        val tokenToLog = TokenStorage.log.tag as String

        val storage = apiClient.storage.preferences
        val tokenType = (storage.get() as SharedPreferences)
            .getString("com.google.firebase.appcheck.TOKEN_TYPE", null)
        val cachedToken = (storage.get() as SharedPreferences)
            .getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null)

        // Both entries must be present. If either is missing, nothing is restored and preferences
        // are left unchanged.
        storedToken = if (tokenType == null || cachedToken == null) {
            null
        } else {
            try {
                // valueOf throws IllegalArgumentException for a name that matches no TokenType
                // constant, which lands in the catch below.
                when (TokenType.valueOf(tokenType)) {
                    // saveCache writes default tokens as JSON and other tokens as the bare string,
                    // so the stored type chooses the matching parser.
                    TokenType.DEFAULT_APP_CHECK_TOKEN -> StoredToken.fromJson(cachedToken)
                    TokenType.UNKNOWN_APP_CHECK_TOKEN -> StoredToken.fromRawToken(cachedToken)
                    else -> {
                        android.util.Log.e(tokenToLog, "Reached unreachable section in #retrieveAppCheckToken()", null)
                        null
                    }
                }
            } catch (e: IllegalArgumentException) {
                // Both keys are removed together, so the unreadable pair is gone from preferences
                // and later loads find nothing to restore.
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

        // A null result leaves whatever token the client already cached in place.
        if (storedToken != null) {
            apiClient.cachedToken = storedToken
        }
        // If something above throws an exception other than IllegalArgumentException, this line is
        // not reached and the result source stays incomplete.
        val callback = data as ResultSource
        callback.setResult(null)
    }

    /**
     * Persists a token and its type as a pair, so retrieveCache can pick the parser. A StoredToken
     * becomes JSON with token, receivedAt and expiresIn and is tagged DEFAULT. Any other BaseToken
     * is stored as its raw token string and tagged UNKNOWN.
     */
    private fun saveCache() {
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
            // If serialization failed, serialized is still null. SharedPreferences treats
            // putString with null as removing the key, so only the type is left and retrieveCache
            // then restores nothing.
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

    /**
     * Obtains the output's Surface on the GL executor with a close callback bound to this engine
     * and config. The surface is registered with the renderer first and then recorded under its
     * config in outputSurfaces.
     */
    private fun registerOutputSurface() {
        val engine = context as SurfaceProcessorEngine
        val config = data as OutputSurface

        val executor = engine.glExecutor
        val surface = config.getSurface(executor, OutputCloseCallback(engine, config, 1))
        engine.renderer.registerOutputSurface(surface)
        engine.outputSurfaces.put(config, surface)
    }

    /**
     * Creates an input Surface backed by the renderer's texture, sizes it to the request's
     * resolution and hands it to the requester. Frames are then routed to the engine on its GL
     * handler.
     */
    private fun provideInputSurface() {
        val engine = context as SurfaceProcessorEngine
        val request = data as SurfaceRequestInfo
        engine.inputSurfaceCount++
        val renderer = engine.renderer
        // A SurfaceTexture built from a texture name attaches to the GL context current on the
        // calling thread. That is why the renderer must be initialized and this code must run on
        // its GL thread.
        GlChecks.checkInitialized(true, renderer.initialized)
        GlChecks.checkGlThread(renderer.glThread)
        val texture = SurfaceTexture(renderer.textureId).apply {
            setDefaultBufferSize(request.resolution.getWidth(), request.resolution.getHeight())
        }
        val surface = Surface(texture)
        val executor = engine.glExecutor
        val transformListener = EngineCallback(engine, request, 3)
        val transformInfo: TransformInfo?
        synchronized(request.lock) {
            request.transformListener = transformListener
            request.transformExecutor = executor
            transformInfo = request.transformInfo
        }
        // Info that arrived before the listener existed is delivered once, asynchronously, on the
        // GL executor.
        if (transformInfo != null) {
            executor.execute(
                TransformDispatch(transformListener, transformInfo, 0)
            )
        }

        // The release callback receives both the texture and the surface, so it can release them
        // when the requester is done.
        request.provideSurface(surface, engine.glExecutor, InputSurfaceRelease(engine, request, texture, surface))
        // The frame listener is attached after the surface is provided, and its callbacks are
        // delivered on engine.glHandler.
        texture.setOnFrameAvailableListener(engine, engine.glHandler)
    }

    /**
     * The consumer is read when this runs rather than when it was scheduled, so whichever consumer
     * the reference holds at that moment receives the event. A null reference fails the cast.
     */
    private fun sendOutputEvent() {
        val output = context as OutputSurface
        val consumerRef = data as AtomicReference<*>
        (consumerRef.get() as EventConsumer).accept(SurfaceOutputEvent(output))
    }

    /**
     * Works like provideInputSurface, but request.primary picks one of two renderer textures.
     */
    private fun provideDualInputSurface() {
        val engine = context as DualSurfaceEngine
        engine.inputSurfaceCount++
        val request = data as SurfaceRequestInfo
        val renderer = engine.renderer
        GlChecks.checkInitialized(true, renderer.initialized)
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
        // Textures are kept by role, so a later request for the same role replaces the stored
        // texture reference. Only the secondary texture gets a frame listener.
        if (primary) {
            engine.primaryTexture = texture
        } else {
            engine.secondaryTexture = texture
            texture.setOnFrameAvailableListener(engine, engine.glHandler)
        }
    }

    /**
     * Works like registerOutputSurface for the dual engine, using close-callback kind 2 instead of
     * 1.
     */
    private fun registerDualOutputSurface() {
        val engine = context as DualSurfaceEngine
        val config = data as OutputSurface

        val executor = engine.glExecutor
        val surface =
            config.getSurface(executor, OutputCloseCallback(engine, config, 2))
        engine.renderer.registerOutputSurface(surface)
        engine.outputSurfaces.put(config, surface)
    }

    /**
     * Checks Play services availability against the required version code. A nonzero result fails
     * the result source, and zero completes it with a new API client.
     */
    private fun connectSafetyNet() {
        val versionCode = PlayServicesVersion.versionCode
        val availability = PlayServicesAvailability.instance
        val ctx = context as Context?
        val result = availability.checkAvailability(ctx, versionCode)
        val callback = data as ResultSource

        if (result != 0) {
            // For example, result 2 produces "SafetyNet unavailable; unable to connect to Google
            // Play Services: The installed version of Google Play services is out of date." Codes
            // not listed end in "Unknown error.".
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
            val connection = com.google.android.gms.common.api.e_2(
                StatusMapper(4),
                Looper.getMainLooper()
            )
            callback.setResult(SafetyNetApiClient(ctx, null, SafetyNetApis.api, null, connection))
        }
    }

    /**
     * Sets the provider once. A second call finds the delegate no longer EMPTY and throws.
     */
    private fun setProvider() {
        val settable = context as SettableProvider
        val provider = data as ValueProvider?
        if (settable.delegate !== SettableProvider.EMPTY) {
            throw IllegalStateException("provide() can be called only once.")
        } else {
            // The handler is cleared and the delegate set under the same lock; the waiting
            // handler is then handed the provider.
            val waiting = synchronized(settable) {
                val handler = settable.handler
                settable.handler = null
                settable.delegate = provider
                handler
            }
            // The waiting handler is called after the lock is released, so its code runs without
            // holding settable's monitor.
            waiting?.accept(provider)
        }
    }

    /**
     * Before values exists, providers are queued in pendingProviders. After that, each provider is
     * resolved right away with get() while the lock is held. A null provider reaches get() only in
     * the second case, where !! throws.
     */
    private fun addProvider() {
        val providers = context as ProviderSet
        val provider = data as ValueProvider?
        synchronized(providers) {
            if (providers.values == null) {
                providers.pendingProviders.add(provider)
            } else {
                providers.values.add(provider!!.get())
            }
        }
    }

    /**
     * Applies the configured priority and the optional StrictMode policy to the current thread
     * before running. Nothing here restores them, so they stay on the thread after the runnable
     * returns.
     */
    private fun executeRunnable() {
        val config = context as ThreadConfig
        val runnable = data as Runnable
        android.os.Process.setThreadPriority(config.priority)
        val policy: StrictMode.ThreadPolicy? = config.threadPolicy
        if (policy != null) {
            StrictMode.setThreadPolicy(policy)
        }
        runnable.run()
    }

    private fun executeSetResult() {
        val callable = context as Callable<*>
        val wrapper = data as TaskWrapper
        val task = wrapper.task as ThreadResult
        try {
            // Runs the Callable and completes the task with its result or error
            val result = callable.call()
            task.setResult(result)
        } catch (e: Exception) {
            task.setError(e)
        }
    }

    /**
     * Calls each listener with the id and false while holding processor.lock. The list is iterated
     * directly, so a listener must not change it during the call.
     */
    private fun notifyObservers() {
        val processor = context as WorkProcessor
        val id = data as WorkId?
        synchronized(processor.lock) {
            val listeners = processor.listeners as ArrayList<WorkExecutionCallback>
            for (listener in listeners) {
                listener.onExecuted(id, false)
            }
        }
    }

    private fun forwardCancellation() {
        val runner = context as WorkRunner
        val future = data as SettableWorkFuture?
        if (runner.resultFuture.value is CancelledState) {
            future!!.cancel(true)
        }
    }

    private fun collectTopics() {
        val allTopics = HashSet<Any?>()
        val maybeAllRequest = context as RequestGroup?
        if (maybeAllRequest != null) {
            allTopics.addAll(maybeAllRequest.members)
        }
        (data as SessionCallbackHolder).callbacks as CallbackSet
    }

    /**
     * The stop is reported with the platform's timeout stop reason, and the token identifies the
     * work to stop.
     */
    private fun stopTimedOutWork() {
        val limiter = context as TimeoutScheduler
        val token = data as StopToken?

        limiter.launcher.stopWork(token, JobParameters.STOP_REASON_TIMEOUT)
    }

    private fun applyTrackerState() {
        val constraints = context as List<c_2>
        val tracker = data as StateTracker

        // The tracker's current state is read again for each controller, and controllers receive
        // it in list order.
        for (controller in constraints) {
            controller.a(tracker.currentState)
        }
    }

    /**
     * A null typeface is passed through to the target as is.
     */
    private fun applyTypeface() {
        val target = context as TypefaceTarget
        val typeface = data as Typeface?
        target.applyTypeface(typeface)
    }

    private fun observeForegroundInfo() {
        val starter = context as ForegroundStarter
        val future = data as SettableWorkFuture
        // Cancellation is passed on; otherwise future takes its result from the worker's foreground
        // info future.
        if (starter.future.value is CancelledState) {
            // cancel(true) asks for interruption of any running work behind the future.
            future.cancel(true)
        } else {
            future.setFuture(starter.worker.getForegroundInfoAsync())
        }
    }

    private fun removeObserver() {
        val camera = context as D_2
        val observer = data as H_2?
        camera.o().g().removeObserver(observer)
    }

    private fun observeForever() {
        val camera = context as B_2
        val observer = data as E_2?
        camera.g().observeForever(observer)
    }

    private fun removeReleasedCamera() {
        val repository = context as J_2
        val camera = data as D_2?
        synchronized(repository.a) {
            repository.c.remove(camera)
            if (repository.c.isEmpty()) {
                repository.e.a(null)
                repository.e = null
                repository.d = null
            }
        }
    }

    private fun reportSurfaceTermination() {
        val surface = context as DeferrableSurface
        val stackTrace = data as String?
        try {
            surface.e.get()
            surface.e(DeferrableSurface.n.decrementAndGet(), DeferrableSurface.m.get(), "Surface terminated")
        } catch (error: Exception) {
            // The stack trace string in data is used only in this log message. The error is then
            // rethrown as an IllegalArgumentException built while holding surface.a, with the
            // original exception as its cause.
            s8.c("DeferrableSurface", "Unexpected surface termination for $surface\nStack Trace:\n$stackTrace")
            synchronized(surface.a) {
                throw IllegalArgumentException(
                    String.format(
                        "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                        *arrayOf<Any?>(surface, surface.c, surface.b)
                    ), error
                )
            }
        }
    }

    private fun finishPlayerOperation() {
        val player = context as SimpleBasePlayer?
        val operation = data as A_2?
        SimpleBasePlayer.p(player, operation)
    }

    private fun initAudioManager() {
        val ctx = context as Context?
        val ready = data as ConditionVariable?
        AudioManagerCompat.a(ctx, ready)
    }

    private fun reportTrackChange() {
        val listener = context as MediaMetricsListener?
        val event = data as TrackChangeEvent?
        MediaMetricsListener.d(listener, event)
    }
}
