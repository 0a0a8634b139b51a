/*
 * Draws an animated, theme-selected particle scene over whatever lies behind the view, and keeps
 * redrawing itself about every 33 ms while the key is anything other than "off". setTheme and
 * onSizeChanged both call rebuild, which discards all particles, stars, bokeh lights and sparks
 * and regenerates them for the current key and size. onDraw then advances a shared clock, draws
 * the theme backdrop (bokeh, stars and per-theme effects such as fireworks), moves and draws each
 * particle, and finally draws the foreground. Shapes and glows are drawn from cached 96-pixel
 * bitmaps through one reused Matrix. fadeTo and softness scale the alpha of everything drawn.
 */
package com.fenraro.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.PathParser
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

/** Season-themed animated particle layer. */
class SeasonView @JvmOverloads constructor(ctx: Context, set: AttributeSet? = null) : View(ctx, set) {

    /**
     * The fixed seed makes the generated values repeatable for the same sequence of calls. Every
     * rebuild continues the same stream rather than restarting it.
     */
    private val rnd = Random(42)
    /**
     * Converts dp to pixels. Sizes, speeds, sway amounts and stroke widths are all multiplied by
     * it.
     */
    private val density = ctx.resources.displayMetrics.density
    private val parts = ArrayList<Particle>()
    /**
     * Each entry is x fraction, y fraction (top half only), radius in dp, twinkle speed and phase.
     * See starSet.
     */
    private val stars = ArrayList<FloatArray>()
    /**
     * Each entry is x fraction, y fraction, radius in dp, base alpha, phase and horizontal drift
     * amplitude. bokehColors holds the matching colour at the same index.
     */
    private val bokeh = ArrayList<FloatArray>()
    private val bokehColors = ArrayList<Int>()
    private val sparks = ArrayList<Spark>()
    /**
     * Shared by glows, stars, sparks and balloon strings. Each user sets the shader, colour
     * filter, colour and style it needs, because the previous user may have left them changed.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val shaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val spritePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Reused for every bitmap draw so that no Matrix is allocated per particle per frame. It is
     * reset before each use.
     */
    private val matrix = Matrix()

    /**
     * Selects the rebuild branch and the backdrop effect. "off" stops onDraw before anything is
     * drawn or rescheduled. A key with no branch builds nothing.
     */
    private var key = "off"
    private var amount = 1f
    /**
     * Animation clock in seconds. It advances only inside onDraw, so effects pause while the view
     * is not drawing.
     */
    private var time = 0f
    private var lastFrame = 0L
    /**
     * Seconds until the next firework burst. Starting at 0.5 makes the first burst appear half a
     * second after the "ny" theme starts drawing.
     */
    private var nextBurst = 0.5f
    /**
     * Fraction of the view height (from the top) below which content fades out. Any value of 1 or
     * more disables fading. See fade for how the alpha is computed.
     */
    var fadeTo = 1f

    /** Scale the brightness/visibility of the whole render (1 = normal). */
    var softness = 1f

    /**
     * Selects which sprite sprite() renders. Some values also change particle behaviour in add and
     * drawParticle.
     */
    enum class Shape { SNOW, CRYSTAL, MAPLE, OAK, PETAL, HEART, EGG, BALLOON, FOIL, GLITTER, EMBER, DUST }

    /**
     * One falling or rising particle. baseX is the horizontal centre before sway is added. phase
     * drives sway, flip, twinkle and the balloon string. depth in [0,1) sets size, speed and
     * opacity together, so nearer particles are bigger, faster and brighter.
     */
    class Particle(
        var baseX: Float, var y: Float, val size: Float, val speed: Float, val depth: Float,
        val color: Int, val shape: Shape, var rot: Float, val rotSpeed: Float,
        val swayAmp: Float, val swayFreq: Float, var phase: Float, val flipSpeed: Float,
        val blurred: Boolean, val twinkle: Float
    )

    /**
     * A firework spark. life counts down from max, and the ratio life/max sets the fade.
     */
    class Spark(var x: Float, var y: Float, var vx: Float, var vy: Float, var life: Float, val max: Float, val color: Int)

    // ---- paths -----------------------------------------------------------------------

    private val maple = PathParser.createPathFromPathData(
        "M12 1.5l1.6 3.8 3.4-1.4-.9 3.9 4.4.6-2.6 2.6 2.6 1.6-3.8 1.2.6 3.4-3.6-1.6L12 19l-1.7-3.4-3.6 1.6.6-3.4-3.8-1.2 2.6-1.6-2.6-2.6 4.4-.6-.9-3.9 3.4 1.4z")
    /**
     * All four leaf, petal and heart outlines are defined in a 24-unit square. drawUnit maps that
     * square into the sprite.
     */
    private val oak = PathParser.createPathFromPathData(
        "M12 1.5C6.5 5 4.5 10 5.5 15.5 6.2 19 8.5 21.5 12 22.5 15.5 21.5 17.8 19 18.5 15.5 19.5 10 17.5 5 12 1.5z")
    private val petal = PathParser.createPathFromPathData(
        "M12 2c5 4.5 6 11 0 20-6-9-5-15.5 0-20z")
    private val heart = PathParser.createPathFromPathData(
        "M12 21s-7.6-4.6-9.7-9.2C.7 8.2 3 4 7 4c2.2 0 3.7 1.2 5 3 1.3-1.8 2.8-3 5-3 4 0 6.3 4.2 4.7 7.8C19.6 16.4 12 21 12 21z")
    private val bat = PathParser.createPathFromPathData(
        "M32 12c-3-6-8-6-10-3-4-6-12-6-20 2 6 0 9 3 10 8 3-3 7-3 9 1 2-3 4-4 6-4h10c2 0 4 1 6 4 2-4 6-4 9-1 1-5 4-8 10-8-8-8-16-8-20-2-2-3-7-3-10 3z")

    // ---- color helpers ---------------------------------------------------------------

    private fun lighten(c: Int, t: Float): Int {
        /**
         * Moves each colour channel toward 255 by fraction t and keeps alpha. For example, a red
         * of 100 with t 0.5 gives 100 + 155 × 0.5 = 177.
         */
        val r = Color.red(c); val g = Color.green(c); val b = Color.blue(c)
        return Color.argb(Color.alpha(c), (r + (255 - r) * t).toInt(), (g + (255 - g) * t).toInt(), (b + (255 - b) * t).toInt())
    }
    /**
     * Scales each channel toward 0 by fraction t and keeps alpha. For example, a channel of 200
     * with t 0.2 gives 160.
     */
    private fun darken(c: Int, t: Float): Int =
        Color.argb(Color.alpha(c), (Color.red(c) * (1 - t)).toInt(), (Color.green(c) * (1 - t)).toInt(), (Color.blue(c) * (1 - t)).toInt())

    // ---- builders --------------------------------------------------------------------

    private fun add(shape: Shape, sMin: Float, sMax: Float, speed: Float, colors: IntArray,
                    mirror: Boolean = false, spins: Boolean = false, small: Boolean = false) {
        // Depth in [0,1) is the single random value that ties a particle's size, speed and alpha
        // together. Values above 0.82 make a "big" particle that is 1.6× larger and drawn from the
        // blurred sprite.
        val depth = rnd.nextFloat()
        val big = depth > 0.82f
        // Example: PETAL with sMin 9 and sMax 20 at depth 0.5 gives 14.5 dp. At depth 0.9 it gives
        // 18.9 × 1.6 ≈ 30.2 dp.
        val size = (sMin + depth * (sMax - sMin)) * density * (if (big) 1.6f else 1f)
        // Speed is in dp per second, jittered by a factor of 0.85–1.15. mirror makes it negative,
        // so the particle rises instead of falls, and onDraw wraps it at the top instead of the
        // bottom.
        val sp = (0.4f + depth * 0.9f) * density * speed * (if (mirror) -1f else 1f) * (0.85f + rnd.nextFloat() * 0.3f)
        // Spinning particles turn at 30–90 degrees per second, or 12–32 if small, in a random
        // direction. Non-spinning ones never rotate past their initial random angle.
        val rotSpeed = if (spins) ((if (small) 12f else 30f) + rnd.nextFloat() * (if (small) 20f else 60f)) * (if (rnd.nextBoolean()) 1f else -1f) else 0f
        // Positions are random within the current width and height. rebuild only reaches this when
        // both are non-zero.
        parts.add(Particle(
            baseX = rnd.nextFloat() * width,
            y = rnd.nextFloat() * height,
            size = size,
            speed = sp,
            depth = depth,
            color = colors[rnd.nextInt(colors.size)],
            shape = shape,
            rot = rnd.nextFloat() * 360f,
            rotSpeed = rotSpeed,
            swayAmp = (10f + rnd.nextFloat() * 24f) * density,
            swayFreq = 0.25f + rnd.nextFloat() * 0.5f,
            phase = rnd.nextFloat() * 6.28f,
            flipSpeed = if (spins && !small) 0.8f + rnd.nextFloat() * 1.4f else 0f,
            blurred = big,
            twinkle = if (shape == Shape.GLITTER || shape == Shape.EMBER) 1.5f + rnd.nextFloat() * 3f else 0f
        ))
    }

    /**
     * Star count is not scaled by amount.
     */
    private fun starSet(n: Int) {
        for (i in 0 until n)
            stars.add(floatArrayOf(rnd.nextFloat(), rnd.nextFloat() * 0.5f, 0.5f + rnd.nextFloat() * 1.2f, 0.8f + rnd.nextFloat() * 2f, rnd.nextFloat() * 6f))
    }

    /**
     * Adds n glow lights and keeps bokehColors the same length as bokeh, because drawBackdrop
     * indexes both by the same i.
     */
    private fun bokehSet(n: Int, colors: IntArray) {
        for (i in 0 until n) {
            bokeh.add(floatArrayOf(rnd.nextFloat(), rnd.nextFloat() * 0.6f, 40f + rnd.nextFloat() * 80f, 0.05f + rnd.nextFloat() * 0.08f, rnd.nextFloat() * 6f, (rnd.nextFloat() - 0.5f) * 10f))
            bokehColors.add(colors[rnd.nextInt(colors.size)])
        }
    }

    /**
     * Scales a particle count by amount but never returns less than 1. For example, amount 0.5
     * turns 34 into 17, and amount 0 still gives 1.
     */
    private fun scaledCount(n: Int) = max(1, (n * amount).toInt())

    /**
     * Discards every generated element, including live fireworks sparks, before regenerating for
     * key.
     */
    private fun rebuild() {
        parts.clear(); stars.clear(); bokeh.clear(); bokehColors.clear(); sparks.clear()
        // With no size yet, such as setTheme called before layout, nothing is generated. The
        // rebuild from onSizeChanged fills the lists once the view is measured.
        if (width == 0 || height == 0) return
        val white = intArrayOf(0xFFFFFFFF.toInt(), 0xFFEAF3FF.toInt())
        // Autumn leaf colours.
        val leaf = intArrayOf(0xFFE07A2E.toInt(), 0xFFC4441C.toInt(), 0xFFE9A83A.toInt(), 0xFFA8461A.toInt(),
            0xFFD65F24.toInt(), 0xFF8E5A22.toInt())
        val petalC = intArrayOf(0xFFFFB7D2.toInt(), 0xFFFF9EC4.toInt(), 0xFFFFD3E4.toInt(), 0xFFF7C6DA.toInt())
        val goldC = intArrayOf(0xFFE8C26A.toInt(), 0xFFF5DFA0.toInt(), 0xFFD9A441.toInt(), 0xFFFFF3D0.toInt())

        // Each branch mixes particle kinds with optional stars and bokeh. The last two Boolean
        // arguments to add turn on rotation and pick the smaller spin range without flip.
        when (key) {
            "spring" -> { repeat(scaledCount(34)) { add(Shape.PETAL, 9f, 20f, 22f, petalC, spins = true) }; bokehSet(7, intArrayOf(white[0], 0xFFFFE0EE.toInt())) }
            "summer" -> { repeat(scaledCount(26)) { add(Shape.DUST, 3f, 8f, 5f, intArrayOf(0xFFFFE6A0.toInt(), 0xFFFFF4CC.toInt())) }; bokehSet(6, intArrayOf(0xFFFFD27A.toInt(), 0xFFFFE8B0.toInt())) }
            "autumn" -> { repeat(scaledCount(22)) { add(if (rnd.nextFloat() < 0.6f) Shape.MAPLE else Shape.OAK, 16f, 34f, 26f, leaf, spins = true) }; repeat(scaledCount(18)) { add(Shape.DUST, 3f, 6f, 6f, intArrayOf(0xFFFFD9A0.toInt())) }; bokehSet(7, intArrayOf(0xFFFFA65A.toInt(), 0xFFFFC98A.toInt())) }
            "winter" -> { repeat(scaledCount(40)) { add(Shape.SNOW, 3f, 11f, 20f, white) }; repeat(scaledCount(14)) { add(Shape.CRYSTAL, 10f, 18f, 16f, intArrayOf(0xFFE6F4FF.toInt()), spins = true, small = true) }; starSet(70) }
            "aurora" -> { starSet(90); repeat(scaledCount(10)) { add(Shape.DUST, 2f, 4f, 3f, intArrayOf(0xFFBFFFEA.toInt())) } }
            "ocean" -> { repeat(scaledCount(34)) { add(Shape.DUST, 3f, 9f, 16f, intArrayOf(0xFFBDF4FF.toInt(), 0xFF8BE3F5.toInt(), 0xFFFFFFFF.toInt()), mirror = true) }; bokehSet(8, intArrayOf(0xFF1FA3C7.toInt(), 0xFF2CD3C9.toInt())) }
            "city" -> { bokehSet(22, intArrayOf(0xFFFFC27A.toInt(), 0xFFFF9A4D.toInt(), 0xFF7FB2FF.toInt(), 0xFFFFE2B8.toInt(), 0xFFB98BFF.toInt())); repeat(scaledCount(14)) { add(Shape.DUST, 2f, 5f, 4f, intArrayOf(0xFFFFE2B8.toInt())) } }
            "galaxy" -> { starSet(160); bokehSet(5, intArrayOf(0xFF5B6CFF.toInt(), 0xFF9B6CFF.toInt(), 0xFF2E9BFF.toInt())) }
            "ny" -> { repeat(scaledCount(40)) { add(Shape.FOIL, 7f, 13f, 34f, goldC, spins = true) }; repeat(scaledCount(24)) { add(Shape.GLITTER, 4f, 10f, 14f, goldC) }; starSet(40); bokehSet(6, intArrayOf(0xFFF5D58A.toInt())) }
            "neon" -> { repeat(scaledCount(12)) { add(Shape.DUST, 2f, 5f, 3f, intArrayOf(0xFFFF8FE8.toInt(), 0xFF8FE9FF.toInt())) } }
        }
    }

    // ---- bitmaps ---------------------------------------------------------------------

    private val sprites = HashMap<String, Bitmap>()
    /**
     * Side length in pixels of every cached sprite bitmap. Drawing code scales it to the
     * particle's size.
     */
    private val spriteSize = 96

    // Draws a 24x24 vector-style body scaled into the middle of the sprite bitmap.
    private fun drawUnit(canvas: Canvas, body: () -> Unit) {
        // The scale of 8/3 maps the 24-unit body to 64 pixels, and the 16-pixel offset centres it
        // in the 96-pixel bitmap (16 + 64 + 16).
        canvas.save(); canvas.translate(16f, 16f); canvas.scale(2.6666667f, 2.6666667f)
        body(); canvas.restore()
    }

    /** Petal: vertical gradient fill. */
    private fun petalSpriteBody(p: Paint, w: SeasonView, color: Int, canvas: Canvas) {
        // The gradient runs over the petal's vertical extent, from a colour 60% lighter at the tip
        // to the base colour.
        p.shader = LinearGradient(12f, 2f, 12f, 22f, w.lighten(color, 0.6f), color, Shader.TileMode.CLAMP)
        canvas.drawPath(w.petal, p)
    }

    /** Heart: gradient fill plus a tiny glossy dot. */
    private fun heartSpriteBody(p: Paint, w: SeasonView, color: Int, canvas: Canvas, blurred: Boolean) {
        p.shader = LinearGradient(12f, 3f, 12f, 21f, w.lighten(color, 0.30f), w.darken(color, 0.20f), Shader.TileMode.CLAMP)
        canvas.drawPath(w.heart, p)
        // The gloss dot is omitted for blurred sprites, where it would only smear.
        if (!blurred) {
            p.shader = null; p.color = 0xFFFFFFFF.toInt(); p.alpha = 110
            canvas.drawOval(RectF(5f, 6.5f, 10f, 10f), p)
        }
    }

    /** Egg: lit oval shell with two light bands across it. */
    private fun stripedOvalSpriteBody(p: Paint, w: SeasonView, color: Int, canvas: Canvas, blurred: Boolean) {
        val rect = RectF(4.5f, 1.5f, 19.5f, 23f)
        p.shader = RadialGradient(9f, 7f, 16f, w.lighten(color, 0.45f), w.darken(color, 0.12f), Shader.TileMode.CLAMP)
        canvas.drawOval(rect, p)
        if (!blurred) {
            // The clip is saved and restored so that the two bands stay inside the shell and later
            // drawing is not clipped.
            canvas.save()
            val clip = Path().apply { addOval(rect, Path.Direction.CW) }
            canvas.clipPath(clip)
            p.shader = null; p.color = 0xFFFFFFFF.toInt(); p.alpha = 150
            canvas.drawRect(3f, 11f, 21f, 12.6f, p)
            canvas.drawRect(3f, 15.5f, 21f, 16.5f, p)
            canvas.restore()
        }
    }

    /** Round balloon: shaded body with a knot and a small highlight. */
    private fun balloonSpriteBody(p: Paint, w: SeasonView, color: Int, canvas: Canvas, blurred: Boolean) {
        val body = RectF(3f, 0.5f, 21f, 21.5f)
        p.shader = RadialGradient(8.5f, 6f, 16f,
            intArrayOf(w.lighten(color, 0.55f), color, w.darken(color, 0.30f)), floatArrayOf(0f, 0.45f, 1f), Shader.TileMode.CLAMP)
        canvas.drawOval(body, p)
        // Knot at the bottom and a tiny highlight.
        p.shader = null; p.color = w.darken(color, 0.20f)
        canvas.drawPath(Path().apply { moveTo(10.6f, 21f); lineTo(13.4f, 21f); lineTo(12f, 23.3f); close() }, p)
        if (!blurred) { p.color = 0xFFFFFFFF.toInt(); p.alpha = 120; canvas.drawOval(RectF(6f, 3.5f, 9.5f, 8.5f), p) }
    }

    /** Foil confetti: a small shiny strip. */
    private fun foilSpriteBody(p: Paint, w: SeasonView, color: Int, canvas: Canvas) {
        p.shader = LinearGradient(6f, 9f, 18f, 15f,
            intArrayOf(w.darken(color, 0.15f), w.lighten(color, 0.55f), w.darken(color, 0.1f)), floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP)
        canvas.drawRoundRect(RectF(7f, 9.5f, 17f, 14.5f), 1f, 1f, p)
    }

    private fun sprite(shape: Shape, color: Int, blurred: Boolean): Bitmap {
        // The cache key combines shape, colour and blur, so each distinct combination is rendered
        // once and kept until the view is detached.
        val k = "${shape.name}_${color}_$blurred"
        sprites[k]?.let { return it }
        val b = Bitmap.createBitmap(spriteSize, spriteSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(b)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        // The blur mask is applied only to path shapes. The radial-gradient shapes clear it and
        // widen their gradient instead.
        if (blurred) p.maskFilter = BlurMaskFilter(7f, BlurMaskFilter.Blur.NORMAL)
        val c = spriteSize / 2f

        when (shape) {
            // The gradient goes from the full colour, through the same colour at a fixed partial
            // alpha at 35%, to a transparent edge. CLAMP keeps everything past the gradient radius
            // transparent. This limits the visible dot to 60% of the half-width, or 95% when
            // blurred.
            Shape.SNOW, Shape.DUST -> { p.maskFilter = null; p.shader = RadialGradient(c, c, c * (if (blurred) 0.95f else 0.60f), intArrayOf(color, 0xB0000000.toInt() or (color and 0x00FFFFFF), color and 0x00FFFFFF), floatArrayOf(0f, 0.35f, 1f), Shader.TileMode.CLAMP); canvas.drawCircle(c, c, c, p) }
            Shape.GLITTER, Shape.EMBER -> { p.maskFilter = null
                p.shader = RadialGradient(c, c, c, intArrayOf(lighten(color, 0.7f), 0x80000000.toInt() or (color and 0x00FFFFFF), color and 0x00FFFFFF), floatArrayOf(0f, 0.18f, 1f), Shader.TileMode.CLAMP)
                canvas.drawCircle(c, c, c, p)
                // Unblurred glitter gets a thin white cross of 30 pixels each way for a sparkle
                // highlight.
                if (shape == Shape.GLITTER && !blurred) { p.shader = null; p.color = 0xFFFFFFFF.toInt(); p.alpha = 200; p.strokeWidth = 2f; p.style = Paint.Style.STROKE; canvas.drawLine(c, c - 30f, c, c + 30f, p); canvas.drawLine(c - 30f, c, c + 30f, c, p) }
            }
            Shape.CRYSTAL -> { p.style = Paint.Style.STROKE; p.strokeCap = Paint.Cap.ROUND; p.color = color; p.strokeWidth = 3.2f
                // Draws one arm with two pairs of side branches, then rotates by 60 degrees. Six
                // passes give a six-armed flake.
                for (i in 0 until 6) { canvas.save(); canvas.rotate(i * 60f, c, c); canvas.drawLine(c, c, c, c - 34f, p); canvas.drawLine(c, c - 20f, c - 9f, c - 29f, p); canvas.drawLine(c, c - 20f, c + 9f, c - 29f, p); canvas.drawLine(c, c - 10f, c - 6f, c - 16f, p); canvas.drawLine(c, c - 10f, c + 6f, c - 16f, p); canvas.restore() }
                p.style = Paint.Style.FILL; canvas.drawCircle(c, c, 4f, p)
            }
            Shape.MAPLE, Shape.OAK -> drawUnit(canvas) {
                val d = if (shape == Shape.MAPLE) maple else oak
                p.shader = LinearGradient(4f, 3f, 20f, 21f, lighten(color, 0.28f), darken(color, 0.28f), Shader.TileMode.CLAMP)
                canvas.drawPath(d, p)
                // Vein strokes are drawn only on sharp leaves, using a separate stroke paint so
                // that the fill paint's gradient is untouched.
                if (!blurred) { val vp = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.style = Paint.Style.STROKE; strokeWidth = 0.55f; this.color = darken(color, 0.45f); alpha = 150; strokeCap = Paint.Cap.ROUND }
                    canvas.drawLine(12f, 4.5f, 12f, 21.5f, vp); canvas.drawLine(12f, 11f, 7.5f, 7.5f, vp); canvas.drawLine(12f, 11f, 16.5f, 7.5f, vp)
                    canvas.drawLine(12f, 15f, 8f, 13.5f, vp); canvas.drawLine(12f, 15f, 16f, 13.5f, vp) }
            }
            Shape.PETAL -> drawUnit(canvas) { petalSpriteBody(p, this, color, canvas) }
            Shape.HEART -> drawUnit(canvas) { heartSpriteBody(p, this, color, canvas, blurred) }
            Shape.EGG -> drawUnit(canvas) { stripedOvalSpriteBody(p, this, color, canvas, blurred) }
            Shape.BALLOON -> drawUnit(canvas) { balloonSpriteBody(p, this, color, canvas, blurred) }
            Shape.FOIL -> drawUnit(canvas) { foilSpriteBody(p, this, color, canvas) }
        }
        sprites[k] = b
        return b
    }

    /**
     * Draws a soft round light by scaling the white blurred SNOW sprite to a diameter of 2 ×
     * radius. Alpha of 0.005 or less draws nothing.
     */
    private fun glow(canvas: Canvas, x: Float, y: Float, radius: Float, color: Int, alpha: Float) {
        if (alpha <= 0.005f) return
        val b = sprite(Shape.SNOW, 0xFFFFFFFF.toInt(), true)
        matrix.reset()
        matrix.postTranslate(-spriteSize / 2f, -spriteSize / 2f)
        // Example: a radius of 48 pixels gives s = 1, so the 96-pixel sprite is drawn unscaled.
        val s = radius * 2f / spriteSize
        matrix.postScale(s, s)
        matrix.postTranslate(x, y)
        paint.shader = null
        // Multiplying the white sprite's channels by the colour tints it to that colour. The
        // filter is cleared afterwards because paint is shared.
        paint.colorFilter = LightingColorFilter(color and 0x00FFFFFF, 0)
        paint.alpha = (255 * alpha).toInt().coerceIn(0, 255)
        canvas.drawBitmap(b, matrix, paint)
        paint.colorFilter = null
    }

    private fun drawParticle(canvas: Canvas, p: Particle, x: Float, y: Float, alpha: Float) {
        val b = sprite(p.shape, p.color, p.blurred)
        // Cosine of time gives a flip effect by squashing the sprite horizontally. Non-flipping
        // particles keep full width.
        val flip = if (p.flipSpeed > 0f) cos(time * p.flipSpeed + p.phase) else 1f
        // The magnitude is clamped to at least 0.12, keeping the sign, so a flipping sprite never
        // collapses to zero width.
        val sx = if (abs(flip) < 0.12f) 0.12f * (if (flip < 0f) -1f else 1f) else flip
        // The body fills 64 of the 96 sprite pixels, so dividing by 64 makes the drawn body span
        // size pixels.
        val scale = p.size / 64f
        matrix.reset()
        // The order matters: centre the sprite on the origin, scale (with the flip), rotate about
        // its centre, then move it to the particle position.
        matrix.postTranslate(-spriteSize / 2f, -spriteSize / 2f)
        matrix.postScale(sx * scale, scale)
        matrix.postRotate(p.rot)
        matrix.postTranslate(x, y)
        // The balloon string is drawn before the bitmap so that it appears behind the balloon. It
        // swings with a sinusoidal offset.
        if (p.shape == Shape.BALLOON) {
            paint.shader = null; paint.colorFilter = null; paint.style = Paint.Style.STROKE
            paint.strokeWidth = density; paint.color = 0xFFFFFFFF.toInt(); paint.alpha = (90 * alpha).toInt()
            val by = y + p.size * 0.48f
            canvas.drawLine(x, by, x + sin(time * 1.6f + p.phase) * 4f * density, by + p.size * 0.9f, paint)
            // The style is restored to FILL because later users of the shared paint draw filled
            // circles.
            paint.style = Paint.Style.FILL
        }
        spritePaint.alpha = (255 * alpha).toInt().coerceIn(0, 255)
        canvas.drawBitmap(b, matrix, spritePaint)
    }

    // ---- per-theme backdrops + extra flairs -------------------------------------------

    private fun fade(y: Float, h: Float): Float {
        // Returns a multiplier in [0,1] that is 1 above the fade band and 0 below fadeTo. For
        // example, with fadeTo 0.5: y/h 0.3 gives 0.2 / 0.225 ≈ 0.89, y/h 0.5 gives 0, and
        // anything above y/h 0.275 stays 1.
        if (fadeTo >= 1f) return 1f
        val f = (fadeTo - y / h) / (fadeTo * 0.45f)
        return f.coerceIn(0f, 1f)
    }

    private fun drawBackdrop(canvas: Canvas, w: Float, h: Float, dt: Float) {
        // Soft bokeh / city lights (drifting).
        for (i in bokeh.indices) {
            val b = bokeh[i]
            // Bokeh alpha pulses between 60% and 100% of its base value on a slow sine.
            val a = b[3] * (0.6f + 0.4f * sin(time / 4f + b[4])) * softness
            // Each light wobbles sideways by its own drift amplitude and vertically by 8 dp. The
            // timings differ, so the paths are not simple lines.
            val px = b[0] * w + sin(time / 9f + b[4]) * b[5] * density * 3f
            val py = b[1] * h + cos(time / 11f + b[4]) * 8f * density
            glow(canvas, px, py, b[2] * density, bokehColors[i], a * fade(py, h))
        }
        // Twinkling stars.
        for (st in stars) {
            // tw runs from 0 to 1, and star alpha runs from 25% to 100% with it.
            val tw = 0.5f + 0.5f * sin(time * st[3] + st[4])
            val px = st[0] * w; val py = st[1] * h
            val a = (0.25f + 0.75f * tw) * softness * fade(py, h)
            paint.shader = null; paint.colorFilter = null; paint.color = 0xFFFFFFFF.toInt(); paint.alpha = (230 * a).toInt()
            canvas.drawCircle(px, py, st[2] * density, paint)
            // Only larger stars get a halo, and only near the peak of their twinkle.
            if (st[2] > 1.3f && tw > 0.85f) glow(canvas, px, py, 7f * density, 0xFFDDE8FF.toInt(), a * 0.5f)
        }
        when (key) {
            "aurora" -> {
                // Slow animated curtains: sized & positioned from the view, drift over time.
                val soft = softness
                for (i in 0..2) {
                    val fi = i.toFloat()
                    val dx = (fi * 30f + 60f) * sin(time / (1.7f * fi + 6f) + fi) * density
                    val colors = when (i) {
                        // The first and last stops carry no alpha byte and so are fully
                        // transparent. Each curtain fades in from both screen edges, and the inner
                        // alphas scale with softness.
                        0 -> intArrayOf(0x34D3A0, ((112 * soft).toInt() shl 24) or 0x34D3A0, ((80 * soft).toInt() shl 24) or 0x2EC4B6, 0x2EC4B6)
                        1 -> intArrayOf(0x6E5BFF, ((72 * soft).toInt() shl 24) or 0x6E5BFF, ((64 * soft).toInt() shl 24) or 0x34D3A0, 0x34D3A0)
                        else -> intArrayOf(0x40C8E0, ((64 * soft).toInt() shl 24) or 0x40C8E0, ((48 * soft).toInt() shl 24) or 0xB06BFF, 0xB06BFF)
                    }
                    shaderPaint.shader = LinearGradient(0f, 0f, w, 0f, colors, null, Shader.TileMode.CLAMP)
                    shaderPaint.maskFilter = null
                    // Curtain tops step down by 7% of the height, starting above the view, and the
                    // heights breathe on a sine.
                    val top = (0.07f * fi - 0.08f) * h
                    val bottom = (0.30f + 0.05f * sin(time / 5f + fi)) * h + top
                    canvas.drawOval(RectF(-0.2f * w + dx, top, 1.2f * w + dx, bottom), shaderPaint)
                }
            }
            "galaxy" -> {
                // A shooting star in the first fifth of every 5.5 s slot.
                val slot = (time / 5.5f).toInt()
                // progress is the position within a 5.5 s slot measured in units of 1.1 s, so it
                // is below 1 for the first fifth. For example, time 12 gives slot 2 and progress
                // 1.0 / 1.1 ≈ 0.91.
                val progress = time % 5.5f / 1.1f
                if (progress < 1f) {
                    // Seeding by slot keeps the start point fixed for the whole streak and
                    // different for each slot, without storing state.
                    val r = Random(slot * 31 + 7)
                    val startX = (r.nextFloat() * 0.7f + 0.2f) * w
                    val startY = (r.nextFloat() * 0.25f + 0.02f) * h
                    val len = density * 160f
                    val travel = progress * len
                    // The head travels down and to the left. The tail lies up and to the right of
                    // it. The gradient fades from the opaque head to a transparent tail, and the
                    // whole streak dims as progress nears 1.
                    val headX = startX - 1.6f * travel
                    val headY = travel * 0.7f + startY
                    val a = (1f - progress) * softness
                    val tailX = len * 0.6f + headX
                    val tailY = headY - len * 0.26f
                    shaderPaint.shader = LinearGradient(headX, headY, tailX, tailY,
                        ((255 * a).toInt() shl 24) or 0xFFFFFF, 0xFFFFFF, Shader.TileMode.CLAMP)
                    shaderPaint.strokeWidth = density * 2f
                    shaderPaint.style = Paint.Style.STROKE
                    canvas.drawLine(headX, headY, tailX, tailY, shaderPaint)
                    shaderPaint.style = Paint.Style.FILL
                    glow(canvas, headX, headY, density * 10f, 0xFFFFFFFF.toInt(), a * 0.7f)
                }
            }
            "spring" -> {
                // Soft slanted light rays.
                for (i in 0..2) {
                    val fi = i.toFloat()
                    // Ray alpha oscillates between 0.02 and 0.10 before softness. The clamp keeps
                    // the alpha byte from going negative.
                    var shimmer = (0.06f + 0.04f * sin(time / (fi + 4f) + fi)) * softness
                    if (shimmer < 0f) shimmer = 0f
                    shaderPaint.shader = LinearGradient(0f, 0f, 0f, h * 0.7f,
                        ((255 * shimmer).toInt() shl 24) or 0xFFF4FA, 0xFFF4FA, Shader.TileMode.CLAMP)
                    canvas.save()
                    val off = 0.24f * fi
                    // Each ray is rotated 26 degrees about a point on the top edge. Rays are
                    // spread 24% of the width apart and widen with i.
                    canvas.rotate(26f, (off + 0.2f) * w, 0f)
                    val left = (off + 0.15f) * w
                    canvas.drawRect(left, -h * 0.2f, (fi * 26f + 46f) * density + left, h * 0.8f, shaderPaint)
                    canvas.restore()
                }
            }
            "summer" -> {
                // Big sun with animated rays.
                val cx = w * 0.90f; val cy = -h * 0.04f
                glow(canvas, cx, cy, 220f * density, 0xFFFFE3A0.toInt(), 0.55f * softness)
                glow(canvas, cx, cy, 90f * density, 0xFFFFF6DC.toInt(), 0.80f * softness)
                canvas.save(); canvas.translate(cx, cy); canvas.rotate(time * 2.5f)
                val rayLen = h * 0.8f
                shaderPaint.shader = LinearGradient(0f, 0f, 0f, rayLen, ((34 * softness).toInt() shl 24) or 0xFFE3A0, 0xFFE3A0, Shader.TileMode.CLAMP)
                // The rotations accumulate, so the ten rays sit 36 degrees apart around the full
                // circle. The whole set turns 2.5 degrees per second.
                for (r in 0 until 10) { canvas.rotate(36f); canvas.drawPath(Path().apply { moveTo(-5f * density, 0f); lineTo(5f * density, 0f); lineTo(26f * density, rayLen); lineTo(-26f * density, rayLen); close() }, shaderPaint) }
                canvas.restore()
                // Lens flare: glows spaced along the line from the sun inwards.
                val flareX = w * 0.62f; val flareY = h * 0.3f
                for (i in 1..3) {
                    val fi = i.toFloat()
                    // Places flare glows at one third, two thirds and all the way from the sun to
                    // (0.62w, 0.3h). The glows grow larger toward the inner end.
                    val gx = (flareX - cx) * fi / 3f + cx
                    val gy = (flareY - cy) * fi / 3f + cy
                    val color = if (i == 2) 0xFF9AD8FF.toInt() else 0xFFFFD08A.toInt()
                    glow(canvas, gx, gy, (fi * 10f + 14f) * density, color, fade(gy, h) * (softness * 0.18f))
                }
            }
            "winter" -> {
                // Cool blue/violet aurora glows drifting across the sky.
                val d = sin(time / 7f) * 70f * density
                val soft = softness
                shaderPaint.shader = LinearGradient(0f, 0f, w, 0f,
                    intArrayOf(0x34D3A0, ((85 * soft).toInt() shl 24) or 0x34D3A0, ((64 * soft).toInt() shl 24) or 0x4AB8E8, 0x4AB8E8), null, Shader.TileMode.CLAMP)
                shaderPaint.maskFilter = null
                canvas.drawOval(RectF(-0.15f * w + d, -0.06f * h, 1.10f * w + d, h * 0.26f), shaderPaint)
                shaderPaint.shader = LinearGradient(0f, 0f, w, 0f,
                    intArrayOf(0x8A6CFF, ((56 * soft).toInt() shl 24) or 0x8A6CFF, ((48 * soft).toInt() shl 24) or 0x34D3A0, 0x34D3A0), null, Shader.TileMode.CLAMP)
                canvas.drawOval(RectF(-0.05f * w - d, h * 0.04f, 1.15f * w - d, h * 0.32f), shaderPaint)
            }
            "ny" -> fireworks(canvas, w, h, dt)
            "neon" -> {
                // Three slowly drifting glows (pink / cyan / violet).
                val r = max(w, h) * 0.55f
                glow(canvas, w * (0.3f + 0.12f * sin(time / 7f)), h * (0.15f + 0.08f * cos(time / 9f)), r, 0xFFFF2FD0.toInt(), 0.42f * softness)
                glow(canvas, w * (0.75f + 0.10f * cos(time / 8f)), h * (0.2f + 0.08f * sin(time / 6f)), r, 0xFF00C8FF.toInt(), 0.38f * softness)
                glow(canvas, w * (0.52f + 0.15f * sin(time / 11f)), h * 0.05f, r * 0.7f, 0xFF7B2FF7.toInt(), 0.35f * softness)
            }
            "ocean" -> {
                // Slanted underwater light shafts.
                for (i in 0..3) {
                    val fi = i.toFloat()
                    // Shaft alpha ranges from 0.015 to 0.085 before softness, with each shaft on
                    // its own period.
                    var a = (0.05f + 0.035f * sin(fi * 1.3f + time / (3.5f + fi))) * softness
                    if (a < 0f) a = 0f
                    shaderPaint.shader = LinearGradient(0f, 0f, 0f, h * 0.75f,
                        ((255 * a).toInt() shl 24) or 0x9BE8FF, 0x9BE8FF, Shader.TileMode.CLAMP)
                    canvas.save()
                    // Base tilts are −14, −5, 4 and 13 degrees. Each sways by up to 3 degrees
                    // around its base.
                    val angle = sin(time / 6f + fi) * 3f + (fi * 9f - 14f)
                    val off = fi * 0.2f
                    canvas.rotate(angle, (off + 0.2f) * w, 0f)
                    val left = (off + 0.15f) * w
                    canvas.drawRect(left, -h * 0.1f, (fi * 22f + 30f) * density + left, h * 0.8f, shaderPaint)
                    canvas.restore()
                }
            }
        }
    }

    private fun drawForeground(canvas: Canvas, w: Float, h: Float) {
        if (key == "xmas_removed") {
            // String of warm coloured bulbs hanging along the top edge.
            paint.shader = null; paint.colorFilter = null; paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1.2f * density; paint.color = 0xFF2A2A22.toInt(); paint.alpha = (200 * softness).toInt()
            // The cord is three quadratic sags across the width. The bulb positions below reuse
            // the same segments.
            val seg = w / 3f
            val cord = Path().apply { moveTo(0f, 4f * density); quadTo(seg / 2f, 46f * density, seg, 4f * density)
                quadTo(seg * 1.5f, 46f * density, seg * 2, 4f * density); quadTo(seg * 2.5f, 46f * density, seg * 3, 4f * density) }
            canvas.drawPath(cord, paint)
            paint.style = Paint.Style.FILL
            for (i in 0 until 18) {
                val t = (i + 0.5f) * w / 18f
                val seg2 = (t / seg).toInt().coerceAtMost(2)
                val local = (t - seg2 * seg) / seg
                // 4·local·(1 − local) is the height of the quadratic sag at that fraction. The
                // bulb therefore sits on the cord's curve plus a 6 dp drop. For example, a bulb
                // halfway along a segment is 4 + 21 + 6 = 31 dp from the top.
                val by = 4f * density + 2f * local * (1 - local) * 42f * density + 6f * density
                val pulse = 0.65f + 0.35f * sin(i * 1.7f + ((i % 3) * 0.3f + 0.9f) * time)
                val c = if (i % 5 == 2) 0xFFFFC27A.toInt() else 0xFFFFE6B8.toInt()
                glow(canvas, t, by, 26f * density, c, 0.45f * pulse * softness)
                glow(canvas, t, by, 7f * density, 0xFFFFFFFF.toInt(), 0.9f * pulse * softness)
            }
        }
    }

    private fun fireworks(canvas: Canvas, w: Float, h: Float, dt: Float) {
        // Counts down using frame time, so burst spacing follows animation time rather than the
        // number of frames.
        nextBurst -= dt
        // The spark limit is checked before a burst adds its 46 sparks, so the list can briefly
        // exceed 400 by up to 45.
        if (nextBurst <= 0f && sparks.size < 400) {
            nextBurst = 1.4f + rnd.nextFloat() * 1.8f
            val cx = w * (0.45f + rnd.nextFloat() * 0.5f)
            // When fading is on, bursts stay in the band just below 8% of the height, within 45%
            // of fadeTo, so they explode where they remain visible.
            val cy = h * (0.08f + rnd.nextFloat() * (if (fadeTo < 1f) fadeTo * 0.45f else 0.35f))
            val c = intArrayOf(0xFFF5D58A.toInt(), 0xFFFFF3D6.toInt(), 0xFFE8B04A.toInt(), 0xFFFFC2D1.toInt(), 0xFFB9D9FF.toInt())[rnd.nextInt(5)]
            val n = 46
            for (i in 0 until n) {
                // The angles are evenly spaced around the circle (2π / 46 apart), plus up to 0.1
                // rad of jitter, so the burst stays a ring.
                val ang = rnd.nextFloat() * 0.1f + i.toFloat() / n * 6.2832f
                val sp = (70f + rnd.nextFloat() * 40f) * density
                val life = 1.6f + rnd.nextFloat() * 0.8f
                // Each spark lives 1.6–2.4 s. About one in five is white instead of the burst
                // colour.
                sparks.add(Spark(cx, cy, cos(ang) * sp, sin(ang) * sp, life, life, if (rnd.nextFloat() < 0.2f) 0xFFFFFFFF.toInt() else c))
            }
            glow(canvas, cx, cy, 80f * density, c, 0.35f * softness)
        }
        // The explicit iterator allows expired sparks to be removed while looping.
        val it = sparks.iterator()
        while (it.hasNext()) {
            val s = it.next()
            s.life -= dt
            if (s.life <= 0f) { it.remove(); continue }
            // Velocity loses 1.6 × dt of itself each frame as drag, and gravity adds 22 dp per
            // second squared downward.
            s.vx *= (1f - dt * 1.6f); s.vy *= (1f - dt * 1.6f); s.vy += 22f * density * dt
            s.x += s.vx * dt; s.y += s.vy * dt
            // Squaring the remaining life fraction makes sparks fade slowly at first and quickly
            // at the end.
            val lifeLeft = (s.life / s.max); val a = lifeLeft * lifeLeft * softness * fade(s.y, h)
            glow(canvas, s.x, s.y, 5f * density, s.color, a * 0.8f)
            paint.shader = null; paint.colorFilter = null; paint.color = s.color; paint.alpha = (255 * a).toInt().coerceIn(0, 255)
            canvas.drawCircle(s.x, s.y, 1.3f * density, paint)
        }
    }

    // ---- main loop -------------------------------------------------------------------

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (key == "off" || width == 0) return
        val now = SystemClock.uptimeMillis()
        // The first frame assumes 16 ms. Later gaps are capped at 50 ms, so a pause (or switching
        // a theme off and back on) does not make particles or sparks jump.
        val dt = if (lastFrame == 0L) 0.016f else min(0.05f, (now - lastFrame) / 1000f)
        lastFrame = now
        time += dt
        val w = width.toFloat(); val h = height.toFloat()

        drawBackdrop(canvas, w, h, dt)

        // Particles are moved and drawn in the same pass, after the backdrop and before the
        // foreground, so they appear in between.
        for (p in parts) {
            p.y += p.speed * dt
            p.phase += p.swayFreq * dt
            p.rot += p.rotSpeed * dt
            // Falling particles that pass 2× size below the bottom restart 2× size above the top
            // at a new random x. Rising ones wrap the other way.
            if (p.speed > 0 && p.y > h + p.size * 2f) { p.y = -p.size * 2f; p.baseX = rnd.nextFloat() * w }
            if (p.speed < 0 && p.y < -p.size * 3f) { p.y = h + p.size * 2f; p.baseX = rnd.nextFloat() * w }
            val x = p.baseX + sin(p.phase) * p.swayAmp
            // Blurred (big) particles use a fixed 0.55. Others go from 0.35 to 1.0 with depth,
            // before softness and the fade.
            var alpha = (if (p.blurred) 0.55f else 0.35f + p.depth * 0.65f) * softness * fade(p.y, h)
            // Twinkling shapes multiply their alpha by a value between 0.1 and 1.0.
            if (p.twinkle > 0f) alpha *= 0.55f + 0.45f * sin(time * p.twinkle + p.phase * 3f)
            if (alpha > 0.01f) drawParticle(canvas, p, x, p.y, alpha)
        }

        drawForeground(canvas, w, h)
        // Schedules the next frame. Because the "off" check returns earlier, turning the theme off
        // ends the loop, and setTheme's invalidate restarts it.
        postInvalidateDelayed(33)
    }

    // ---- public api ------------------------------------------------------------------

    fun setTheme(themeKey: String, amount: Float) {
        // Regenerates everything immediately, so any live particles and sparks are lost on each
        // call.
        this.key = themeKey; this.amount = amount; rebuild(); invalidate()
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Regenerates with the new size, because particle and light positions depend on width and
        // height.
        super.onSizeChanged(w, h, oldw, oldh); rebuild()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Frees the cached bitmaps. Clearing the map makes sprite() create new ones if the view
        // draws again.
        for (b in sprites.values) b.recycle()
        sprites.clear()
    }

}
