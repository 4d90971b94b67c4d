/*
 * Captures microphone audio in 2048-sample blocks on a background thread, turns each block into a
 * spectrum column for the spectrogram view, and when recording also streams the samples into a WAV
 * file. Start checks the microphone permission first, and if it is missing it asks for it and
 * resumes once the answer comes back. Stop clears the shared volatile flag and joins the capture
 * thread. That thread's finally block releases the recorder and closes the WAV writer, which
 * writes the final header sizes. Because of the join, the file is complete before the status line
 * reports it saved.
 */
package com.example.noctiluca

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.noctiluca.databinding.ActivityMainBinding
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Main screen: Listen shows the microphone as a live spectrogram, Record also writes it to a WAV
 * file of [Storage], Stop ends either, and Recordings opens [RecordingsActivity].
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private var capture: Thread? = null
    /**
     * Written on the UI thread by start and stop and read by the capture loop once per block, so
     * clearing it ends capture after the read in progress returns.
     */
    @Volatile private var running = false
    /** The file being recorded, or null while only listening. */
    private var recording: File? = null
    /** What the button pressed before the permission request asked for. */
    private var recordAfterPermission = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnListen.setOnClickListener { start(record = false) }
        binding.btnRecord.setOnClickListener { start(record = true) }
        binding.btnStop.setOnClickListener { stop() }
        binding.btnRecordings.setOnClickListener {
            startActivity(Intent(this, RecordingsActivity::class.java))
        }
        showCapturing(false)
    }

    private fun start(record: Boolean) {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Kept so that onRequestPermissionsResult can call start again with the mode of the
            // button that was pressed.
            recordAfterPermission = record
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_MIC)
            return
        }
        val minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT)
        // The buffer is at least FFT_SIZE * 2 bytes, which is one full block of 16-bit samples
        // (4096 bytes), so a single read can fill a block.
        val recorder = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
            maxOf(minBuffer, FFT_SIZE * 2))
        // The rate the recorder reports, not SAMPLE_RATE, feeds the label, the spectrogram and the
        // WAV header.
        val rate = recorder.sampleRate
        recording = if (record) Storage.newRecording(this) else null
        val wav = recording?.let { WavWriter(it, rate) }

        binding.spectrogram.clear()
        binding.sampleRate.text = "$rate Hz"
        binding.status.setText(if (record) R.string.status_recording else R.string.status_listening)
        binding.chrono.text = mmss(0)
        binding.recDot.visibility = if (record) View.VISIBLE else View.GONE
        showCapturing(true)
        // Set before the thread starts, so the loop's first check already sees true.
        running = true
        capture = thread(name = "capture") { capture(recorder, wav, rate) }
    }

    /** Runs on the capture thread until [stop] or the end of the microphone's data. */
    private fun capture(recorder: AudioRecord, wav: WavWriter?, rate: Int) {
        val spectrum = Spectrum(FFT_SIZE)
        val block = ShortArray(FFT_SIZE)
        var shownSeconds = 0L
        try {
            recorder.startRecording()
            while (running) {
                val n = recorder.read(block, 0, block.size)
                // A read of zero samples or a negative error code ends the loop. The screen stays
                // in the capturing state until Stop joins the finished thread.
                if (n <= 0) break
                // Only the first n samples are analysed and written, because a read may return
                // less than a full block.
                binding.spectrogram.addColumn(spectrum.compute(block, 0, n), rate)
                if (wav != null) {
                    wav.write(block, n)
                    // Whole seconds by integer division. For example, 30 blocks are 61440 samples,
                    // and 61440 / 44100 = 1, which shows "00:01".
                    val seconds = wav.samples / rate
                    if (seconds != shownSeconds) {
                        shownSeconds = seconds
                        // Posted only when the whole second changes, so the UI thread gets about
                        // one chrono update per second.
                        runOnUiThread { binding.chrono.text = mmss(seconds) }
                    }
                }
            }
        } finally {
            // Runs even if a read or write throws. Closing the writer fills in the WAV header's
            // sizes.
            recorder.release()
            wav?.close()
        }
    }

    private fun stop() {
        running = false
        // Waits for the capture thread's finally block, so the file is closed before its name is
        // shown as saved.
        capture?.join()
        capture = null
        val file = recording
        recording = null
        binding.recDot.visibility = View.GONE
        binding.status.text =
            if (file != null) getString(R.string.status_saved, file.name) else getString(R.string.status_idle)
        showCapturing(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_MIC) return
        // An empty result array counts as a denial, the same as an explicit refusal.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            start(recordAfterPermission)
        } else {
            binding.status.setText(R.string.perm_needed)
        }
    }

    /** Stop is enabled only while capturing, Listen and Record only while not. */
    private fun showCapturing(capturing: Boolean) {
        binding.btnStop.isEnabled = capturing
        binding.btnListen.isEnabled = !capturing
        binding.btnRecord.isEnabled = !capturing
    }

    /**
     * For example, 125 seconds gives "02:05". Locale.US keeps the digits ASCII.
     */
    private fun mmss(seconds: Long) = "%02d:%02d".format(Locale.US, seconds / 60, seconds % 60)

    private companion object {
        // Samples per read and per spectrum, and it also sets the recorder's minimum buffer size.
        const val FFT_SIZE = 2048
        const val SAMPLE_RATE = 44100
        const val REQUEST_MIC = 1
    }
}
