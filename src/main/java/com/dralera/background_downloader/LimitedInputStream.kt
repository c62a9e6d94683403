/*
 * Stops a wrapped stream after limit bytes: both read overloads add what they actually got to
 * bytesRead and return -1 once it reaches limit.
 */
package com.dralera.background_downloader

import java.io.InputStream

/**
 * Wrapper for InputStream to limit the number of bytes read from the original stream
 */
class LimitedInputStream(
    private val inputStream: InputStream,
    private val limit: Long
) : InputStream() {

    private var bytesRead = 0L

    override fun read(): Int {
        if (bytesRead >= limit) return -1
        val byte = inputStream.read()
        if (byte != -1) bytesRead++
        return byte
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (bytesRead >= limit) return -1
        // With limit 100, 90 already read and len 4096, only 10 bytes are requested; the toInt is
        // lossless because the value never exceeds len.
        val bytesToRead = minOf(len.toLong(), limit - bytesRead).toInt()
        val result = inputStream.read(b, off, bytesToRead)
        if (result != -1) bytesRead += result.toLong()
        return result
    }
}
