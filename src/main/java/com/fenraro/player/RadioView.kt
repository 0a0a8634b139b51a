package com.fenraro.player

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import kotlin.math.sin

/**
 * Bühne für Radiosender: dunkler Verlauf in der Farbe des Senders, ein weicher
 * Lichtschein und ruhig schwingende Klangbalken. Alle [FRAME_MS] wird ein Bild
 * weitergerechnet (ViewRunnable kind 6 → [runScheduled]); alle [DRIFT_MS]
 * wandert die Senderbox über [onDrift] an eine neue Stelle, damit auf
 * OLED-Fernsehern nichts einbrennt.
 */
class RadioView(ctx: Context) : View(ctx) {

    /** Receives the new offset of the station box in px (x, y), at most [maxDriftX]/[maxDriftY] from the centre. */
    var onDrift: ((Float, Float) -> Any?)? = null

    /** Bars move only while sound is playing; paused they settle to a low line. */
    var playing: Boolean = false
        set(v) { field = v; invalidate() }

    private var glow = Ui.channelGlow("")
    private val bgPaint = Paint()
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bar = RectF()
    private val tick = ViewRunnable(6, this)
    private var running = false
    /** Frame counter; the bar heights are a function of it, so every frame is reproducible. */
    private var frame = 0L
    /** Smoothed level per bar, 0..1. */
    private val levels = FloatArray(BARS)
    private var lastDrift = 0L
    /** Position in the drift cycle; each step picks the next of the fixed [DRIFT_SPOTS]. */
    private var driftStep = 0

    private val maxDriftX get() = width * 0.12f
    private val maxDriftY get() = height * 0.10f

    /** Colours follow the station: the same name always gives the same glow. */
    fun setStation(name: String) {
        glow = Ui.channelGlow(name)
        shaders()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shaders()
    }

    private fun shaders() {
        val w = width.toFloat(); val h = height.toFloat()
        if (w <= 0f || h <= 0f) return
        bgPaint.shader = LinearGradient(0f, 0f, 0f, h, darken(glow, 0.22f), Color.BLACK, Shader.TileMode.CLAMP)
        glowPaint.shader = RadialGradient(w / 2f, h * 0.42f, maxOf(w, h) * 0.55f,
            (glow and 0x00FFFFFF) or 0x55000000, glow and 0x00FFFFFF, Shader.TileMode.CLAMP)
        barPaint.color = (glow and 0x00FFFFFF) or 0x99000000.toInt()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Hidden (a TV channel is playing) nothing needs to be computed.
        if (isShown) start() else stop()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // The screen went to the background (guide, archive) or came back.
        if (visibility == VISIBLE) start() else stop()
    }

    fun start() {
        if (running || !isAttachedToWindow || !isShown) return
        running = true
        lastDrift = System.currentTimeMillis()
        postDelayed(tick, FRAME_MS)
    }

    fun stop() {
        running = false
        removeCallbacks(tick)
    }

    /** One frame: advance the bars, move the box when its time has come, schedule the next frame. */
    internal fun step() {
        if (!running) return
        frame++
        for (i in 0 until BARS) {
            // Two slow sines per bar give an irregular but calm movement.
            val target = if (!playing) 0.06f else
                (0.35f + 0.3f * sin(frame * 0.11 + i * 0.9).toFloat() + 0.25f * sin(frame * 0.047 + i * 2.3).toFloat())
                    .coerceIn(0.08f, 1f)
            levels[i] += (target - levels[i]) * 0.25f
        }
        val now = System.currentTimeMillis()
        if (now - lastDrift >= DRIFT_MS) {
            lastDrift = now
            driftStep = (driftStep + 1) % DRIFT_SPOTS.size
            val (fx, fy) = DRIFT_SPOTS[driftStep]
            onDrift?.invoke(fx * maxDriftX, fy * maxDriftY)
        }
        invalidate()
        postDelayed(tick, FRAME_MS)
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        canvas.drawRect(0f, 0f, w, h, bgPaint)
        canvas.drawRect(0f, 0f, w, h, glowPaint)
        // Bars along the lower fifth, mirrored around the centre so the row stays symmetric.
        val gap = w * 0.006f
        val bw = (w * 0.6f - gap * (BARS * 2 - 1)) / (BARS * 2)
        val base = h * 0.9f
        val maxH = h * 0.22f
        val left = w * 0.2f
        for (k in 0 until BARS * 2) {
            val lv = levels[if (k < BARS) BARS - 1 - k else k - BARS]
            val bh = maxOf(lv * maxH, bw * 0.6f)
            val x = left + k * (bw + gap)
            bar.set(x, base - bh, x + bw, base)
            canvas.drawRoundRect(bar, bw / 2f, bw / 2f, barPaint)
        }
        // A thin reflection line under the bars.
        barPaint.alpha = 0x33
        canvas.drawRect(left, base + gap, left + BARS * 2 * (bw + gap) - gap, base + gap * 1.5f, barPaint)
        barPaint.alpha = 0x99
    }

    private fun darken(c: Int, f: Float): Int =
        Color.rgb((Color.red(c) * f).toInt(), (Color.green(c) * f).toInt(), (Color.blue(c) * f).toInt())

    companion object {
        private const val BARS = 12
        /** 20 frames a second is enough for the slow movement and spares the TV's CPU. */
        private const val FRAME_MS = 50L
        /** The station box moves every 40 s. */
        private const val DRIFT_MS = 40_000L
        /** Offsets as fractions of the maximum drift, visited in turn; the first is the centre. */
        private val DRIFT_SPOTS = listOf(0f to 0f, -0.8f to -0.6f, 0.7f to 0.5f, 0.9f to -0.7f,
            -0.6f to 0.8f, 0f to -1f, -1f to 0.2f, 1f to 0.1f, 0.2f to 1f)

        /** The frame tick posted on the view (ViewRunnable kind 6). */
        @JvmStatic
        fun runScheduled(view: RadioView) = view.step()
    }
}
