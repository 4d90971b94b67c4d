package com.example.noctiluca

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One recording: a 16-bit mono PCM WAV file of [Storage]'s folder. */
data class Rec(val file: File, val name: String, val dateMs: Long, val durationMs: Long)

/**
 * Owns the folder of the app's own storage that holds the recordings: names the file that the
 * recorder writes, lists the recordings, and opens them in another app to play or share.
 */
object Storage {
    private const val WAV_TYPE = "audio/wav"

    /**
     * mkdirs runs on every call, so the folder exists before the first recording or listing. It
     * does nothing when the folder is already there.
     */
    private fun dir(context: Context) = File(context.filesDir, "recordings").apply { mkdirs() }

    /** A new file in the recordings folder, named after the time it starts. */
    fun newRecording(context: Context): File {
        // Milliseconds keep two recordings started in the same second apart. Locale.US keeps the
        // digits ASCII.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        return File(dir(context), "noctiluca_$stamp.wav")
    }

    /** The recordings, newest first. */
    fun list(context: Context): List<Rec> =
        dir(context).listFiles { f -> f.isFile && f.name.endsWith(".wav") }.orEmpty()
            .map { Rec(it, it.name, it.lastModified(), durationMs(it)) }
            .sortedByDescending { it.dateMs }

    /** Data bytes over byte rate, from the 44-byte header that [WavWriter] writes; 0 if unreadable. */
    private fun durationMs(file: File): Long {
        val header = ByteArray(44)
        try {
            // A file shorter than 44 bytes makes readFully throw EOFException, an IOException,
            // which gives 0.
            RandomAccessFile(file, "r").use { it.readFully(header) }
        } catch (e: IOException) {
            return 0
        }
        fun tag(at: Int) = String(header, at, 4, Charsets.US_ASCII)
        // Only the fixed layout WavWriter writes is understood here: data directly after a 16-byte
        // fmt chunk.
        if (tag(0) != "RIFF" || tag(8) != "WAVE" || tag(36) != "data") return 0
        val le = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
        val byteRate = le.getInt(28)
        // Read unsigned so sizes up to 4 GiB stay positive. For example, 176400 bytes at 88200
        // bytes/s is 2000 ms.
        val dataBytes = le.getInt(40).toLong() and 0xFFFFFFFFL
        return if (byteRate > 0) dataBytes * 1000 / byteRate else 0
    }

    private fun uri(context: Context, rec: Rec): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", rec.file)

    fun play(context: Context, rec: Rec) {
        // The read grant lets the other app open a file kept in this app's private storage.
        context.startActivity(Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri(context, rec), WAV_TYPE)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    fun share(context: Context, rec: Rec) {
        val send = Intent(Intent.ACTION_SEND)
            .setType(WAV_TYPE)
            .putExtra(Intent.EXTRA_STREAM, uri(context, rec))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share_with)))
    }
}
