/*
 * Robolectric tests of RecordingsActivity over WAV headers written straight into
 * filesDir/recordings, the folder that Storage lists. They check row order and text, the empty
 * view, and the two dialog choices. For each choice, the started intent must carry a content URI
 * that reads back the file's exact bytes through the resolver.
 */
package com.example.noctiluca

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RecordingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir = File(app.filesDir, "recordings").apply { mkdirs() }

    /** A WAV header claiming [durationMs] of 16-bit mono audio at 8 kHz, with a few data bytes. */
    private fun wav(name: String, durationMs: Long, modified: Long) = File(dir, name).apply {
        // 16000 bytes per second is 8000 Hz times 2 bytes. For example, 125000 ms gives 2000000
        // data bytes, and Storage computes 2000000 * 1000 / 16000 = 125000 ms back.
        val dataBytes = (durationMs * 16000 / 1000).toInt()
        // 44 header bytes plus 4 data bytes. The header's data size can claim far more, because
        // duration is read from the header alone.
        writeBytes(ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataBytes).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(dataBytes)
            .putInt(0x01020304).array())
        // The list is ordered by this modification time, newest first.
        setLastModified(modified)
    }

    private fun rows(activity: RecordingsActivity): List<Pair<String, String>> {
        val list = activity.findViewById<android.widget.ListView>(R.id.list)
        return (0 until list.adapter.count).map {
            // Builds each row straight from the adapter, with no layout pass.
            val row = list.adapter.getView(it, null, list)
            row.findViewById<TextView>(android.R.id.text1).text.toString() to
                row.findViewById<TextView>(android.R.id.text2).text.toString()
        }
    }

    @Test
    fun listsRecordingsNewestFirstWithDuration() {
        val day = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH)
        wav("old.wav", 125_000, 1_700_000_000_000)
        wav("new.wav", 4_500, 1_700_000_600_000)
        // At 9 bytes, this file is shorter than a 44-byte header, so its duration comes out as 0
        // and its row is expected to show only the date. Being the oldest, it sorts last.
        File(dir, "broken.wav").apply { writeText("not a wav"); setLastModified(1_600_000_000_000) }

        val activity = Robolectric.buildActivity(RecordingsActivity::class.java).setup().get()

        // The durations truncate to whole seconds: 4500 ms shows "00:04" and 125000 ms shows
        // "02:05".
        assertEquals(listOf(
            "new.wav" to day.format(Date(1_700_000_600_000)) + " · 00:04",
            "old.wav" to day.format(Date(1_700_000_000_000)) + " · 02:05",
            "broken.wav" to day.format(Date(1_600_000_000_000)),
        ), rows(activity))
        // The empty view is hidden whenever there is at least one row.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun noRecordingsShowsEmpty() {
        val activity = Robolectric.buildActivity(RecordingsActivity::class.java).setup().get()

        assertEquals(emptyList<Pair<String, String>>(), rows(activity))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)
    }

    /** Taps the only row and picks [option] in the dialog; returns what was started. */
    private fun choose(option: Int): Pair<Intent, File> {
        val file = wav("take.wav", 1_000, 1_700_000_000_000)
        val activity = Robolectric.buildActivity(RecordingsActivity::class.java).setup().get()
        val list = activity.findViewById<android.widget.ListView>(R.id.list)
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("take.wav", shadowOf(dialog).title)
        // Item 0 is expected to play and item 1 to share.
        shadowOf(dialog).clickOnItem(option)
        return shadowOf(activity).nextStartedActivity to file
    }

    /**
     * Goes through the content resolver, so the bytes are served by FileProvider.openFile.
     */
    private fun readBack(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    @Test
    fun playOpensTheFileInAnAudioPlayer() {
        val (started, file) = choose(0)

        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("audio/wav", started.type)
        // Masked, because the intent may carry other flags as well.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, started.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertEquals("content", started.data!!.scheme)
        assertArrayEquals(file.readBytes(), readBack(started.data!!))
    }

    @Test
    fun shareOffersTheFileInAChooser() {
        val (started, file) = choose(1)

        assertEquals(Intent.ACTION_CHOOSER, started.action)
        assertEquals(app.getString(R.string.share_with), started.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The chooser wraps the ACTION_SEND intent, which carries the URI as EXTRA_STREAM.
        val send = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("audio/wav", send.type)
        assertArrayEquals(file.readBytes(),
            readBack(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!))
    }
}
