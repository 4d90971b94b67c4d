/*
 * Robolectric tests drive MainActivity through its buttons while ShadowAudioRecord supplies a
 * synthetic 1 kHz sine of fixed length and then zero-length reads, which end the capture loop.
 * Each test waits until that zero-length read has happened. It then idles the main looper so that
 * chrono updates posted by runOnUiThread are applied. The tests then check the status text, the
 * button states, the spectrogram's column count and the WAV file found by Storage.list. The
 * permission test answers the request directly through onRequestPermissionsResult.
 */
package com.example.noctiluca

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.PI
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Amplitude 12000 at 1000 Hz for a 44100 Hz rate. The record test rebuilds its expected
     * samples with this same function.
     */
    private fun sample(i: Int) = (12000 * sin(2 * PI * 1000 * i / 44100)).toInt().toShort()

    /** The microphone: a 1 kHz sine of [total] samples, then the end of the data. */
    private inner class Sine(val total: Int) : ShadowAudioRecord.AudioRecordSource {
        // Counts how often the shadow asked the provider for a source. The denial case expects
        // zero.
        val opened = AtomicInteger()
        val drained = CountDownLatch(1)
        private var next = 0

        override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
            // For example, total = 3 * 2048 gives three full 2048-sample reads and then 0.
            val n = minOf(size, total - next)
            // Counts down on the first read that returns 0, which is the read that makes the
            // capture loop break. Further counts are harmless.
            if (n == 0) drained.countDown()
            for (i in 0 until n) data[offset + i] = sample(next + i)
            next += n
            return n
        }
    }

    /**
     * Every request gets the same Sine instance, so its read position carries across recorders.
     */
    private fun feed(total: Int) = Sine(total).also { mic ->
        ShadowAudioRecord.setSourceProvider { mic.opened.incrementAndGet(); mic }
    }

    /** MainActivity as the launcher starts it, from the manifest's MAIN/LAUNCHER entry. */
    private fun launch(): MainActivity {
        // Resolves the launcher entry from the manifest, so the test also proves that MainActivity
        // is the one launched.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /** Whether Stop, Listen and Record are enabled. */
    private fun MainActivity.enabled() =
        listOf(R.id.btnStop, R.id.btnListen, R.id.btnRecord).map { findViewById<View>(it).isEnabled }
    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Reads the view's private writePos field by reflection. The test takes it as the number of
     * columns added since clear.
     */
    private fun columns(activity: MainActivity) = SpectrogramView::class.java
        .getDeclaredField("writePos").apply { isAccessible = true }
        .getInt(activity.findViewById(R.id.spectrogram))

    private fun drain(mic: Sine) {
        // The 10-second limit turns a stalled capture thread into a test failure instead of a
        // hang.
        assertTrue(mic.drained.await(10, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listenDrawsTheMicrophoneUntilStop() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val mic = feed(3 * 2048)
        val activity = launch()
        assertEquals(app.getString(R.string.status_idle), activity.text(R.id.status))

        activity.click(R.id.btnListen)
        drain(mic)
        assertEquals(app.getString(R.string.status_listening), activity.text(R.id.status))
        assertEquals("44100 Hz", activity.text(R.id.sampleRate))
        assertEquals(listOf(true, false, false), activity.enabled())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recDot).visibility)
        // Three full blocks give three spectrum columns.
        assertEquals(3, columns(activity))

        activity.click(R.id.btnStop)
        assertEquals(app.getString(R.string.status_idle), activity.text(R.id.status))
        assertEquals(listOf(false, true, true), activity.enabled())
        // Listening alone leaves the recordings folder empty.
        assertEquals(emptyList<Rec>(), Storage.list(app))
    }

    @Test
    fun recordWritesAWavThatListsWithItsDuration() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // 61440 samples, which is 1.393 s at 44100 Hz. The chrono shows "00:01", and durationMs =
        // 61440 * 1000 / 44100 = 1393.
        val total = 30 * 2048
        val mic = feed(total)
        val activity = launch()

        activity.click(R.id.btnRecord)
        drain(mic)
        assertEquals(app.getString(R.string.status_recording), activity.text(R.id.status))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recDot).visibility)
        assertEquals("00:01", activity.text(R.id.chrono))

        activity.click(R.id.btnStop)
        val rec = Storage.list(app).single()
        assertEquals(app.getString(R.string.status_saved, rec.name), activity.text(R.id.status))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recDot).visibility)
        assertEquals(total * 1000L / 44100, rec.durationMs)

        val bytes = rec.file.readBytes()
        val le = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(bytes, 0, 4))
        // RIFF size: 36 + 122880 data bytes = 122916.
        assertEquals(36 + total * 2, le.getInt(4))
        assertEquals("WAVEfmt ", String(bytes, 8, 8))
        // fmt size, PCM, mono, rate, byte rate 44100 * 2 = 88200, block align and bits per sample,
        // in header order.
        assertEquals(listOf(16, 1, 1, 44100, 88200, 2, 16), listOf(le.getInt(16), le.getShort(20).toInt(),
            le.getShort(22).toInt(), le.getInt(24), le.getInt(28), le.getShort(32).toInt(), le.getShort(34).toInt()))
        assertEquals("data", String(bytes, 36, 4))
        assertEquals(total * 2, le.getInt(40))
        val samples = ShortArray(total).also { le.position(44); le.asShortBuffer().get(it) }
        // Every sample written must read back exactly, in little-endian order after the 44-byte
        // header.
        assertArrayEquals(ShortArray(total) { sample(it) }, samples)
    }

    @Test
    fun permissionAnswerDecidesWhetherToCapture() {
        val mic = feed(2048)
        val activity = launch()
        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)

        // No permission has been granted yet, so Record only raises the request and captures
        // nothing.
        activity.click(R.id.btnRecord)
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(permissions, request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.perm_needed), activity.text(R.id.status))
        assertEquals(0, mic.opened.get())
        assertEquals(listOf(false, true, true), activity.enabled())

        // Granted first, because start checks the permission again and would otherwise just
        // request it anew.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        drain(mic)
        // The Record click set recordAfterPermission, so the grant starts recording rather than
        // listening.
        assertEquals(app.getString(R.string.status_recording), activity.text(R.id.status))
        activity.click(R.id.btnStop)
        assertEquals(1, Storage.list(app).size)
    }
}
