package com.fenraro.player

import android.view.View

// EPG fuer die Sender der Seitenliste nachladen, die noch nichts im Cache haben.
internal suspend fun PlayerActivity.loadSideNow(todo: List<Channel>) {
    for (ch in todo) {
        // Only channels with no cached entry that can be loaded are fetched.
        if (Epg.cached(ch) != null || !Epg.canLoad(ch)) continue
        Epg.load(ch)
        // Abbrechen, sobald die Seitenliste nicht mehr sichtbar ist
        if (sideList.visibility != View.VISIBLE) break
        // Refresh happens only while the side list is still visible.
        sideAdapter.refreshNow(ch)
    }
}
