/*
 * Wraps a call to one of twelve handlers in a single function object. The constructor fixes the
 * handler through kind and two of its arguments, and invoke supplies the third one and returns the
 * handler's result. Each branch casts the three values to the types its handler expects, so a
 * mismatch throws ClassCastException.
 */
package com.fenraro.player

import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

// Runs one of several callbacks, chosen by kind, with the stored receiver and extra argument.
class RowFocusAction(
    val receiver: Any,
    val kind: Int,
    val extra: Any?,
) : (Any?) -> Any? {
    /**
     * Kinds 0 to 10 each pick a fixed handler. Any other value, negatives included, falls through
     * to the tile handler.
     */
    override fun invoke(param: Any?): Any? = when (kind) {
        0 -> com.fenraro.player.CategoryAdapter.onItemFocusChanged(receiver as com.fenraro.player.CategoryAdapter.VH, extra as com.fenraro.player.CategoryAdapter, param as Boolean)
        1 -> com.fenraro.player.ChannelListAdapter.handleFocusChange(receiver as com.fenraro.player.ChannelListAdapter.VH, extra as com.fenraro.player.ChannelListAdapter, param as Boolean)
        // Here receiver is the activity and extra the view holder, the reverse of the order in
        // kinds 0 and 1.
        2 -> EpgActivity.ProgAdapter.onProgFocusChanged(receiver as com.fenraro.player.EpgActivity, extra as com.fenraro.player.EpgActivity.ProgAdapter.VH, param as Boolean)
        3 -> com.fenraro.player.LanguageActivity.onSelectionRequest(receiver as com.fenraro.player.LanguageActivity, extra as String, param as Boolean)
        // Kinds 4, 6, 8, 9 and 10 expect param to be a String.
        4 -> com.fenraro.player.ProfileActivity.onProfileRenamed(receiver as com.fenraro.player.Profile, extra as com.fenraro.player.ProfileActivity, param as String)
        // Kinds 5 and 7 expect an Int param. For kind 5, extra is a Ref.ObjectRef, a mutable
        // holder shared with whatever code built this action.
        5 -> com.fenraro.player.SettingsActivity.applyTimeZone(receiver as com.fenraro.player.SettingsActivity, extra as Ref.ObjectRef<String>, param as Int)
        6 -> com.fenraro.player.SettingsActivity.renameProfile(receiver as com.fenraro.player.Profile, extra as com.fenraro.player.SettingsActivity, param as String)
        7 -> com.fenraro.player.SettingsActivity.selectPlaylistType(receiver as com.fenraro.player.SettingsActivity, extra as List<*>, param as Int)
        8 -> com.fenraro.player.SettingsActivity.verifyPinThen(receiver as com.fenraro.player.SettingsGetterAction, extra as com.fenraro.player.SettingsActivity, param as String)
        9 -> com.fenraro.player.SettingsActivity.checkPinForSettings(receiver as LinearLayout, extra as com.fenraro.player.SettingsActivity, param as String)
        10 -> com.fenraro.player.SettingsActivity.confirmNewPin(receiver as String, extra as com.fenraro.player.SettingsActivity, param as String)
        else -> com.fenraro.player.TileAdapter.onItemFocusChanged(receiver as com.fenraro.player.TileAdapter.VH, extra as com.fenraro.player.TileAdapter, param as Boolean)
    }
}
