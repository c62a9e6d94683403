package com.google.android.gms.internal.mlkit_vision_barcode

import fr.velreto.bonsoir.ServiceDescription
import fr.velreto.bonsoir.discovery.TxtRecordData
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer

/** The discovery's TXT record lookup (kind 6). */
object TxtRecordQuery {

    /** The mDNS port the query goes to on the service's host. */
    @JvmField
    var mdnsPort = 5353

    /**
     * Asks the service's host for the TXT record of "<name>.<type>.local". Null when the service has
     * no host, nobody answers in time or the answer holds no such record.
     */
    @JvmStatic
    fun lookup(service: Any?, unused: Any?, kind: Int): Any? {
        val description = service as ServiceDescription
        val host = description.host ?: return null
        val labels = listOf(description.name) + description.type.split('.') + "local"
        val query = ByteArrayOutputStream().apply {
            // Header: one question, no flags.
            write(byteArrayOf(0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0))
            for (label in labels) {
                val bytes = label.toByteArray()
                write(bytes.size)
                write(bytes)
            }
            // Root, type TXT (16), class IN with the unicast-response bit.
            write(byteArrayOf(0, 0, 16, 0x80.toByte(), 1))
        }.toByteArray()
        return try {
            DatagramSocket().use { socket ->
                socket.soTimeout = 2000
                socket.connect(InetAddress.getByName(host), mdnsPort)
                socket.send(DatagramPacket(query, query.size))
                val packet = DatagramPacket(ByteArray(9000), 9000)
                socket.receive(packet)
                readTxt(ByteBuffer.wrap(packet.data, 0, packet.length), labels.joinToString("."))
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun readTxt(buffer: ByteBuffer, fqdn: String): TxtRecordData? {
        buffer.position(4)
        val questions = buffer.short.toInt()
        val records = (buffer.short.toInt() and 0xffff) + (buffer.short.toInt() and 0xffff) + (buffer.short.toInt() and 0xffff)
        repeat(questions) {
            readName(buffer)
            buffer.position(buffer.position() + 4)
        }
        repeat(records) {
            val name = readName(buffer)
            val type = buffer.short.toInt()
            buffer.short
            val ttl = buffer.int
            val end = (buffer.short.toInt() and 0xffff) + buffer.position()
            if (type == 16 && name.equals(fqdn, ignoreCase = true)) {
                val record = TxtRecordData(name, ttl)
                while (buffer.position() < end) {
                    val entry = ByteArray(buffer.get().toInt() and 0xff).also { buffer.get(it) }.decodeToString()
                    // A key without "=" gets "", as the resolved attributes have it.
                    if (entry.isNotEmpty()) record.dictionary[entry.substringBefore('=')] = entry.substringAfter('=', "")
                }
                return record
            }
            buffer.position(end)
        }
        return null
    }

    // Reads a name, following compression pointers.
    private fun readName(buffer: ByteBuffer): String {
        val labels = ArrayList<String>()
        var resume = -1
        while (true) {
            val length = buffer.get().toInt() and 0xff
            if (length == 0) break
            if (length >= 0xc0) {
                val pointer = ((length and 0x3f) shl 8) or (buffer.get().toInt() and 0xff)
                if (resume < 0) resume = buffer.position()
                buffer.position(pointer)
            } else {
                labels += ByteArray(length).also { buffer.get(it) }.decodeToString()
            }
        }
        if (resume >= 0) buffer.position(resume)
        return labels.joinToString(".")
    }
}
