/*
 * Shows the held channel list, or the entry's cached one, right away unless forced. It then
 * downloads again only when forced, when nothing is held, or when this session has not refreshed
 * yet and the last refresh is over six hours old. A good download marks the session refreshed,
 * stores the time and passes the list on only if it differs from ChannelStore.full.
 */
package com.fenraro.player

import android.view.View
import kotlinx.coroutines.CancellationException

/**
 * Lädt die Senderliste: zuerst aus dem Speicher bzw. Cache, danach bei Bedarf neu aus dem Netz.
 */
internal suspend fun loadPlaylist(
    force: Boolean,
    activity: MainActivity,
    entry: PlaylistEntry,
) {
    if (!force) {
        if (ChannelStore.all.isNotEmpty()) {
            activity.onChannels(ChannelStore.full)
        } else {
            activity.repo.loadCached(entry)?.let { activity.onChannels(it) }
        }
    }
    // Letzte Aktualisierung älter als 6 Stunden?
    val overdue = System.currentTimeMillis() - Store.lastRefresh(entry.id) > 6 * 60 * 60 * 1000L
    // Example: not forced, channels held, no refresh this session and the last one 7 hours ago
    // makes overdue true, so the download runs.
    if (!force && ChannelStore.all.isNotEmpty() && (ChannelStore.refreshedThisSession || !overdue)) {
        activity.status.visibility = View.GONE
        return
    }
    activity.status.text = tr("Senderliste wird geladen …")
    activity.status.visibility = View.VISIBLE
    // The spinner shows only on a forced reload or when nothing is on screen, so a list already
    // shown stays usable during the refresh.
    if (ChannelStore.all.isEmpty() || force) activity.loading.visibility = View.VISIBLE
    try {
        val list = activity.repo.download(entry)
        ChannelStore.refreshedThisSession = true
        Store.setLastRefresh(entry.id, System.currentTimeMillis())
        if (list != ChannelStore.full) {
            activity.onChannels(list)
        }
        activity.status.text = ""
        activity.status.visibility = View.GONE
        activity.loading.visibility = View.GONE
    } catch (e: CancellationException) {
        // Leaving the screen cancels the load; that is no error to show.
        throw e
    } catch (e: Exception) {
        activity.loading.visibility = View.GONE
        activity.status.text = tr("Laden fehlgeschlagen: {0}", e.message ?: tr("Unbekannt"))
        activity.status.visibility = View.VISIBLE
        if (ChannelStore.all.isEmpty()) {
            activity.errorText.text = tr(
                "Die Senderliste konnte nicht geladen werden.\n{0}\n\nInternet prüfen oder unter Einstellungen → Playlists den Link kontrollieren.",
                e.message ?: ""
            )
            activity.forYouEmpty.visibility = View.GONE
            activity.errorBox.visibility = View.VISIBLE
            if (activity.tv) activity.findViewById<View>(R.id.retryBtn).requestFocus()
        }
    }
}
