/*
 * Routes a settings row's value to a SettingsActivity handler chosen by kind.
 */
package com.fenraro.player

import kotlin.jvm.internal.Ref

// One callback shared by several settings rows; `kind` selects the action.
class SettingsCallback(val target: Ref.ObjectRef<SettingsActivity>, val kind: Int) : (Any?) -> Unit {
    /**
     * Kinds 0 to 2 need a Boolean value, any other kind an Int; another type throws
     * ClassCastException.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> SettingsActivity.setGreetOnEnabled(target, value as Boolean)
            1 -> SettingsActivity.setShowClockEnabled(target, value as Boolean)
            2 -> SettingsActivity.setShowDateEnabled(target, value as Boolean)
            else -> SettingsActivity.onClockFormatChosen(target, value as Int)
        }
    }
}
