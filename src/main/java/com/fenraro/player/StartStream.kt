package com.fenraro.player

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

// Stream-Adresse aufloesen und abspielen; danach die Nachbarsender vorab laden.
internal suspend fun PlayerActivity.startStream(ch: Channel, i: Int, p: ExoPlayer) {
    // Aufgeloeste Adresse im Player starten
    fun go(player: ExoPlayer, url: String) {
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
    }

    val url = try { Streams.resolve(ch.url) } catch (e: Exception) {
        // The error is shown only if position i is still selected; the exception message is
        // preferred over the default text.
        if (index == i) { showToast(e.message ?: tr("Sender gerade nicht erreichbar")); showInfo(true) }
        return
    }
    // Playback needs both position and player unchanged; neighbour prefetch runs either way.
    if (index == i && player === p) go(p, url)
    // getOrNull liefert am Listenrand null
    Streams.prefetch(listOf(list.getOrNull(i + 1), list.getOrNull(i - 1)).filterNotNull().map { it.url })
}
