/*
 * Makes sockets that refuse to be created or connected once allowed() returns false, throwing
 * SocketException instead. Every socket comes from the no-argument createSocket, which checks
 * permission, passes the socket to register before returning it and checks again around each timed
 * connect. The address overloads go through connected, which binds a local address if one is given
 * and connects with timeoutMs.
 */
package io.sentry.flutter

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import java.net.SocketException

import javax.net.SocketFactory

internal class MangoOwnedSocketFactory(
    private val timeoutMs: Int,
    private val register: (Socket) -> Unit,
    private val allowed: () -> Boolean
) : SocketFactory() {
    private fun check() {
        if (!allowed()) throw SocketException("Diagnostic request retired")
    }

    private fun connected(
        address: InetAddress?,
        port: Int,
        localAddress: InetAddress? = null,
        localPort: Int = 0
    ): Socket = createSocket().apply {
        // Binding has to happen before connect; a localPort of 0 lets the system choose a port.
        if (localAddress != null) bind(InetSocketAddress(localAddress, localPort))
        connect(InetSocketAddress(address, port), timeoutMs)
    }

    override fun createSocket(): Socket {
        check()
        return object : Socket() {
            override fun connect(address: SocketAddress?, timeout: Int) {
                check()
                super.connect(address, timeout)
                // Checked again because permission can be withdrawn during the connect; the socket
                // is then connected and registered, yet the call still throws.
                check()
            }
        }.also(register)
    }

    override fun createSocket(host: String?, port: Int): Socket =
        connected(InetAddress.getByName(host), port)

    override fun createSocket(address: InetAddress?, port: Int): Socket =
        connected(address, port)

    override fun createSocket(
        host: String?,
        port: Int,
        localAddress: InetAddress?,
        localPort: Int
    ): Socket = connected(InetAddress.getByName(host), port, localAddress, localPort)

    override fun createSocket(
        address: InetAddress?,
        port: Int,
        localAddress: InetAddress?,
        localPort: Int
    ): Socket = connected(address, port, localAddress, localPort)
}
