package com.fenraro.player

import kotlinx.coroutines.delay

/** Lädt nach kurzer Pause das EPG des Senders und füllt damit die Detailanzeige, falls sie noch diesen Sender zeigt. */
internal suspend fun loadLiveDetail(activity: MainActivity, channel: Channel) {
    delay(280)
    val list = Epg.load(channel)
    // The pane may show another channel by now; in that case the result is dropped.
    if (activity.paneUrl == channel.url) {
        activity.fillPane(channel, list)
        activity.gridAdapter.refreshNow(channel)
    }
}
