package com.fenraro.player

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * LinearLayoutManager, der den DPAD-Fokus in die Mitte des Bildschirms
 * scrollt — klassische TV-Kanalliste: die Liste wandert unter dem festen
 * Fokus. Horizontale Listen behalten das Standard-Verhalten.
 */
class TvLayoutManager(ctx: Context) : LinearLayoutManager(ctx, VERTICAL, false) {

    private val interp = DecelerateInterpolator(1.6f)

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: View,
        rect: Rect,
        immediate: Boolean,
        focusedChildVisible: Boolean
    ): Boolean {
        // Horizontal lists and parents that are not yet measured keep the default behaviour.
        if (orientation != VERTICAL || parent.height == 0)
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible)
        // Mitte des sichtbaren Bereichs (ohne Padding).
        val childCenter = child.top + rect.centerY()
        // Example: height 1080, paddingTop 20, paddingBottom 40 gives (20 + 1040) / 2 = 530.
        val visibleCenter = (parent.paddingTop + (parent.height - parent.paddingBottom)) / 2
        val dy = childCenter - visibleCenter
        // Under 2 px counts as centred; false reports that nothing scrolled.
        if (abs(dy) < 2) return false
        if (immediate) parent.scrollBy(0, dy)
        else parent.smoothScrollBy(0, dy, interp, 160)
        return true
    }
}
