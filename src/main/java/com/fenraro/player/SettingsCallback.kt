package com.fenraro.player

import kotlin.jvm.internal.Ref

// One callback shared by several settings rows; `kind` selects the action.
class SettingsCallback(val target: Ref.ObjectRef<SettingsActivity>, val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            // Kinds 0 to 2 expect a Boolean and any other kind an Int, so a value of the wrong
            // type throws ClassCastException.
            0 -> SettingsActivity.setGreetOnEnabled(target, p1 as Boolean)
            1 -> SettingsActivity.setShowClockEnabled(target, p1 as Boolean)
            2 -> SettingsActivity.setShowDateEnabled(target, p1 as Boolean)
            else -> SettingsActivity.onClockFormatChosen(target, p1 as Int)
        }
    }
}
