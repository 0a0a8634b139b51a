/*
 * Wraps the activity's showLiveDetail as a plain (Channel) -> Unit callback.
 */
package com.fenraro.player

/**
 * Funktionsreferenz auf [MainActivity.showLiveDetail].
 */
internal class ShowLiveDetailRef(private val activity: MainActivity) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        activity.showLiveDetail(channel)
    }
}
