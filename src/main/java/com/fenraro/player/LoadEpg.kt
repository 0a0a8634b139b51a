package com.fenraro.player

import kotlinx.coroutines.delay

// Programm-Informationen für den Kanal laden; bei Archiv-Sendern wird
// kurz darauf ein zweites Mal geladen.
internal suspend fun PlayerActivity.loadEpg(ch: Channel) {
    // If the channel changes during this wait, the check below discards the result.
    delay(400)
    val now = Epg.load(ch, false)
    // Nur anzeigen, wenn der Sender noch der ist, der gerade angeschaut wird
    if (list.getOrNull(index)?.url != ch.url) return
    if (now.isNotEmpty()) { progs = now; updateEpg() }
    // Non-archive channels keep only the first load.
    if (!ch.archive) return
    delay(4_000)
    val full = Epg.load(ch, true)
    // Checked again because the channel may have changed during the 4-second wait; an empty result
    // keeps the earlier list.
    if (list.getOrNull(index)?.url == ch.url && full.isNotEmpty()) {
        progs = full; updateEpg()
    }
}
