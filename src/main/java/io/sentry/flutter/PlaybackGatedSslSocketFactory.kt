/*
 * Wraps a delegate SSL socket factory so that each socket it creates is recorded in a registry
 * under one owner key, gated by the calm predicate. Every createSocket overload goes through
 * tracked, which brackets the delegate call with beginCreation and endCreation. cancelInFlight
 * closes whatever the registry holds for that owner.
 */
package io.sentry.flutter

import java.net.InetAddress
import java.net.Socket
import java.net.SocketException
import javax.net.ssl.SSLSocketFactory

internal class PlaybackGatedSslSocketFactory(
    private val delegate: SSLSocketFactory,
    private val registry: MangoSocketRegistry = MangoSocketRegistry(),
    private val owner: Any = Any(),
    private val calm: () -> Boolean,
) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.getDefaultCipherSuites()

    override fun getSupportedCipherSuites(): Array<String> = delegate.getSupportedCipherSuites()

    override fun createSocket(): Socket = tracked { delegate.createSocket() }

    /**
     * The layered socket s is registered as raw before the delegate wraps it, so closing the owner
     * after a failure can reach it too.
     */
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
        tracked(s) { delegate.createSocket(s, host, port, autoClose) }

    override fun createSocket(host: String?, port: Int) = tracked { delegate.createSocket(host, port) }

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int) =
        tracked { delegate.createSocket(host, port, localHost, localPort) }

    override fun createSocket(host: InetAddress?, port: Int) = tracked { delegate.createSocket(host, port) }

    override fun createSocket(
        address: InetAddress?,
        port: Int,
        localAddress: InetAddress?,
        localPort: Int,
    ) = tracked { delegate.createSocket(address, port, localAddress, localPort) }

    /**
     * Returns whatever registry.close reports for the owner key that tracked also uses.
     */
    fun cancelInFlight(): Boolean = registry.close(owner)

    // Registers the sockets for this owner and refuses creation while calm() reports false;
    // on any failure every socket of the owner is closed.
    private fun tracked(socket: Socket? = null, supplier: () -> Socket): Socket {
        registry.beginCreation(owner)
        if (socket != null) registry.raw(socket, owner)
        try {
            if (!calm()) throw SocketException("Diagnostic transport paused")
            return supplier().also {
                registry.tls(it, owner)
                // This second check catches a pause that began during the delegate call; the
                // socket is already registered, so the catch closes it.
                if (!calm()) throw SocketException("Diagnostic transport interrupted")
            }
        } catch (error: Throwable) {
            registry.close(owner)
            // The original error is rethrown unchanged after cleanup.
            throw error
        } finally {
            // Runs on both success and failure, so each beginCreation stays paired with an
            // endCreation.
            registry.endCreation(owner)
        }
    }

}
