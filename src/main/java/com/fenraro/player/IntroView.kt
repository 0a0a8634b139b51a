/*
 * Plays a timed intro animation entirely inside onDraw, working out every element from the seconds
 * elapsed since construction multiplied by speed. Each frame clears to black and computes a scale
 * v and an origin (x0, y0) that place the vector viewBox on screen. It then draws in painter's
 * order: light streak, background glow, X mark with flash and rays, clipped wordmark, sheen,
 * subtitle, greeting, progress bar and vignette. Each phase maps t onto its own window u = (t −
 * offset) / duration, so the phases can overlap. All phases share fillPaint, which is why shaders
 * and xfermodes are reset after use.
 */
package com.fenraro.player

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.os.SystemClock
import android.view.View
import kotlin.math.PI

/**
 * Intro-Animation: Lichtstreif, X-Marke, Schriftzug mit Glanz, Untertitel,
 * Gruß-Zeile und Fortschrittsbalken auf schwarzem Grund mit Vignette.
 */
class IntroView(ctx: Context, style: Int, private val greeting: String, private val speed: Float = 1f) : View(ctx) {

    /**
     * Time zero is fixed when the view is constructed, not when it is attached or first drawn.
     */
    private val start = SystemClock.uptimeMillis()
    /**
     * Shared by the glow, streak, ray, sheen, bar and vignette draws, so any shader, xfermode or
     * colour left on it carries into the next draw.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val small = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        textAlign = Paint.Align.CENTER
    }
    private val clip = Path()
    private val density = resources.displayMetrics.density
    private val yellow = 0xFFEBF950.toInt()
    private val atop = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)

    /**
     * mutate() keeps the alpha and bounds changes made here from reaching other holders of the
     * same drawable; the !! throws if the resource cannot be loaded.
     */
    private val bori = ctx.getDrawable(R.drawable.intro_bori)!!.mutate()
    private val xMark = ctx.getDrawable(R.drawable.intro_x)!!.mutate()
    private val sub = ctx.getDrawable(R.drawable.intro_sub)!!.mutate()

    // viewBox und Logo-Begrenzung (links, rechts, oben, unten) in Vektor-Einheiten
    private val viewWidth = 300f
    private val viewHeight = 130f
    private val xMarkCenterX = 218f
    private val xMarkCenterY = 51.2f
    /**
     * These logo bounds, not the full viewBox, decide the scale in onDraw.
     */
    private val logoL = 54f
    private val logoR = 246f
    private val logoT = 23.2f
    private val logoB = 79.2f

    private fun clamp(v: Float) = v.coerceIn(0f, 1f)
    /**
     * Cubic ease; u=0.25 gives 0.0625 and u=0.75 gives 1 − 0.5³/2 = 0.9375.
     */
    private fun easeInOut(u: Float): Float {
        val t = clamp(u)
        return if (t < 0.5f) 4f * t * t * t else 1f - (-2f * t + 2f).let { it * it * it } / 2f
    }
    /**
     * Because of the clamp, any negative u gives 0, which the later phases treat as not started
     * yet; u=0.5 gives 0.875.
     */
    private fun easeOut(u: Float): Float { val t = 1f - clamp(u); return 1f - t * t * t }

    /**
     * Replaces the alpha byte of c; for example a=0.5 gives 127 (0x7F) in the top byte.
     */
    private fun rgb(c: Int, a: Float) = (c and 0x00FFFFFF) or ((a.coerceIn(0f, 1f) * 255f).toInt() shl 24)

    private fun glow(c: Canvas, cx: Float, cy: Float, r: Float, color: Int, a: Float) {
        // Skips glows that would be practically invisible or have no area, which also avoids
        // building a gradient for them.
        if (a <= 0.004f || r <= 1f) return
        fillPaint.shader = RadialGradient(cx, cy, r, intArrayOf(rgb(color, a), rgb(color, a * 0.30f), rgb(color, 0f)),
            floatArrayOf(0f, 0.45f, 1f), Shader.TileMode.CLAMP)
        c.drawCircle(cx, cy, r, fillPaint)
        fillPaint.shader = null
    }

    override fun onDraw(c: Canvas) {
        // Raising speed speeds up the timeline; with speed 2 the whole sequence ends after 2.25 s
        // of real time.
        val t = ((SystemClock.uptimeMillis() - start) / 1000f) * speed
        val W = width.toFloat(); val H = height.toFloat()
        // Before layout the width is 0, so drawing is skipped and another frame is requested.
        if (W == 0f) { postInvalidateOnAnimation(); return }
        c.drawColor(Color.BLACK)

        // Fits the logo span into 40% of the width or 20% of the height, whichever is smaller; a
        // 1080×1920 screen gives min(2.25, 6.86) = 2.25.
        val v = minOf(W * 0.40f / (logoR - logoL), H * 0.20f / (logoB - logoT))
        val x0 = W / 2f - (viewWidth / 2f) * v
        val y0 = H * 0.46f - (viewHeight / 2f) * v
        val imgL = x0.toInt(); val imgT = y0.toInt()
        val imgR = (x0 + viewWidth * v).toInt(); val imgB = (y0 + viewHeight * v).toInt()
        val cx = x0 + xMarkCenterX * v; val cy = y0 + xMarkCenterY * v

        // 1) Lichtstreif zieht auf Höhe des X über den Bildschirm
        run {
            // The streak exists only for t between 0.15 and 0.85.
            val u = ((t - 0.15f) / 0.70f)
            if (u in 0f..1f) {
                val sw = easeInOut(u); val eg = sw * 1.4f; val bw = W * 0.35f
                // The leading edge moves from −0.2W to 1.2W, so the band, which is 0.35W wide,
                // starts off screen and leaves it completely at the end.
                val x = eg * W - 0.20f * W
                // Brightness peaks at the middle of the sweep and is 0 at both ends.
                val puls = kotlin.math.sin(u * PI).toFloat()
                fillPaint.shader = LinearGradient(x - bw, 0f, x, 0f,
                    rgb(yellow, 0f), rgb(yellow, 0.9f * puls), Shader.TileMode.CLAMP)
                c.drawRect(x - bw, cy - 1f * density, x, cy + 1f * density, fillPaint)
                fillPaint.shader = null
                glow(c, x, cy, 40f * density, yellow, 0.35f * puls)
            }
        }
        // Hintergrundleuchten um das X
        run {
            // While u is negative, easeOut gives 0 and glow returns early.
            val u = ((t - 0.80f) / 1.20f)
            glow(c, cx, cy, minOf(W, H) * 0.75f, yellow, easeOut(u) * 0.10f)
        }
        // 2) X schrumpft auf seine Zielgröße, danach Lichtblitz und seitliche Strahlen
        run {
            val u = ((t - 0.75f) / 0.45f)
            if (u > 0f) {
                // The X starts at 1.9× size and settles at 1.0×.
                val s = 1.9f - 0.9f * easeOut(u)
                // The flash begins at t=1.05, when the shrink is about two-thirds done.
                val k = t - 1.05f
                if (k > 0f) {
                    // Exponential fade; at k=0.25, e ≈ 0.37.
                    val e = Math.exp(-k * 4.0).toFloat()
                    glow(c, cx, cy, 90f * v * (1f + k), yellow, e * 0.55f)
                    glow(c, cx, cy, 40f * v, 0xFFFFFFFF.toInt(), e * 0.45f)
                    val reach = 0.80f; val u2 = k / reach
                    // The rays grow for 0.8 s while fading, and after that they are no longer
                    // drawn.
                    if (k < reach) {
                        val len = easeOut(u2) * W * 0.55f; val fade = (1f - u2) * 0.8f
                        fillPaint.shader = LinearGradient(cx, 0f, cx + len, 0f,
                            rgb(yellow, fade), rgb(yellow, 0f), Shader.TileMode.CLAMP)
                        c.drawRect(cx, cy - 0.75f * density, cx + len, cy + 0.75f * density, fillPaint)
                        fillPaint.shader = LinearGradient(cx, 0f, cx - len, 0f,
                            rgb(yellow, fade), rgb(yellow, 0f), Shader.TileMode.CLAMP)
                        c.drawRect(cx - len, cy - 0.75f * density, cx, cy + 0.75f * density, fillPaint)
                        fillPaint.shader = null
                    }
                }
                c.save()
                c.scale(s, s, cx, cy)
                // Reaches full opacity at u=0.625, because u*1.6 is clamped.
                xMark.alpha = (255f * easeOut(u * 1.6f)).toInt()
                xMark.setBounds(imgL, imgT, imgR, imgB); xMark.draw(c)
                c.restore()
            }
        }
        // 3) Schriftzug gleitet, links vom X abgeschnitten, an seinen Platz
        run {
            val u = ((t - 1.10f) / 0.75f)
            if (u > 0f) {
                val sweep = easeOut(u); val travel = 70f * v * (1f - sweep)
                clip.reset()
                // A large quad whose right edge is the slanted line from (212.3, 0) to (174.4,
                // 130) in view units, so the wordmark shows only to the left of the X.
                clip.moveTo(x0 - W, y0 - H)
                clip.lineTo(x0 + 212.3f * v, y0)
                clip.lineTo(x0 + 174.4f * v, y0 + viewHeight * v)
                clip.lineTo(x0 - W, y0 + 2f * H)
                clip.close()
                c.save()
                c.clipPath(clip)
                // The translate comes after clipPath, so the clip edge stays fixed while the
                // wordmark slides left from 70 view units to the right.
                c.translate(travel, 0f)
                bori.alpha = (255f * easeOut(u * 1.4f)).toInt()
                bori.setBounds(imgL, imgT, imgR, imgB); bori.draw(c)
                c.restore()
            }
        }
        // 4) Glanz über das statische Logo
        run {
            val u = ((t - 1.95f) / 0.80f)
            if (u in 0f..1f) {
                // The sheen centre sweeps from 60 view units left of the logo to 60 units right of
                // it.
                val gx = (x0 + (logoL - 60f + u * (logoR - logoL + 120f)) * v)
                // SRC_ATOP in an offscreen layer tints only pixels already covered by the logo and
                // the X, not the screen behind them. It reuses the bounds set earlier in this
                // frame; by t=1.95 the X has reached scale 1.
                val layer = c.saveLayer(imgL.toFloat(), imgT.toFloat(), imgR.toFloat(), imgB.toFloat(), null)
                bori.alpha = 255; bori.draw(c)
                xMark.alpha = 255; xMark.draw(c)
                fillPaint.xfermode = atop
                val bw = 30f * v
                fillPaint.shader = LinearGradient(gx - bw, 0f, gx + bw, 0f,
                    intArrayOf(0x00FFFFFF, rgb(0xFFFFFFFF.toInt(), 0.85f), 0x00FFFFFF),
                    null, Shader.TileMode.CLAMP)
                c.drawRect(imgL.toFloat(), imgT.toFloat(), imgR.toFloat(), imgB.toFloat(), fillPaint)
                fillPaint.shader = null; fillPaint.xfermode = null
                c.restoreToCount(layer)
            }
        }
        // 5) Untertitel blendet von unten ein
        run {
            // The subtitle fades in while rising 8 dp into place, starting at t=1.75.
            val u = ((t - 1.75f) / 0.60f)
            if (u > 0f) {
                c.save()
                c.translate(0f, (1f - easeOut(u)) * 8f * density)
                sub.alpha = (255f * easeOut(u)).toInt()
                sub.setBounds(imgL, imgT, imgR, imgB); sub.draw(c)
                c.restore()
            }
        }

        // Gruß-Zeile
        val gapY = y0 + 118f * v
        val gE = easeOut((t - 2.20f) / 0.60f)
        if (greeting.isNotEmpty() && gE > 0f) {
            small.textSize = minOf(W, H) * 0.032f
            small.color = rgb(0xFFEBEFF5.toInt(), gE * 0.75f)
            // Adding the text size moves the baseline below gapY, and the line rises 8 dp as it
            // fades in.
            c.drawText(greeting, W / 2f, gapY + small.textSize + (1f - gE) * 8f * density, small)
        }

        // Fortschrittsbalken, auch ohne Gruß
        val f = easeOut((t - 2.20f) / 1.00f)
        if (f > 0f) {
            val full = (logoR - logoL) * v * 0.45f
            val cxb = W / 2f
            // With no greeting, the bar sits directly under the logo area.
            val gapY2 = gapY + if (greeting.isNotEmpty()) minOf(W, H) * 0.075f else 4f * density
            fillPaint.color = rgb(0xFFFFFFFF.toInt(), 0.10f)
            c.drawRoundRect(cxb - full / 2, gapY2, cxb + full / 2, gapY2 + 2f * density, density, density, fillPaint)
            fillPaint.color = rgb(yellow, 0.95f)
            // The yellow fill grows to full*f over the grey track.
            c.drawRoundRect(cxb - full / 2, gapY2, cxb - full / 2 + full * f, gapY2 + 2f * density, density, density, fillPaint)
        }
        // Vignette
        fillPaint.shader = RadialGradient(W / 2f, H / 2f, maxOf(W, H) * 0.75f,
            intArrayOf(0x00000000, 0x00000000, 0xAA000000.toInt()), floatArrayOf(0f, 0.6f, 1f), Shader.TileMode.CLAMP)
        c.drawRect(0f, 0f, W, H, fillPaint); fillPaint.shader = null

        // After 4.5 s no more frames are requested, so the last frame stays on screen.
        if (t < 4.5f) postInvalidateOnAnimation()
    }
}
