/*
 * Shows a short message as a rounded pill at the bottom of an activity's window, or as a system
 * toast when no such window can be used. show reuses one pill while it stays in the same decor
 * view and fades it in. It then schedules a single hide task that fades the pill out and removes
 * it; each new message replaces that task.
 */
package com.fenraro.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import java.lang.ref.WeakReference

// Short messages shown as a pill over the activity's decor view; falls back
// to a system toast when no usable activity window is available.

object Hud {
    /**
     * All view work and timers go through this main-thread handler.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Held weakly, so it does not keep the pill or its activity reachable.
     */
    private var current: WeakReference<TextView>? = null
    private var hideRun: Runnable? = null

    /**
     * Walks the ContextWrapper chain through baseContext until an activity appears; returns null
     * if none does.
     */
    private fun activityOf(ctx: Context): Activity? {
        var c: Context? = ctx
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /** Shows a system toast instead when the activity is already finishing. */
    @JvmStatic
    fun showFallback(act: Activity, msg: CharSequence, long: Boolean) {
        if (act.isFinishing) systemToast(act.applicationContext, msg, long)
    }

    /**
     * Any exception from making or showing the toast is caught and dropped.
     */
    private fun systemToast(ctx: Context, msg: CharSequence, long: Boolean) {
        try {
            Toast.makeText(ctx.applicationContext, msg, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun show(ctx: Context, msg: CharSequence, long: Boolean = false) {
        // Calls from other threads are posted to the main handler instead and return at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(HudMessageRunnable(ctx, msg, long, 0))
            return
        }
        val act = activityOf(ctx) ?: return systemToast(ctx, msg, long)
        val root = act.window?.decorView as? FrameLayout
            ?: return systemToast(ctx, msg, long)
        if (act.isFinishing) return systemToast(ctx, msg, long)
        val density = act.resources.displayMetrics.density
        // Rounds to the nearest pixel: at density 2.0, 22f gives 44.5, truncated to 44.
        fun dp(v: Float) = (v * density + 0.5f).toInt()
        var tv = current?.get()
        // A new pill is built when the old one was collected or is not attached to this decor
        // view.
        if (tv == null || tv.parent !== root) {
            tv = TextView(act).apply {
                textSize = 14.5f
                setTextColor(0xFFF5F5F7.toInt())
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                gravity = Gravity.CENTER
                maxLines = 3
                setLineSpacing(0f, 1.15f)
                setPadding(dp(20f), dp(11f), dp(20f), dp(11f))
                background = Ui.rounded(0xEB1C1C1F.toInt(), dp(22f).toFloat(),
                    dp(1f), 0x29FFFFFF)
                elevation = dp(8f).toFloat()
                alpha = 0f
                translationY = dp(14f).toFloat()
            }
            val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            ).apply {
                // Further from the bottom edge on TV
                bottomMargin = dp(if (Ui.isTv(act)) 56f else 40f)
                leftMargin = dp(32f); rightMargin = dp(32f)
            }
            root.addView(tv, lp)
            current = WeakReference(tv)
        }
        tv.text = msg
        // Stops a running fade-out, whose end action would otherwise detach the reused pill.
        tv.animate().cancel()
        tv.animate().alpha(1f).translationY(0f).setDuration(240)
            .setInterpolator(ease).start()
        // Drops the previous hide timer so the new text stays for its full time.
        hideRun?.let { main.removeCallbacks(it) }
        // Fade out, then detach the view from its parent.
        hideRun = Runnable { fadeOut(tv, dp(10f).toFloat()) }
        main.postDelayed(hideRun!!, if (long) 3500L else 2200L)
        // A finishing activity won't show the overlay; use a toast then.
        main.postDelayed(HudMessageRunnable(act, msg, long, 1),
            60L)
    }

    /**
     * Fades out while shifting down by dy, then removes the pill, so the next show builds a new
     * one.
     */
    @JvmStatic
    fun fadeOut(tv: TextView, dy: Float) {
        tv.animate().alpha(0f).translationY(dy).setDuration(200)
            .setInterpolator(ease).withEndAction { detach(tv) }.start()
    }

    @JvmStatic
    fun detach(tv: TextView) { (tv.parent as? ViewGroup)?.removeView(tv) }

    /**
     * Starts fast and settles slowly; used for both fade-in and fade-out.
     */
    private val ease = PathInterpolator(0.2f, 0f, 0f, 1f)
}
