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
        handler.postDelayed({ warn() }, (endsAt - WARN_MS - now).coerceAtLeast(0))
        handler.postDelayed({ fire() }, (endsAt - now).coerceAtLeast(0))
    }

    private fun warn() {
        val activity = Reminders.topActivity ?: return
        SoundFx.tick()
        Dialogs.show(
            activity, tr("🌙 Schlaf-Timer"),
            tr("Fenraro schließt sich in einer Minute."),
            listOf(
                Pair(tr("Weiterschauen (+30 Min.)"), { set(System.currentTimeMillis() + 30 * 60_000L) }),
                Pair("OK", {}),
            ),
        )
    }

    private fun fire() {
        // Resetting endsAt makes active read false.
        endsAt = 0
        Reminders.topActivity?.finishAffinity()
    }
}
