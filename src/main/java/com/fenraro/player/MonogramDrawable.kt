package com.fenraro.player

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * Zeichnet einen Text ohne Hintergrund in der angegebenen Farbe (`sans-serif-black`, leicht verengt),
 * mittig und bei Bedarf verkleinert, damit er in den gegebenen Rahmen passt.
 */
class MonogramDrawable(
    private val text: String,
    color: Int,
) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
        textAlign = Paint.Align.CENTER
        this.color = color
        letterSpacing = -0.02f
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (b.isEmpty || text.isEmpty()) return
        // Start at 44% of the height: 100 px tall gives 44 px text.
        paint.textSize = b.height() * 0.44f
        val width = paint.measureText(text)
        val maxWidth = b.width() * 0.90f
        // 120 px of text with 90 px allowed scales the size by 0.75.
        if (width > maxWidth) paint.textSize *= maxWidth / width   // einpassen, falls der Text zu breit ist
        // Text vertikal mittig, unabhängig von Ober- und Unterlänge
        val baseline = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2f
        canvas.drawText(text, b.exactCenterX(), baseline, paint)
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    /**
     * Only the glyphs are painted; the rest stays transparent.
     */
    @Suppress("DEPRECATION") override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
