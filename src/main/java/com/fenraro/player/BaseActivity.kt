/*
 * Base activity that adds D-pad focus control on TV devices, a Back key that first moves focus to
 * a visible top bar, and builders for styled pages and columns. Key events go through
 * dispatchKeyEvent, which on TV hands arrow keys to focusNet. focusNet keeps content focus off the
 * bar, scrolls a RecyclerView when a search would leave it, and restores the last content focus.
 * onKeyDown sets backSwallowed when it consumes Back to focus the bar, and dispatchKeyEvent then
 * consumes the matching key-up. The base context is scaled before attach, and layouts set by
 * resource id are localized after inflation.
 */
package com.fenraro.player

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

open class BaseActivity : androidx.activity.ComponentActivity() {
    /**
     * Set when a Back key-down was consumed to focus the top bar, so the matching key-up is
     * consumed too; every fresh Back key-down clears it.
     */
    private var backSwallowed = false
    /**
     * Held weakly so a removed view can be collected; only views outside the top bar are stored.
     */
    private var lastContentFocus: WeakReference<View>? = null

    /**
     * Computed once on first use; if the TV check throws, the device is treated as a TV so focus
     * handling stays on.
     */
    private val isTvDeviceDelegate: Lazy<Boolean> = lazy {
        try {
            Ui.isTv(this)
        } catch (_: Throwable) {
            true
        }
    }
    private val isTvDevice: Boolean
        get() = isTvDeviceDelegate.value

    /**
     * The flag is reset before anything else, so a stale value from an unmatched press cannot
     * swallow a new key-up. focusNet only acts on arrow keys, so it never consumes Back.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK &&
            event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0
        ) {
            backSwallowed = false
        }
        if (isTvDevice && focusNet(event)) return true
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && backSwallowed) {
            backSwallowed = false
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Subclasses return false to leave arrow keys alone when no view holds shown focus.
     */
    open val restoresLostFocus: Boolean get() = true

    /**
     * The bar is looked up by tag under the decor view and returned only while visible, so a
     * hidden bar turns off all bar-specific handling.
     */
    open fun topBarView(): View? {
        val root = window?.decorView ?: return null
        val bar = root.findViewWithTag<View>(TopBar.TAG) ?: return null
        return if (bar.visibility == View.VISIBLE) bar else null
    }

    /**
     * Prefers the first activated, focusable and visible descendant in depth-first order, and
     * otherwise the bar's first focusable; a bar that is not a group is its own target.
     */
    open fun topBarTarget(bar: View): View? {
        if (bar is ViewGroup) {
            val activated = findActivated(bar)
            if (activated != null) return activated
            return bar.getFocusables(View.FOCUS_DOWN).firstOrNull()
        }
        return bar
    }

    private fun findActivated(g: ViewGroup): View? {
        for (i in 0 until g.childCount) {
            val c = g.getChildAt(i)
            if (c.isActivated && c.isFocusable && c.visibility == View.VISIBLE) return c
            if (c is ViewGroup) findActivated(c)?.let { return it }
        }
        return null
    }

    /**
     * Hook for subclasses to move focus from the bar into content themselves; returning true skips
     * the default restore.
     */
    open fun enterContentFromBar(): Boolean = false

    fun focusOnTopBar(): Boolean {
        val b = topBarView() ?: return false
        return isInside(currentFocus, b)
    }

    /**
     * The tick plays before focus is requested, so it sounds even if the request fails.
     */
    fun focusTopBar(): Boolean {
        val b = topBarView() ?: return false
        val t = topBarTarget(b) ?: return false
        SoundFx.tick()
        return t.requestFocus()
    }

    /**
     * Back is consumed only on its first key-down, and only when a visible bar exists, focus is
     * elsewhere and focusing the bar succeeds. A second Back with focus already on the bar falls
     * through to normal handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && (event?.repeatCount ?: 0) == 0 &&
            topBarView() != null && !focusOnTopBar() && focusTopBar()
        ) {
            backSwallowed = true
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Non-arrow keys map to 0, which focusNet treats as not handled.
     */
    private fun arrowDir(k: Int): Int = when (k) {
        KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
        KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
        KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
        KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
        else -> 0
    }

    /**
     * Returns true when it consumed the event. Each branch below is chosen by whether shown focus
     * exists and whether it sits on the bar.
     */
    private fun focusNet(e: KeyEvent): Boolean {
        val dir = arrowDir(e.keyCode)
        if (dir == 0) return false
        val down = e.action == KeyEvent.ACTION_DOWN
        val cur = currentFocus
        val bar = topBarView()
        if (cur != null && cur.isShown) {
            val onBar = bar != null && isInside(cur, bar)
            // Content focus is saved on every arrow event, key-up included, so Down from the bar
            // returns to where the user left.
            if (!onBar) lastContentFocus = WeakReference(cur)
            if (onBar) {
                if (dir == View.FOCUS_DOWN) {
                    // Down key-ups and repeats are consumed, so holding Down on the bar moves into
                    // content at most once.
                    if (!down) return true
                    if (e.repeatCount > 0) return true
                    if (enterContentFromBar()) return true
                    val saved = lastContentFocus?.get()
                    if (saved.usable()) {
                        saved?.requestFocus()
                        return true
                    }
                    // Returning false lets the framework's own focus search handle the move down.
                    return false
                }
                return false
            }
            if (!down) return false
            // A failing focus search counts as finding no candidate.
            val next = try { cur.focusSearch(dir) } catch (_: Exception) { null }
            val nextOnBar = bar != null && next != null && isInside(next, bar)
            // Arrows never carry content focus onto the bar; only Back moves it there.
            if (nextOnBar) return true
            val rv = listAround(cur)
            // Scrolls only when the search finds nothing or lands outside this list, that is when
            // focus would leave the list.
            if (rv != null && (next == null || !isInside(next, rv))) {
                val can = when (dir) {
                    View.FOCUS_LEFT -> rv.canScrollHorizontally(-1)
                    View.FOCUS_RIGHT -> rv.canScrollHorizontally(1)
                    View.FOCUS_UP -> rv.canScrollVertically(-1)
                    View.FOCUS_DOWN -> rv.canScrollVertically(1)
                    else -> false
                }
                if (can) {
                    // Scrolls by the focused view's own size; for example, a 200 px tall item with
                    // Up gives scrollBy(0, -200).
                    val step = if (dir == View.FOCUS_UP || dir == View.FOCUS_DOWN) {
                        cur.height
                    } else {
                        cur.width
                    }
                    val sign = if (dir != View.FOCUS_UP && dir != View.FOCUS_LEFT) 1 else -1
                    if (dir == View.FOCUS_UP || dir == View.FOCUS_DOWN) {
                        rv.scrollBy(0, sign * step)
                    } else {
                        rv.scrollBy(sign * step, 0)
                    }
                    return true
                }
            }
            return false
        }
        // From here on no view holds shown focus.
        if (!restoresLostFocus) return false
        if (down) {
            var target = lastContentFocus?.get()
            if (target.usable()) {
                target?.requestFocus()
                return true
            }
            if (enterContentFromBar()) return true
            // Falls back to the first focusable outside the bar, then to any focusable; the
            // key-down is consumed even if nothing takes focus.
            val root = findViewById<View>(android.R.id.content)
            val focusables = root?.getFocusables(View.FOCUS_DOWN) ?: emptyList()
            target = focusables.firstOrNull { bar == null || !isInside(it, bar) }
                ?: focusables.firstOrNull()
            target?.requestFocus()
            return true
        }
        // Key-ups are consumed too while focus is lost.
        return true
    }

    /**
     * Requires attachment, being shown and being focusable, so a hidden or detached view still
     * held by the weak reference is skipped.
     */
    private fun View?.usable(): Boolean =
        this != null && isAttachedToWindow && isShown && isFocusable

    /**
     * Walks parents up to the root, and a view counts as inside itself.
     */
    fun isInside(v: View?, ancestor: View): Boolean {
        var cur: View? = v
        while (cur != null) {
            if (cur === ancestor) return true
            cur = cur.parent as? View
        }
        return false
    }

    /**
     * Returns the nearest enclosing RecyclerView, or null when there is none.
     */
    private fun listAround(v: View): RecyclerView? {
        var p: ViewParent? = v.parent
        while (p != null) {
            if (p is RecyclerView) return p
            p = p.parent
        }
        return null
    }

    /**
     * A start-up page (setup, paywall): the backdrop with the accent glow centred at ([cx], [cy]) and a
     * scrolling body whose columns stand side by side when [wide]. The glow's radius follows its width once
     * laid out, through ViewActionRunnable kind [glowKind].
     */
    protected fun glowPage(tv: Boolean, wide: Boolean, cx: Float, cy: Float, glowKind: Int): Pair<FrameLayout, LinearLayout> {
        val root = FrameLayout(this)
        root.background = Ui.backdrop()
        val glow = View(this)
        glow.background = GradientDrawable().apply {
            gradientType = GradientDrawable.RADIAL_GRADIENT
            setGradientCenter(cx, cy)
            // Keeps the accent's RGB with alpha 0x38 at the centre and fades to fully transparent.
            colors = intArrayOf((Ui.accent() and 0xFFFFFF or 0x38000000), 0x00000000)
        }
        root.addView(glow, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Posting defers the runnable until the glow is attached.
        glow.post(ViewActionRunnable(glow, glowKind))
        val scroll = ScrollView(this).apply { isFillViewport = true; isVerticalScrollBarEnabled = false }
        root.addView(scroll, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        fun dp(v: Float) = Ui.dp(this, v)
        val body = LinearLayout(this).apply {
            orientation = if (wide) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            gravity = Gravity.CENTER_VERTICAL
            // TV pages get wider insets, 72 by 40 dp against 24 by 20 dp elsewhere.
            setPadding(dp(if (tv) 72f else 24f), dp(if (tv) 40f else 20f), dp(if (tv) 72f else 24f), dp(if (tv) 40f else 20f))
        }
        scroll.addView(body, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return root to body
    }

    /** A titled column of a guide-like screen (archive, guide), [w] wide or weighted by [weight]. */
    protected fun column(parent: LinearLayout, label: String?, w: Int, weight: Float = 0f): LinearLayout {
        // The header TextView is always child 0, even with a null label, which progHead depends
        // on.
        val col = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; clipChildren = true }
        col.addView(TextView(this).apply {
            text = label ?: ""; textSize = 12f; setTextColor(Ui.DIM)
            letterSpacing = 0.06f; isSingleLine = true; ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setPadding(dp(14f), 0, dp(8f), dp(10f)); isAllCaps = true
        })
        // Fixed-width columns pass weight 0; only the programme column uses a weight.
        parent.addView(col, LinearLayout.LayoutParams(w, -1, weight).apply { marginEnd = dp(if (isTvDevice) 22f else 12f) })
        return col
    }

    private fun dp(v: Float) = Ui.dp(this, v)

    /**
     * The framework attaches the context returned by Ui.scaled, so everything the activity builds
     * uses it.
     */
    public override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Ui.scaled(newBase))
    }

    /**
     * Only this layout-resource overload localizes; views passed to the other setContentView
     * overloads are not translated here.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        Localizer.translateTree(findViewById(android.R.id.content))
    }
}
