package com.example.noctiluca

import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes 16-bit mono PCM to a WAV file behind a 44-byte header, whose sizes [close] fills in.
 */
class WavWriter(file: File, private val sampleRate: Int) : Closeable {
    /**
     * Truncates any old content and reserves the header with zero sizes until [close].
     */
    private val out = RandomAccessFile(file, "rw").apply { setLength(0); write(header(0)) }

    /** Samples written so far. */
    var samples = 0L
        private set

    fun write(block: ShortArray, count: Int) {
        // WAV samples are little-endian, so count × 2 bytes.
        val bytes = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until count) bytes.putShort(block[i])
        out.write(bytes.array())
        samples += count
    }

    override fun close() {
        out.seek(0)
        // Overwrites the placeholder with the real sizes. Without close the header still says 0
        // bytes.
        out.write(header(samples * 2))
        out.close()
    }

    private fun header(dataBytes: Long): ByteArray =
        ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            // The RIFF size counts everything after its own 8 bytes, which is 36 + data.
            put("RIFF".toByteArray(Charsets.US_ASCII)); putInt((36 + dataBytes).toInt())
            put("WAVE".toByteArray(Charsets.US_ASCII))
            put("fmt ".toByteArray(Charsets.US_ASCII)); putInt(16)
            putShort(1)                 // PCM
            putShort(1)                 // mono
            putInt(sampleRate)
            putInt(sampleRate * 2)      // byte rate
            putShort(2)                 // block align
            putShort(16)                // bits per sample
            put("data".toByteArray(Charsets.US_ASCII)); putInt(dataBytes.toInt())
        }.array()
}
