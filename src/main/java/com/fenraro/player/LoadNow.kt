package com.fenraro.player

import kotlinx.coroutines.delay

/** Lädt nach kurzer Pause fehlende EPG-Daten nach und frischt die „Jetzt"-Anzeige der jeweiligen Liste auf. */
internal suspend fun loadNow(todo: List<Pair<NowList, Channel>>) {
    delay(150)
    for ((nowList, channel) in todo) {
        // Skips channels that are already cached or cannot be loaded, so each entry loads at most
        // once; every row is refreshed, as one XMLTV load fills the guide of all channels.
        if (Epg.cached(channel) == null && Epg.canLoad(channel)) Epg.load(channel)
        nowList.refreshNow(channel)
    }
}
