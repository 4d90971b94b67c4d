package com.example.noctiluca

import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * FFT (Cooley‑Tukey, radix‑2) + fenêtre de Hann, sur doubles.
 * Pré‑calcule la permutation bit‑réversée et les racines de l'unité ; une instance par taille.
 */
class Spectrum(val fftSize: Int /* doit être une puissance de 2 */) {
    /**
     * Only the first fftSize/2 bins are kept, so the sample_rate/2 bin is not included.
     */
    val bins = fftSize / 2

    private val re = DoubleArray(fftSize)
    private val im = DoubleArray(fftSize)
    private val window = DoubleArray(fftSize) { i ->
        0.5 - 0.5 * cos(2.0 * Math.PI * i / (fftSize - 1))   // Hann
    }
    private val cosT = DoubleArray(fftSize / 2)
    private val sinT = DoubleArray(fftSize / 2)
    private val bitrev = IntArray(fftSize)
    private val out = FloatArray(bins)          // amplitudes dB

    init {
        // Table des racines de l'unité (taille fftSize/2)
        val half = fftSize / 2
        for (k in 0 until half) {
            // The negative angle gives the forward-transform twiddles e^(-2πik/N).
            val a = -2.0 * Math.PI * k / fftSize
            cosT[k] = cos(a); sinT[k] = sin(a)
        }
        // Permutation bit‑réversée
        var j = 0
        for (i in 0 until fftSize) {
            bitrev[i] = j
            var bit = fftSize shr 1
            // Adds one to j counting from the top bit down. For fftSize 8 this gives
            // 0,4,2,6,1,5,3,7.
            while (bit != 0 && (j and bit) != 0) { j = j xor bit; bit = bit shr 1 }
            j = j or bit
        }
    }

    /**
     * Analyse `count` échantillons 16 bits signés à partir de `offset` (complétés par des zéros).
     * Renvoie les amplitudes en dB, une par bin ; le tableau est réutilisé d'un appel à l'autre.
     */
    fun compute(samples: ShortArray, offset: Int, count: Int): FloatArray {
        // Chargement + fenêtre + réarrangement bit‑réversé
        for (i in 0 until fftSize) {
            // Samples past count are zero-padded, and offset+count must stay inside samples.
            // Dividing by 32768 scales 16-bit values into [-1, 1).
            val s = if (i < count) samples[offset + i].toDouble() / 32768.0 else 0.0
            val v = s * window[i]
            // Storing at the bit-reversed index lets the butterflies below run in place with
            // natural-order output.
            re[bitrev[i]] = v; im[bitrev[i]] = 0.0
        }
        // FFT radix‑2
        var len = 2
        while (len <= fftSize) {
            val halfLen = len / 2
            // Twiddle stride: at len 2 only index 0 is used, and at len fftSize every entry is
            // used.
            val step = fftSize / len
            for (start in 0 until fftSize step len) {
                var k = 0; var t = 0
                while (k < halfLen) {
                    val cr = cosT[t]; val ci = sinT[t]
                    val xr = re[start + k + halfLen]
                    val xi = im[start + k + halfLen]
                    val vr = xr * cr - xi * ci
                    val vi = xr * ci + xi * cr
                    val ur = re[start + k]; val ui = im[start + k]
                    re[start + k] = ur + vr;  im[start + k] = ui + vi
                    re[start + k + halfLen] = ur - vr; im[start + k + halfLen] = ui - vi
                    k++; t += step
                }
            }
            len = len shl 1
        }
        // Amplitude en dB (normalisée par fftSize/2)
        // With Hann's coherent gain of 0.5, a full-scale sine on a bin reads about 0.5, roughly -6
        // dB.
        val norm = fftSize / 2.0
        for (i in 0 until bins) {
            val mag = sqrt(re[i] * re[i] + im[i] * im[i]) / norm
            // 1e-12 keeps log10 finite, so silence reads -240 dB.
            out[i] = (20.0 * log10(mag + 1e-12)).toFloat()
        }
        // The same array comes back on every call, so a caller that keeps values must copy them
        // before the next compute.
        return out
    }
}
