package com.fenraro.player

import android.os.Handler
import android.os.Looper

/**
 * Schlaf-Timer: Warnung eine Minute vorher (OK oder +30 Min.),
 * dann beendet sich die App.
 */
object SleepTimer {

    var endsAt = 0L
        private set
    private val handler = Handler(Looper.getMainLooper())
    private const val WARN_MS = 60_000L

    /**
     * An endsAt of 0 or any past time means the timer is off.
     */
    val active: Boolean get() = endsAt > System.currentTimeMillis()

    fun label(): String = if (!active) tr("Aus")
    else {
        // Integer division rounds down, so at least 1 is shown. For example, 90 s left reads as 1
        // minute.
        val minutes = (endsAt - System.currentTimeMillis()) / 60_000L
        tr("noch {0} Min.", if (minutes < 1L) 1L else minutes)
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
        endsAt = 0
    }

    fun set(endsAt: Long) {
        // Removes the warn and fire callbacks of any earlier timer first.
        cancel()
        this.endsAt = endsAt
        val now = System.currentTimeMillis()
        // If the end is less than a minute away, the delay is clamped to 0 and the warning comes
        // at once.
        handler.postDelayed(StaticActionRunnable(2), (endsAt - WARN_MS - now).coerceAtLeast(0))
        handler.postDelayed(StaticActionRunnable(3), (endsAt - now).coerceAtLeast(0))
    }

    /** Warnung eine Minute vor dem Ende: Weiterschauen (+30 Min.) oder OK. */
    @JvmStatic
    fun warnTimer() {
        // A timer that is off has no warning left to give.
        if (!active) return
        val activity = Reminders.topActivity ?: return
        SoundFx.tick()
        Dialogs.show(
            activity, tr("🌙 Schlaf-Timer"),
            tr("Fenraro schließt sich in einer Minute."),
            listOf(
                Pair(tr("Weiterschauen (+30 Min.)"), { extendTimer() }),
                Pair("OK", { doNothing() }),
            ),
        )
    }

    /** +30 Min. ab jetzt. */
    @JvmStatic
    fun extendTimer() = set(System.currentTimeMillis() + 30 * 60_000L)

    /**
     * OK on the warning: the dialog has closed already, the timer runs on and the app closes at
     * the end.
     */
    @JvmStatic
    fun doNothing() = Unit

    /** Ende: die App schließt sich. */
    @JvmStatic
    fun fireTimer() {
        if (endsAt == 0L) return
        // Resetting endsAt makes active read false.
        endsAt = 0
        Reminders.topActivity?.finishAffinity()
    }
}
