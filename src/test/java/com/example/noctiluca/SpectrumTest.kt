/*
 * Checks that a full-scale sine with exactly 100 cycles per 2048 samples gives 1024 values that
 * peak on bin 100, at about -6.02 dB.
 */
package com.example.noctiluca

import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.PI
import kotlin.math.sin

class SpectrumTest {
    @Test
    fun fullScaleSinePeaksOnItsBinAtAboutMinus6Db() {
        val spectrum = Spectrum(2048)
        val bin = 100
        val samples = ShortArray(2048) { (32767 * sin(2 * PI * bin * it / 2048)).toInt().toShort() }

        val db = spectrum.compute(samples, 0, samples.size)

        assertEquals(1024, db.size)
        assertEquals(bin, db.indices.maxBy { db[it] })
        assertEquals(-6.02f, db[bin], 0.1f)
    }
}
