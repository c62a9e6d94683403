/*
 * Looks up one service's TXT record and, when its dictionary differs by map equality from the one
 * the service holds, logs it and re-announces the service as lost then found; a null lookup result
 * is only logged.
 */
package fr.velreto.bonsoir.discovery

import app.events.ServiceEventArgs
import com.google.android.gms.internal.mlkit_vision_barcode.TxtRecordQuery
import fr.velreto.bonsoir.ServiceDescription

internal class TxtRecordResolver(private val service: ServiceDescription, private val discovery: ServiceDiscovery) {
    suspend fun resolve() {
        val txtRecord = TxtRecordQuery.lookup(service, null, 6) as TxtRecordData? ?: run {
            // The !! throws if the message key is absent.
            discovery.log(discovery.logMessages["discoveryTxtResolveFailed"]!!, ServiceEventArgs.argsFor(service))
            return
        }
        if (service.txtDictionary != txtRecord.dictionary) {
            discovery.log(discovery.logMessages["discoveryTxtResolved"]!!, ServiceEventArgs.argsFor(service, txtRecord.dictionary))
            // Announce the service again so listeners see the updated TXT record.
            discovery.emitServiceEvent("discoveryServiceLost", service)
            // Set between the two events, so the lost event is emitted while service still holds
            // the old dictionary and the found event after it holds the new one.
            service.txtDictionary = txtRecord.dictionary
            discovery.emitServiceEvent("discoveryServiceFound", service)
        }
    }
}
