/*
 * Fetches archive addresses for the programme at startMs and plays the first on p, or falls back
 * to live when there are none.
 */
package com.fenraro.player

import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.CancellationException

// Archiv-Adressen fuer die Sendung ab startMs holen und abspielen; die
// Adressliste wird in shiftUrls gemerkt.
internal suspend fun PlayerActivity.playShift(ch: Channel, startMs: Long, p: ExoPlayer) {
    // Cancellation is rethrown so the coroutine still stops; any other failure yields an empty
    // list and so the live fallback.
    val urls = try { Streams.archiveUrls(ch, startMs) } catch (e: CancellationException) { throw e } catch (e: Exception) { emptyList<String>() }
    // Drop the result if the channel or player changed during the fetch.
    if (list.getOrNull(index)?.url != ch.url || player !== p) return
    if (urls.isEmpty()) { reconnect.visibility = View.GONE; showToast(tr("Diese Sendung ist nicht im Archiv")); goLive(); return }
    shiftUrls = urls; shiftTry = 0
    p.setMediaItem(MediaItem.fromUri(urls[0])); p.prepare(); p.playWhenReady = true
    showInfo()
}
