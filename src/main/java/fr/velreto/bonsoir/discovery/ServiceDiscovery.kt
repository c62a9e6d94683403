/*
 * Tracks found services by name, sending found and lost events, and queues each new service for
 * resolution. Only the queue head is passed to NsdManager.resolveService. Resolving the head ends
 * either in resolveNext, which starts a TXT refresh in an IO coroutine, or in the failure lambda,
 * which sends a resolve-failed event. Both drop the head and resolve the next entry. onStop clears
 * the queue and stops discovery.
 */
package fr.velreto.bonsoir.discovery

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.discovery.DispatchingCallback
import fr.velreto.bonsoir.BonsoirService
import fr.velreto.bonsoir.ServiceDescription
import io.flutter.plugin.common.BinaryMessenger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Discovers the services of [serviceType] with NsdManager and resolves each one found, one at a
 * time, then refreshes its TXT record.
 */
class ServiceDiscovery(
    id: Int,
    logMessages: Map<String, String>,
    logEnabled: Boolean,
    onStopCallback: Runnable,
    nsdManager: NsdManager,
    messenger: BinaryMessenger,
    private val serviceType: String,
) : BonsoirService(id, "discovery", logMessages, logEnabled, onStopCallback, nsdManager, messenger),
    NsdManager.DiscoveryListener {

    fun emitServiceEvent(eventId: String, service: ServiceDescription) = sendEvent(eventId, service)

    private val services = ArrayList<ServiceDescription>()

    // NsdManager resolves one service at a time: the head is being resolved.
    private val resolveQueue = ArrayDeque<Pair<NsdServiceInfo, ServiceDescription>>()

    private val scope = CoroutineScope(Dispatchers.IO)

    fun start() {
        // running is set before the request. onStartDiscoveryFailed sets it back to false.
        running = true
        nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, this)
    }

    override fun onStop() {
        // With the queue cleared first, a resolve that completes after stopping finds no next
        // entry and starts nothing.
        resolveQueue.clear()
        nsdManager.stopServiceDiscovery(this)
    }

    override fun onDiscoveryStarted(serviceType: String) {
        sendEvent("discoveryStarted")
    }

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        // The system has dropped the listener, so there is nothing left to stop.
        running = false
        sendError(parameters = listOf(serviceType, errorCode), error = errorCode)
    }

    override fun onDiscoveryStopped(serviceType: String) {
        sendEvent("discoveryStopped")
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
        sendError(parameters = listOf(serviceType, errorCode), error = errorCode)
    }

    override fun onServiceFound(info: NsdServiceInfo) {
        // A second report under the same name is ignored, with no new event or resolve.
        if (find(info) != null) return
        val service = ServiceDescription(info.serviceName, serviceType, info.port)
        services.add(service)
        sendEvent("discoveryServiceFound", service)
        resolveQueue.addLast(info to service)
        // A size of 1 means the queue was empty, so no resolve is in flight and this one starts
        // now. Otherwise it waits: with A and B found, B is resolved only after A's completion
        // removes A.
        if (resolveQueue.size == 1) resolveHead()
    }

    override fun onServiceLost(info: NsdServiceInfo) {
        val service = find(info) ?: return
        // Only the services list is updated, so a still-queued entry for this service is resolved
        // anyway.
        services.remove(service)
        sendEvent("discoveryServiceLost", service)
    }

    /** Called once the head of the queue is resolved: refreshes its TXT record, then resolves the next. */
    fun resolveNext() {
        // The head is read before advance removes it.
        val service = resolveQueue.firstOrNull()?.second
        if (service != null) {
            // The TXT refresh is not awaited, so the next resolve starts without waiting for it.
            scope.launch { TxtRecordResolver(service, this@ServiceDiscovery).resolve() }
        }
        advance()
    }

    private fun advance() {
        // On an empty queue, such as after onStop, nothing is removed and resolveHead returns at
        // once.
        resolveQueue.removeFirstOrNull()
        resolveHead()
    }

    private fun resolveHead() {
        val (info, service) = resolveQueue.firstOrNull() ?: return
        // The failure lambda captures this entry's service, so the event names the service that
        // failed.
        val onFailure = { _: NsdServiceInfo, errorCode: Int ->
            sendEvent("discoveryServiceResolveFailed", service, listOf(service, errorCode))
            advance()
        }
        nsdManager.resolveService(info, ServiceResolveListener(id, onFailure, DispatchingCallback(service, this, 1)))
    }

    /**
     * Services are matched by name only, because every service here shares serviceType.
     */
    private fun find(info: NsdServiceInfo) = services.firstOrNull { it.name == info.serviceName }
}
