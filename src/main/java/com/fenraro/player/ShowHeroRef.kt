/*
 * Wraps the activity's showHero as a plain (Channel) -> Unit callback.
 */
package com.fenraro.player

/**
 * Funktionsreferenz auf [MainActivity.showHero].
 */
internal class ShowHeroRef(private val activity: MainActivity) : (Channel) -> Unit {
    override fun invoke(channel: Channel) {
        activity.showHero(channel)
    }
}
