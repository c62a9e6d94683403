/*
 * Drives the bonsoir discovery method channel of a Robolectric-built MainActivity against a
 * shadowed NsdManager and a loopback UDP socket that answers TXT queries. start initializes a
 * discovery under an id and subscribes to its event channel, collecting every event or error into
 * events. It then starts the discovery and returns the system discovery listener that start
 * registered. The tests feed that listener found, resolved, lost and failed callbacks by hand, let
 * pumpUntil catch up with looper and background work, and then assert the ordered event ids and
 * the service maps the plugin sent.
 */
package fr.velreto.bonsoir

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import com.akyz.player.MainActivity
import com.google.android.gms.internal.mlkit_vision_barcode.TxtRecordQuery
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import player.Reply
import player.pumpUntil
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class BonsoirDiscoveryChannelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor
    private val bonsoir = messenger.getHandler("com.akyz.player/bonsoir") as MethodChannel.MethodCallHandler
    /**
     * Shadow of the system service, used to fetch and call the listeners the plugin registers.
     */
    private val nsd = shadowOf(activity.getSystemService(Context.NSD_SERVICE) as NsdManager)
    private val events = mutableListOf<Map<*, *>>()
    /**
     * Each template holds two %s slots, is keyed by its discovery event name, and is handed to
     * initialize as logMessages.
     */
    private val messages = listOf("Started", "ServiceFound", "ServiceResolved", "ServiceResolveFailed", "ServiceLost",
        "Stopped", "Error", "TxtResolved", "TxtResolveFailed").associate { "discovery$it" to "discovery$it %s %s" }

    // Plays the services' mDNS responder: answers each TXT query with the record named for the instance.
    private val responder = DatagramSocket(0, InetAddress.getLoopbackAddress())
    /**
     * Filled by the responder thread and read by the test thread, so both sides lock on the list
     * itself.
     */
    private val queried = mutableListOf<String>()

    @After
    fun close() = responder.close()

    /**
     * Serves queries on a daemon thread until close shuts the socket, at which point receive
     * throws and the thread returns.
     */
    private fun respond(records: Map<String, List<String>>) = thread(isDaemon = true) {
        while (true) {
            val packet = DatagramPacket(ByteArray(512), 512)
            try { responder.receive(packet) } catch (e: Exception) { return@thread }
            // Skips the 12-byte DNS header; the question then begins with a length-prefixed first
            // label, which is the instance name looked up in records.
            val question = packet.data.copyOfRange(12, packet.length)
            val instance = String(question, 1, question[0].toInt())
            val answer = ByteArrayOutputStream().apply {
                // DNS header: id 0, flags 0x84 (response, authoritative), one question, one
                // answer, no authority or additional records.
                write(byteArrayOf(0, 0, 0x84.toByte(), 0, 0, 1, 0, 1, 0, 0, 0, 0))
                write(question)
                // Each TXT string is written as a length byte and then its bytes; for example,
                // flag becomes 4 followed by f, l, a, g.
                val rdata = ByteArrayOutputStream().apply { records[instance]!!.forEach { write(it.length); write(it.toByteArray()) } }.toByteArray()
                // The answer names the question's name by a pointer, type TXT, class IN, ttl 120.
                write(byteArrayOf(0xc0.toByte(), 12, 0, 16, 0, 1, 0, 0, 0, 120, 0, rdata.size.toByte()))
                write(rdata)
            }.toByteArray()
            // Takes the name up to its terminating zero and turns each label length byte into a
            // dot; the living-room query therefore reads .Living room._http._tcp.local.
            synchronized(queried) { queried += String(question, 0, question.indexOf(0)).replace(Regex("[\\x00-\\x1f]"), ".") }
            responder.send(DatagramPacket(answer, answer.size, packet.socketAddress))
        }
    }

    /**
     * Every call carries the id merged with any extra arguments, and the result is the error code
     * if one was set, otherwise the success value.
     */
    private fun call(method: String, id: Int, extra: Map<String, Any?> = emptyMap()) =
        Reply().also { bonsoir.onMethodCall(MethodCall(method, mapOf("id" to id) + extra), it) }.run { code ?: value }

    private fun start(id: Int): NsdManager.DiscoveryListener {
        call("initialize", id, mapOf("type" to "_http._tcp", "printLogs" to true, "logMessages" to messages))
        (messenger.getHandler("fr.velreto.bonsoir.discovery.$id") as EventChannel.StreamHandler)
            .onListen(null, object : EventChannel.EventSink {
                override fun success(event: Any?) { events += event as Map<*, *> }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    events += mapOf("error" to errorCode, "message" to errorMessage, "details" to errorDetails)
                }
                override fun endOfStream() {}
            })
        assertEquals(true, call("start", id))
        // Takes the newest listener registered for the type, which is the one this start just
        // added.
        return nsd.getDiscoveryListeners("_http._tcp")!!.last()
    }

    private fun resolvers(name: String) = nsd.getResolveListeners(info(name)).orEmpty()

    /**
     * Success events show by their id and error events by their error code, so both appear in one
     * ordered list.
     */
    private fun ids() = events.map { it["id"] ?: it["error"] }

    private fun info(name: String, attributes: Map<String, String?> = emptyMap()) = NsdServiceInfo().apply {
        serviceName = name
        serviceType = "_http._tcp."
        host = InetAddress.getLoopbackAddress()
        port = 8080
        attributes.forEach { (k, v) -> setAttribute(k, v) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun service(index: Int) = events[index]["service"] as Map<String, Any?>

    @Test
    fun foundServicesAreResolvedOneAtATimeAndTxtChangesAnnouncedAgain() {
        // Sends TXT lookups to the local responder's port instead of the mDNS port.
        TxtRecordQuery.mdnsPort = responder.localPort
        respond(mapOf("Living room" to listOf("path=/v2", "flag"), "Kitchen" to listOf("path=/k", "flag")))
        val listener = start(1)
        pumpUntil { ids() == listOf("discoveryStarted") }

        listener.onServiceFound(info("Living room"))
        listener.onServiceFound(info("Kitchen"))
        // NsdManager resolves one service at a time: the kitchen waits for the living room.
        assertEquals(1, resolvers("Living room").size)
        assertTrue(resolvers("Kitchen").isEmpty())
        resolvers("Living room").single()
            .onServiceResolved(info("Living room", mapOf("path" to "/", "flag" to null)))
        // The resolved attributes say path=/, but the responder's TXT record says path=/v2. The
        // service is therefore announced lost and then found again with the new record, making six
        // events in all.
        pumpUntil { events.size == 6 }
        assertEquals(listOf("discoveryStarted", "discoveryServiceFound", "discoveryServiceFound",
            "discoveryServiceResolved", "discoveryServiceLost", "discoveryServiceFound"), ids())
        // A valueless TXT entry such as flag arrives as an empty string, and the service type
        // loses its trailing dot.
        assertEquals(mapOf("service.name" to "Living room", "service.type" to "_http._tcp", "service.port" to 8080,
            "service.host" to InetAddress.getLoopbackAddress().hostAddress, "service.attributes" to mapOf("path" to "/v2", "flag" to "")),
            service(5))
        assertEquals(".Living room._http._tcp.local", queried[0])

        // An unchanged TXT record announces nothing more.
        resolvers("Kitchen").single()
            .onServiceResolved(info("Kitchen", mapOf("path" to "/k", "flag" to null)))
        // Waits until both TXT queries are answered; the sleep and idle then let any further event
        // arrive before the check that the last one is still the resolved event.
        pumpUntil { queried.size == 2 && events.size == 7 }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("discoveryServiceResolved", ids().last())
        assertEquals(mapOf("path" to "/k", "flag" to ""), service(6)["service.attributes"])

        listener.onServiceLost(info("Kitchen"))
        assertEquals(true, call("stop", 1))
        pumpUntil { events.size == 9 }
        // Losing the kitchen and stopping add exactly two events, at indexes 7 and 8.
        assertEquals(listOf("discoveryServiceLost", "discoveryStopped"), ids().drop(7))
        assertEquals("Kitchen", service(7)["service.name"])
        // The stop callback has forgotten the discovery.
        assertEquals(false, call("start", 1))
    }

    @Test
    fun failedStartGivesDiscoveryError() {
        val listener = start(2)
        // FAILURE_INTERNAL_ERROR is 0, which shows up both at the end of the message and as the
        // error details.
        listener.onStartDiscoveryFailed("_http._tcp", NsdManager.FAILURE_INTERNAL_ERROR)
        pumpUntil { events.size == 2 }
        assertEquals(mapOf("error" to "discoveryError", "message" to "discoveryError _http._tcp 0", "details" to 0), events[1])
        // Nothing is left to stop with the system, but the discovery is forgotten.
        assertEquals(true, call("stop", 2))
        // The first stop already forgot the discovery, so a second stop returns false.
        assertEquals(false, call("stop", 2))
        shadowOf(Looper.getMainLooper()).idle()
        // Stopping after a failed start sends no discoveryStopped event.
        assertEquals(2, events.size)
    }
}
