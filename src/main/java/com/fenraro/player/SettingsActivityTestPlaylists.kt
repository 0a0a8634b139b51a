/*
 * Downloads each playlist in turn and records one result line per entry, while the progress dialog
 * counts up. It then closes that dialog and shows all lines together, unless the activity is
 * finishing.
 */
package com.fenraro.player

import android.net.Uri

/** Lädt jede Playlist probeweise und zeigt danach das Ergebnis je Eintrag. */
suspend fun SettingsActivity.runTestPlaylists(
    all: List<PlaylistEntry>,
    h: Dialogs.Handle,
) {
    val repository = PlaylistRepository(this)
    val lines = mutableListOf<String>()
    all.forEach { playlistEntry ->
        val host = try {
            // Falls back to the raw URL when parsing throws or finds no host.
            Uri.parse(Net.cleanUrl(playlistEntry.url)).host ?: playlistEntry.url
        } catch (exception: Exception) {
            playlistEntry.url
        }
        // A failed download becomes a ✕ line with its message, and the next playlists are still
        // checked.
        val result = try {
            tr("✓  {0} Sender", repository.download(playlistEntry).size)
        } catch (exception: Exception) {
            "✕  " + (exception.message ?: tr("Unbekannter Fehler"))
        }
        lines.add(tr("{0} · {1}\n{2}", playlistEntry.name, host, result))
        h.setMessage(lines.size.toString() + tr(" von ") + all.size.toString() + tr(" geprüft …"))
    }
    h.dismiss()
    if (isFinishing) {
        return
    }
    Dialogs.show(
        this, tr("Ergebnis"), lines.joinToString("\n\n"),
        listOf(Pair("OK", {})),
    )
}
