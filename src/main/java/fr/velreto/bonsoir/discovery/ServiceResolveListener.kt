/*
 * Adapts NsdManager's resolve callbacks to the two supplied handlers: a failure is passed to
 * onFailure with its error code, and a resolved service is passed to onResolved.
 */
package fr.velreto.bonsoir.discovery

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.discovery.DispatchingCallback

class ServiceResolveListener(private val serviceId: Int, private val onFailure: (service: NsdServiceInfo, errorCode: Int) -> Unit, private val onResolved: DispatchingCallback) : NsdManager.ResolveListener {

    override fun onResolveFailed(service: NsdServiceInfo, errorCode: Int) {
        onFailure(service, errorCode)
    }

    override fun onServiceResolved(service: NsdServiceInfo) {
        onResolved(service)
    }

}
