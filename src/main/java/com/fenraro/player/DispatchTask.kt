/*
 * Wraps a deferred call as a no-argument function: kind selects which static activity helper
 * invoke() runs, and first and second are cast back to that helper's parameter types only when it
 * fires.
 */
package com.fenraro.player

import androidx.media3.exoplayer.ExoPlayer
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class DispatchTask(
    val kind: Int,
    val activity: BaseActivity,
    val first: Any,
    val second: Any

) : () -> Any? {

    /**
     * Always builds kind 1, so invoke() routes to hideGroup with the group name as first.
     */
    constructor(
        groupName: String,
        activity: MainActivity,
        reload: MainSupplier

    ) : this(kind = 1, activity, groupName, reload)

    /**
     * Any kind other than 0 or 1 goes to the SettingsActivity branch, and a mismatched activity or
     * argument type throws ClassCastException here rather than at construction.
     */
    override fun invoke(): Any? = when (kind) {
        1 -> MainActivity.hideGroup(first as String, activity as MainActivity, second as MainSupplier)
        0 -> MainActivity.isPreviewCurrent(activity as MainActivity, first as Channel, second as ExoPlayer)
        else -> SettingsActivity.showTimeZoneChoices(
            activity as SettingsActivity,
            first as ArrayList<String>,
            second as Ref.ObjectRef<String>
        )

    }
}
