package com.fenraro.player

import android.app.Activity

/** The PIN gate that guards locked groups, leaving a kids profile and the protected settings. */
object Profiles {
    const val PIN_GATE = 0
    const val PIN_REMOVE = 1

    /** Runs [then] when [entered] is the stored PIN ([PIN_REMOVE]: and removes it); a wrong PIN is refused. */
    @JvmStatic
    fun checkPin(kind: Int, then: () -> Unit, activity: Activity, entered: String) {
        if (entered != Store.pin) { Hud.show(activity, tr("Falsche PIN")); return }
        if (kind == PIN_REMOVE) { Store.pin = ""; Hud.show(activity, tr("PIN entfernt")) }
        then()
    }
}
