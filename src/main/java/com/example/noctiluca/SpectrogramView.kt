package com.example.noctiluca

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.roundToInt

/**
 * Spectrogramme temps-réel dessiné sur Canvas.
 *
 * Bitmap persistant (non effacé) : on y écrit UNE colonne de pixels par appel,
 * utilisée comme tampon circulaire ; le contenu défile de droite à gauche au
 * redessin. Axe fréquentiel logarithmique (20 Hz en bas →
 * sample_rate/2 en haut). Palette : sombre → bleu → cyan → vert → jaune
 * → orange.
 */
class SpectrogramView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /** Largeur = nombre de colonnes en mémoire. */
    private val cols = 600
    /** Hauteur = nombre de lignes. */
    private val rows = 512

    /**
     * The bitmap size is fixed at 600x512 whatever the view size. onDraw stretches it to fit, and
     * each addColumn call writes one column.
     */
    private val bmp: Bitmap = Bitmap.createBitmap(cols, rows, Bitmap.Config.ARGB_8888)
    private val colPixels = IntArray(rows)

    // Axe log des fréquences : fMin… sample_rate/2.
    private val fMin = 20.0
    private var mappedSampleRate = 0
    private var mappedBins = 0
    // Pour chaque ligne de pixels (0 = haut = plus haute fréquence), l'index du bin FFT.
    private var binForRow = IntArray(rows)

    // Échelle dB
    private val dbFloor = -90f
    private val dbCeil = -25f

    private var writePos = 0

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(60, 255, 255, 255); strokeWidth = 1f
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(180, 230, 240, 255); textSize = 26f
    }

    private val srcRect = Rect()
    private val dstRect = RectF()

    init {
        bmp.eraseColor(Color.rgb(8, 12, 28))   // fond bleu très sombre
    }

    /** Réinitialise (nouvelle session). */
    fun clear() {
        bmp.eraseColor(Color.rgb(8, 12, 28))
        writePos = 0
        postInvalidate()
    }

    /** Ajoute une colonne d'amplitudes dB (une valeur par bin FFT). */
    fun addColumn(magsDb: FloatArray, sampleRate: Int) {
        // The row-to-bin table is rebuilt only when the sample rate or bin count changes, not on
        // every column.
        if (sampleRate != mappedSampleRate || magsDb.size != mappedBins) {
            buildRowMapping(sampleRate, magsDb.size)
        }
        // Rendu ligne (haut = haute fréquence).
        for (y in 0 until rows) {
            val bin = binForRow[y]
            val db = if (bin < magsDb.size) magsDb[bin] else dbFloor
            // Maps the dB range to 0..1. For example, -57.5 dB gives t = 32.5 / 65 = 0.5, and
            // anything outside -90..-25 is clamped.
            val t = ((db - dbFloor) / (dbCeil - dbFloor)).coerceIn(0f, 1f)
            colPixels[y] = colorFor(t)
        }
        // Écriture en place dans le bitmap (tampon circulaire)
        synchronized(bmp) {
            bmp.setPixels(colPixels, 0, 1, writePos, 0, 1, rows)
            // After column 599, writing wraps to 0 and overwrites the oldest column.
            writePos = (writePos + 1) % cols
        }
        postInvalidate()
    }

    private fun buildRowMapping(sampleRate: Int, binCount: Int) {
        val fMax = sampleRate / 2.0
        // Bin width is sampleRate / (2 * binCount). For example, 48000 Hz with 1024 bins gives
        // 23.4375 Hz per bin.
        val binHz = sampleRate.toDouble() / (binCount * 2)
        val map = IntArray(rows)
        for (y in 0 until rows) {
            // y=0 (haut) → fMax ; y=rows-1 (bas) → fMin, en log
            val yFrac = (rows - 1 - y).toDouble() / (rows - 1)
            // Geometric interpolation: yFrac 0 gives fMin, 1 gives fMax, and 0.5 gives sqrt(20 *
            // 24000), about 693 Hz, at 48 kHz.
            val f = fMin * Math.pow(fMax / fMin, yFrac)
            // Neighbouring low rows can round to the same bin, so the bottom of the image shows
            // repeated rows.
            map[y] = (f / binHz).roundToInt().coerceIn(0, binCount - 1)
        }
        binForRow = map
        mappedSampleRate = sampleRate
        mappedBins = binCount
    }

    // ---------- rendu ----------

    override fun onDraw(canvas: Canvas) {
        val W = width.toFloat(); val H = height.toFloat()
        // On dessine le bitmap circulaire en deux parties pour l'effet de défilement.
        synchronized(bmp) {
            // La partie [writePos, cols) contient les colonnes les plus anciennes : dessinée à gauche.
            val leftWidth = cols - writePos
            if (leftWidth > 0) {
                srcRect.set(writePos, 0, cols, rows)
                dstRect.set(0f, 0f, W * leftWidth / cols, H)
                canvas.drawBitmap(bmp, srcRect, dstRect, paint)
            }
            if (writePos > 0) {
                srcRect.set(0, 0, writePos, rows)
                // The newest columns, [0, writePos), go on the right. For example, at writePos 150
                // the older 450 columns fill the left 75%.
                dstRect.set(W * (cols - writePos) / cols, 0f, W, H)
                canvas.drawBitmap(bmp, srcRect, dstRect, paint)
            }
        }
        // Grille log : 50 Hz, 100, 200, 500, 1k, 2k, 5k, 10k, 20k (sous sample_rate/2)
        drawFreqGrid(canvas, W, H)
    }

    private fun drawFreqGrid(canvas: Canvas, W: Float, H: Float) {
        // No grid is drawn until the first column has set the sample rate.
        if (mappedSampleRate == 0) return
        val fMax = mappedSampleRate / 2.0
        val marks = longArrayOf(50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000)
        val logMin = kotlin.math.ln(fMin)
        val logMax = kotlin.math.ln(fMax)
        for (f in marks) {
            // The marks are ascending, so the loop stops at the first one at or above
            // sample_rate/2.
            if (f >= fMax) break
            val frac = (kotlin.math.ln(f.toDouble()) - logMin) / (logMax - logMin)
            val y = H * (1f - frac.toFloat())
            canvas.drawLine(0f, y, W, y, gridPaint)
            // Integer division, so 5000 becomes "5 kHz".
            val label = if (f >= 1000) "${f / 1000} kHz" else "$f Hz"
            canvas.drawText(label, 8f, y - 6f, labelPaint)
        }
    }

    // ---------- colormap ----------

    private fun colorFor(t: Float): Int {
        val stops = intArrayOf(
            Color.rgb(8, 12, 28),       // 0    profond / fond
            Color.rgb(20, 60, 140),     // bleu
            Color.rgb(0, 150, 170),     // cyan
            Color.rgb(40, 190, 90),     // vert
            Color.rgb(230, 200, 40),    // jaune
            Color.rgb(235, 70, 30),     // orange
        )
        val n = stops.size - 1
        // For example, t = 0.5 with 5 segments gives x = 2.5, i = 2 and f = 0.5, halfway from cyan
        // to green.
        val x = t.coerceIn(0f, 1f) * n
        // Clamping i to n-1 makes t = 1 land at f = 1 on the last stop instead of reading past the
        // array.
        val i = x.toInt().coerceIn(0, n - 1)
        val f = x - i
        val a = stops[i]; val b = stops[i + 1]
        val r = (Color.red(a) + (Color.red(b) - Color.red(a)) * f).roundToInt()
        val g = (Color.green(a) + (Color.green(b) - Color.green(a)) * f).roundToInt()
        val bl = (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f).roundToInt()
        return Color.rgb(r, g, bl)
    }
}
