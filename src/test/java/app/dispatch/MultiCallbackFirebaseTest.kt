/*
 * Tests the MultiCallback kinds that serve the messaging, app-check and component-container code
 * paths. It covers mapping of registration replies, task listeners that clean up after completion,
 * app-check refresh backoff and scheduling, the debug-token exchange over HTTP, and creation of
 * components from a lookup. A direct executor runs tasks on the calling thread, so every task
 * completes before the next assertion reads its result. Scheduled executors are shut down at the
 * end of each test so their threads do not outlive it.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import appcore.AppInstance
import com.google.firebase.messaging.*
import container.ComponentLookup
import debugtoken.DebugTokenProvider
import heartbeat.*
import io.flutter.plugin.common.EventChannel
import io.flutter.plugins.firebase.appcheck.*
import java.io.IOException
import java.util.concurrent.*
import mockwebserver3.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import registry.QualifiedKey
import tasks.ResultTask
import tokencheck.*

@RunWith(RobolectricTestRunner::class)
class MultiCallbackFirebaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    // Runs each task at once on the calling thread, so results are ready before the next line.
    private val direct = Executor { it.run() }

    // Turns an IOException into a string so that failures and successes fit the same assertEquals.
    private fun reply(bundle: Bundle?) = try {
        MultiCallback(0, ComponentLookup()).then(ResultTask().apply { d(bundle) })
    } catch (e: IOException) { "IOException:" + e.message }

    private fun bundle(vararg pairs: Pair<String, String>) = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }

    @Test
    fun fcmReplyMapsTokenUnregisteredResetErrorAndMissing() {
        // Trace: registration_id wins over an error in the same bundle. "RST" becomes
        // INSTANCE_ID_RESET, other error codes pass through as the message, and a null or empty
        // bundle becomes SERVICE_NOT_AVAILABLE.
        assertEquals("tok", reply(bundle("registration_id" to "tok", "error" to "X")))
        assertEquals("gone", reply(bundle("unregistered" to "gone")))
        assertEquals("IOException:INSTANCE_ID_RESET", reply(bundle("error" to "RST")))
        assertEquals("IOException:TOO_MANY", reply(bundle("error" to "TOO_MANY")))
        assertEquals("IOException:SERVICE_NOT_AVAILABLE", reply(null))
        assertEquals("IOException:SERVICE_NOT_AVAILABLE", reply(Bundle()))
    }

    @Test
    fun fcmListenersSyncTopicsReleaseWakeLockFinishBindAndCancelTimeout() {
        // A pending topic operation is queued so that kind 22 has something to sync.
        val topics = B_2().apply { pendingOperations.add("S!news") }
        // With p(false) no sync is scheduled, while with p(true) on the next call it is. That is
        // the only difference between the two calls.
        MultiCallback(22, FirebaseMessaging(p(false))).onSuccess(topics)
        assertFalse(topics.syncScheduled)
        MultiCallback(22, FirebaseMessaging(p(true))).onSuccess(topics)
        assertTrue(topics.syncScheduled)
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
        // `E_2.a` runs with the same intent that kind 24 later completes for, and afterwards the
        // wake lock must not be held.
        E_2.a(context, intent)
        MultiCallback(24, intent).onComplete(ResultTask())
        assertFalse(E_2.wakeLock.isHeld)
        val bind = H_2(intent)
        MultiCallback(25, bind).onComplete(ResultTask())
        assertTrue(bind.b.isComplete)
        val executor = Executors.newSingleThreadScheduledExecutor()
        // The 30 s delay keeps the future pending, so `isCancelled` proves kind 0 cancelled it on
        // completion.
        val timeout = executor.schedule({}, 30, TimeUnit.SECONDS)
        MultiCallback(0, timeout).onComplete(ResultTask())
        assertTrue(timeout.isCancelled)
        executor.shutdownNow()
    }

    @Test
    fun appCheckRefreshBacksOffFrom30To960Seconds() {
        val executor = Executors.newSingleThreadScheduledExecutor()
        val scheduler = RefreshScheduler(executor) {}
        val delays = (1..7).map {
            val previous = scheduler.future
            MultiCallback(0, scheduler).onFailure(Exception("offline"))
            assertTrue(previous == null || previous.isCancelled)
            // Each failure doubles the delay from 30 s and caps it at 960 s: 30, 60, 120, 240,
            // 480, 960, 960. Each failure also cancels the future scheduled before it.
            scheduler.delaySeconds
        }
        assertEquals(listOf(30L, 60L, 120L, 240L, 480L, 960L, 960L), delays)
        // The 10 s window allows for time that passes between scheduling and this read.
        assertTrue(scheduler.future.getDelay(TimeUnit.SECONDS) in 950..960)
        executor.shutdownNow()
    }

    @Test
    fun appCheckTokenIsStoredSentScheduledAndChecked() {
        val executor = Executors.newSingleThreadScheduledExecutor()
        val manager = TokenController.RefreshManager(RefreshScheduler(executor) {}, true)
        val prefs = context.getSharedPreferences("appcheck", Context.MODE_PRIVATE)
        val controller = TokenController(direct, prefs, manager)
        val events = ArrayList<Any?>()
        val stream = TokenChannelStreamHandler()
        stream.onListen(null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events.add(event) }
            override fun error(code: String?, message: String?, details: Any?) {}
            override fun endOfStream() {}
        })
        // The stream hears about tokens only through the listener added here, so `events` counts
        // what the controller sent out.
        controller.tokenListeners.add(c_2(stream))
        val now = System.currentTimeMillis()
        val token = ParsedToken("jwt-1", 3_600_000L, now)
        // One conversion stores the token in memory and in preferences, sends it to the stream and
        // schedules a refresh.
        assertSame(token, MultiCallback(0, controller).convert(token).resultOrThrow(Exception::class.java))
        assertSame(token, controller.cachedToken)
        assertEquals("jwt-1", prefs.getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null))
        assertEquals(listOf(mapOf("token" to "jwt-1")), events)
        // Half of the hour plus 5 min; a short token refreshes 1 min before expiry instead.
        assertEquals(now + 2_100_000L, manager.nextRefreshMillis)
        // The lower bound leaves 100 s of slack for time spent since `now` was read.
        assertTrue(manager.scheduler.future.getDelay(TimeUnit.MILLISECONDS) in 2_000_000L..2_100_000L)
        MultiCallback(0, controller).convert(ParsedToken("jwt-2", 400_000L, now))
        // 400 000 − 60 000 = 340 000. Half plus five minutes would be 500 000, which is past this
        // token's expiry.
        assertEquals(now + 340_000L, manager.nextRefreshMillis)
        val empty = runCatching { MultiCallback(0, controller).convert(ParsedToken("", 400_000L, now)) }
        assertTrue(empty.exceptionOrNull() is IllegalArgumentException)
        // The count reaches 3 only if the stream was also sent an event during the empty-token
        // call, before the IllegalArgumentException.
        assertEquals(3, events.size)
        executor.shutdownNow()
    }

    @Test
    fun appCheckDebugTokenIsExchangedOnProviderExecutor() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse.Builder().body("{\"token\":\"app-tok\",\"ttl\":\"3600s\"}").build())
            server.start()
            // The debug token is posted to the mock server, and the JSON reply is parsed into an
            // app token.
            val task = MultiCallback(1, DebugTokenProvider(direct, server.url("/exchange").toString())).convert("debug-123")
            val token = task.resultOrThrow(Exception::class.java) as ParsedToken
            // A TTL of "3600s" becomes 3 600 000 ms.
            assertEquals("app-tok" to 3_600_000L, token.token to token.expiresIn)
            assertTrue(server.takeRequest().body!!.utf8().contains("debug-123"))
        }
    }

    @Test
    fun componentsGiveTheSameInstanceOrAHeartbeatController() {
        val app = AppInstance("[DEFAULT]", mapOf("appId" to "1:2:android:3"))
        val lookup = ComponentLookup()
        lookup.put(QualifiedKey.of(Context::class.java), context)
        lookup.put(QualifiedKey.of(AppInstance::class.java), app)
        val consumer = object : HeartbeatConsumer {}
        lookup.addToSet(QualifiedKey.of(HeartbeatConsumer::class.java), consumer)
        // Only the executor stored under the Deprecated qualifier may be picked up by the
        // controller.
        val background = QualifiedKey(Deprecated::class.java, Executor::class.java)
        lookup.put(background, direct)
        assertSame(app, MultiCallback(7, app).createComponent(lookup))
        // Kind 0 with the qualified key builds a HeartbeatController from the context, the app's
        // persistence key, the set of consumers and that executor.
        val controller = MultiCallback(0, background).createComponent(lookup) as HeartbeatController
        assertEquals(listOf(context, app.persistenceKey(), setOf(consumer), direct),
            listOf(controller.context, controller.persistenceKey, controller.consumers, controller.executor))
    }
}
