package com.fenraro.player

import kotlinx.coroutines.delay

/** Lädt nach kurzer Pause das EPG des Senders und zeigt die laufende Sendung im Hero-Bereich an. */
internal suspend fun loadHero(activity: MainActivity, channel: Channel) {
    delay(350)
    val prog = Epg.nowNext(Epg.load(channel)).first
    // nur anzeigen, wenn der Hero-Bereich noch denselben Sender zeigt
    if (prog != null && activity.heroTitle.text == channel.name) {
        activity.heroNow?.text = tr("Jetzt: {0}  ·  {1}", prog.title, prog.timeText())
        // Without a heroNow view, the current programme goes into the meta line instead.
        if (activity.heroNow == null) {
            activity.heroMeta.text = tr("{0} · Jetzt: {1}", channel.num, prog.title)
        }
    }
}
