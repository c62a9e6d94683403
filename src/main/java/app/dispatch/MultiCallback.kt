/*
 * Adapts a single object to many callback interfaces from camera, media, task, token and database
 * code, so one instance can be registered wherever any of them is expected. Each override casts
 * target to the type its call site supplies, then either forwards to a static helper or works on
 * that object's fields. Only callback, accept, convert, onComplete, createComponent, invoke with
 * one argument, and onSuccess branch on kind; the rest ignore it. No state is kept beyond the two
 * constructor values, so calls do not depend on each other, but a kind or target that does not
 * match the interface being called fails with a ClassCastException at the cast.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.camera.core.impl.J_2
import androidx.camera.core.impl.f0_2
import androidx.camera.core.impl.g0_2
import androidx.media3.common.FlagSet
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.ReorderingSeiMessageQueue
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.preload.BasePreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadManagerListener
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import androidx.media3.extractor.ts.SeiReader

import appcore.AppInstance

import callbacks.ResultHandler

import capture.CaptureNodeHost

import checks.Checks

import com.google.android.gms.internal.mlkit_vision_barcode.B0_2
import com.google.android.gms.internal.mlkit_vision_barcode.P6
import com.google.android.gms.internal.mlkit_vision_barcode.s8
import com.google.common.collect.X_2
import com.google.common.util.concurrent.A_2
import com.google.firebase.messaging.B_2
import com.google.firebase.messaging.E_2
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.H_2

import concurrent.FutureCompleter
import concurrent.FutureResolver

import container.ComponentLookup

import debugtoken.DebugTokenProvider
import debugtoken.TokenCall
import debugtoken.TokenRequest

import dev.steenbakker.mobile_scanner.o_2
import dev.steenbakker.mobile_scanner.q_2

import futures.AsyncTransform

import heartbeat.HeartbeatConsumer
import heartbeat.HeartbeatController

import io.flutter.plugins.firebase.appcheck.TokenChannelStreamHandler
import io.flutter.util.ViewUtils
import io.flutter.view.TextureRegistry

import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import preview.SurfaceRequestHandle
import preview.SurfaceSupplier

import processing.SettableSurfaceHolder
import processing.SurfaceOutputEntry

import registry.ComponentCreator
import registry.QualifiedKey

import sqlite.OpenHelper
import sqlite.OpenHelperConfig
import sqlite.OpenHelperFactory

import support.DatabaseCallback
import support.KindRunnable
import support.PairRunnable

import tasks.CompletionListener
import tasks.FailureListener
import tasks.ResultTask
import tasks.SuccessListener
import tasks.SuccessTransform
import tasks.TaskContinuation
import tasks.TaskHandle

import tokenapi.AppToken
import tokenapi.TokenListener

import tokencheck.ParsedToken
import tokencheck.RefreshScheduler
import tokencheck.TokenController

import useragent.UserAgentSource

// One callback class for many call sites; [kind] selects the behaviour and [target] is the captured object
class MultiCallback(val kind: Int, val target: Any) : f0_2, SuccessTransform, FailureListener, FutureResolver, ViewUtils.ViewVisitor, ComponentCreator, OpenHelperFactory, AsyncTransform, ListenerSet.IterationFinishedEvent<Any>, ListenerSet.Event<Any>, DefaultTrackSelector.TrackInfo.Factory, TrackSelectionUtil.AdaptiveTrackSelectionFactory, BinarySearchSeeker.SeekTimestampConverter, Consumer<Any>, ReorderingSeiMessageQueue.SeiConsumer, SuccessListener, TaskContinuation, CompletionListener, SurfaceSupplier {

    /**
     * Fixes kind at 27 and keeps the producer as target, which is the type onSurfaceRequested
     * reads from target.
     */
    constructor(plugin: q_2, producer: TextureRegistry.SurfaceProducer) : this(27, producer)

    /**
     * Schedules a retry after a failure, treating target as the RefreshScheduler whose delay,
     * future and executor are all read and replaced here.
     */
    override fun onFailure(exception: Exception) {
        val scheduler = target as RefreshScheduler
        scheduler.cancel()
        // Back off: 30 s first, then doubled up to 960 s
        scheduler.delaySeconds = if (scheduler.delaySeconds == -1L) 30L else if (scheduler.delaySeconds * 2L < 960L) scheduler.delaySeconds * 2L else 960L
        // A delay of -1 marks the first failure, so successive failures wait 30, 60, 120, 240, 480
        // and then 960 s, staying at 960 after that. Each new future runs a KindRunnable of kind 5
        // over the same scheduler once that delay has passed.
        scheduler.future = scheduler.executor.schedule(KindRunnable(5, scheduler), scheduler.delaySeconds, TimeUnit.SECONDS)
    }

    /**
     * Stores the completer on the object that kind selects, so that object can finish the future
     * later, and returns a text label for that future.
     */
    override public fun callback(completer: FutureCompleter): Any {
        return when (kind) {
            4 -> {
                (target as SettableSurfaceHolder).completer = completer
                "SettableFuture hashCode: " + target.hashCode()
            }
            5 -> {
                (target as SurfaceOutputEntry).closeCompleter = completer
                "SurfaceOutputImpl close future complete"
            }
            else -> {
                val repository = target as J_2
                // The completer is stored while the monitor of repository.a is held; the label, as
                // the block's last expression, is what synchronized returns.
                synchronized(repository.a) {
                    repository.e = completer
                    "CameraRepository-deinit"
                }
            }
        }
    }

    /**
     * Turns the Bundle result of a registration task into a string, checking keys in a fixed
     * order: registration_id, then unregistered, then error.
     */
    override fun then(task: TaskHandle): Any? {
        (target as ComponentLookup).javaClass
        // resultOrThrow is given IOException's class, and a null Bundle is reported as
        // SERVICE_NOT_AVAILABLE.
        val extras = task.resultOrThrow(IOException::class.java) as Bundle?
            ?: throw IOException("SERVICE_NOT_AVAILABLE")
        val token = extras.getString("registration_id")
        if (token != null) return token
        val unregistered = extras.getString("unregistered")
        if (unregistered != null) return unregistered
        val error = extras.getString("error")
        // RST is the one error value mapped to its own message; any other non-null error becomes
        // the IOException message unchanged.
        if ("RST" == error) throw IOException("INSTANCE_ID_RESET")
        if (error != null) throw IOException(error)
        // Reached only when none of the three keys holds a string; the Throwable adds a stack
        // trace to the warning before the call fails.
        Log.w("FirebaseMessaging", "Unexpected response: $extras", Throwable())
        throw IOException("SERVICE_NOT_AVAILABLE")
    }

    /**
     * Kind 18 hands each CuesWithTiming to the SubtitleExtractor helper, and every other kind
     * passes it to a on target.
     */
    override fun accept(o: Any) {
        when (kind) {
            18 -> SubtitleExtractor.a(target as SubtitleExtractor, o as CuesWithTiming)
            else -> (target as X_2).a(o as CuesWithTiming)
        }
    }

    /**
     * The handler's return value is cast to A_2, so any other return type fails here.
     */
    override fun apply(o: Any): A_2 = (target as ResultHandler).invoke(o) as A_2
    /**
     * If acquireLatestImage yields an image, it is logged as acquired by mistake and then closed.
     */
    override fun b(imageProxy: g0_2) {
        (target as CaptureNodeHost).javaClass
        // An IllegalStateException raised while acquiring or closing is caught and ignored, so the
        // method returns normally.
        try {
            val image = imageProxy.acquireLatestImage()
            if (image != null) {
                B0_2.a()
                s8.i("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $image")
                image.close()
            }
        } catch (e: IllegalStateException) {
        }
    }
    /**
     * Answers a camera surface request with a surface from the Flutter SurfaceProducer held in
     * target, with the size taken from the request.
     */
    override fun onSurfaceRequested(request: SurfaceRequestHandle) {
        val callback = o_2(request)
        val producer = target as TextureRegistry.SurfaceProducer
        producer.setCallback(callback)

        val resolution = request.resolution
        // For example, a 1280x720 request sizes the producer 1280 by 720 before its surface is
        // read.
        producer.setSize(resolution.width, resolution.height)

        val surface = producer.surface

        // The result runs on the thread that reports it, so no executor thread is left behind.
        // MultiListener kind 3 is handed this surface for the result.
        request.provide(surface, Executor(Runnable::run), MultiListener(3, surface))
    }
    override fun consume(timeUs: Long, array: ParsableByteArray) {
        SeiReader.a(target as SeiReader, timeUs, array)
    }
    override fun create(rendererIndex: Int, group: TrackGroup, iss: IntArray): List<*> = DefaultTrackSelector.b(target as DefaultTrackSelector.Parameters, rendererIndex, group, iss)
    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection = RandomTrackSelection.Factory.a(target as RandomTrackSelection.Factory, definition)
    /**
     * Maps a task result to a new ResultTask. Kind 1 starts a debug-token request. Every other
     * kind stores a fresh app token, schedules its refresh and notifies listeners.
     */
    override fun convert(o: Any): ResultTask {
        when (kind) {
            1 -> {
                val token = o as String
                val provider: DebugTokenProvider = this.target as DebugTokenProvider
                val request = TokenRequest(token)
                // The provider's executor and a TokenCall of kind 0 wrapping the request are
                // passed to P6.c, whose task is returned.
                return P6.c(provider.executor, TokenCall(provider, request, 0))
            }
            else -> {
                val controller = target as TokenController
                val appToken = o as AppToken
                controller.backgroundExecutor.execute(PairRunnable(controller, appToken, 5))
                controller.cachedToken = appToken
                val refreshManager = controller.refreshManager
                val parsed = if (appToken is ParsedToken) appToken else ParsedToken.fromRaw((appToken as ParsedToken).token)
                // The next refresh comes half the lifetime plus five minutes after receipt: a
                // token received at t with expiresIn 3,600,000 ms gets t + 1,800,000 + 300,000 = t
                // + 2,100,000.
                refreshManager.nextRefreshMillis = parsed.receivedAt + (parsed.expiresIn * 0.5).toLong() + 300000L
                // For short lifetimes that lands past expiry, so it is moved to one minute before
                // expiry: with expiresIn 400,000, t + 500,000 exceeds t + 400,000 and becomes t +
                // 340,000.
                if (refreshManager.nextRefreshMillis > parsed.receivedAt + parsed.expiresIn) refreshManager.nextRefreshMillis = parsed.receivedAt + parsed.expiresIn - 60000L
                // The delay passed is relative to the current time, so it is zero or negative when
                // the chosen moment has already passed.
                if (refreshManager.canSchedule()) refreshManager.scheduler.scheduleIn(refreshManager.nextRefreshMillis - System.currentTimeMillis())

                // Each registered token listener receives the new token through the Flutter App
                // Check stream handler.
                for (listener in controller.tokenListeners as ArrayList<TokenListener>) {
                    TokenChannelStreamHandler.a((listener as io.flutter.plugins.firebase.appcheck.c_2).a, appToken)
                }

                Checks.notNull(appToken)
                Checks.notEmpty((appToken as ParsedToken).token)

                val iterator = controller.resultListeners.iterator()
                if (iterator.hasNext()) {
                    iterator.next()!!.javaClass
                    throw ClassCastException()
                }

                return P6.e(appToken)
            }
        }
    }
    /**
     * Builds an open helper for a named database from the configuration, using target as the
     * Context.
     */
    override fun open(config: OpenHelperConfig): OpenHelper {
        val context = target as Context
        val callback = config.callback as DatabaseCallback
        val name = config.name
        // A missing name is rejected: both null and empty names throw before any helper is
        // created.
        if (name == null || name.isEmpty()) {
            throw IllegalArgumentException(
                "Must set a non-null database name to a configuration that uses the no backup " + "directory.")
        }
        return androidx.sqlite.db.framework.i_2(context, name, callback, true, true)
    }
    override fun onComplete(task: TaskHandle) {
        // Any kind other than 24 and 25 cancels target as a ScheduledFuture with false, so a run
        // that is already in progress is not interrupted.
        when (kind) {
            24 -> E_2.b(target as Intent)
            25 -> (target as H_2).b.d(null)
            else -> (target as ScheduledFuture<*>).cancel(false)
        }
    }
    /**
     * Kind 7 returns target itself as the component. Other kinds build a HeartbeatController from
     * the container, with target as the qualifier that picks the Executor.
     */
    override fun createComponent(container: ComponentLookup): Any {
        when (kind) {
            7 -> return target
            else -> {
                return HeartbeatController(
                    container.get(Context::class.java) as Context,
                    (container.get(AppInstance::class.java) as AppInstance).persistenceKey(),
                    container.setOf(QualifiedKey.of(HeartbeatConsumer::class.java)),
                    container.providerOf(UserAgentSource::class.java),
                    container.getQualified(target as QualifiedKey) as Executor
                )
            }
        }
    }
    /**
     * Kind 13 forwards the listener with a MediaSource target to a BasePreloadManager helper. Any
     * other kind forwards it with a PreloadException target to a different helper.
     */
    override fun invoke(o: Any) {
        when (kind) {
            13 -> BasePreloadManager.e(target as MediaSource, o as PreloadManagerListener)
            else -> BasePreloadManager.d(target as PreloadException, o as PreloadManagerListener)
        }
    }
    /**
     * Kind 22 reads target as FirebaseMessaging and acts on the B_2 result only when that check
     * passes. Kind 28 and all others hand the result to a callable target.
     */
    override fun onSuccess(o: Any) {
        when (kind) {
            22 -> {
                val b = o as B_2
                if ((target as FirebaseMessaging).f.e()) {
                    b.f()
                }
            }
            28 -> (target as dev.steenbakker.mobile_scanner.h).invoke(o)
            else -> (target as ResultHandler).invoke(o)
        }
    }

    override fun run(view: View): Boolean {
        return ViewUtils.b(target as Array<Class<*>>, view)
    }


    /**
     * Converts a seek time in microseconds to a FLAC sample number using the stream metadata held
     * in target.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long {
        return (target as FlacStreamMetadata).getSampleNumber(timeUs)
    }


    /**
     * Passes a player listener and its event flags to SimpleBasePlayer.s, with target as the
     * player.
     */
    override fun invoke(o: Any, flags: FlagSet) {
        SimpleBasePlayer.s(target as SimpleBasePlayer, o as Player.Listener, flags)
    }
}
