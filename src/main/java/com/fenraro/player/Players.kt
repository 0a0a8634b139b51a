package com.fenraro.player

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Kleiner Player mit knappem Puffer und begrenzter Videogroesse.
object Players {
    /**
     * With the defaults, video is capped at 960 x 540.
     */
    fun small(ctx: Context, maxW: Int = 960, maxH: Int = 540): ExoPlayer {
        val sourceFactory = Net.playerSource(ctx)
        // Pufferzeiten: min 4000, max 15000, Start 1500, nach Rebuffer 3000 ms
        // (the builder checks that they fit together)
        val loadControl = DefaultLoadControl.Builder().setBufferDurationsMs(4000, 15000, 1500, 3000).build()
        val renderers = DefaultRenderersFactory(ctx)
        renderers.setEnableDecoderFallback(true)
        val builder = ExoPlayer.Builder(ctx, renderers)
        builder.setMediaSourceFactory(DefaultMediaSourceFactory(sourceFactory))
        builder.setLoadControl(loadControl)
        val p = builder.build()

        // Videogroesse auf maxW x maxH begrenzen
        p.trackSelectionParameters = p.trackSelectionParameters.buildUpon()
            .setMaxVideoSize(maxW, maxH).build()
        return p
    }

    // Adresse direkt abspielen oder erst aufloesen; nach dem Aufloesen nur
    // starten, wenn isCurrent() noch zutrifft.
    fun start(scope: CoroutineScope, p: ExoPlayer, url: String, isCurrent: () -> Boolean = { alwaysTrue() }) {
        // URLs that need no resolving start at once; isCurrent is not consulted.
        if (!Streams.needsResolve(url)) { startGo(p, url); return }
        scope.launch {
            // A failed resolve is dropped silently and the player is left unchanged.
            val resolved = try { Streams.resolve(url) } catch (e: Exception) { return@launch }
            // Checked after the suspension, since the selection may have changed while resolving.
            if (isCurrent()) startGo(p, resolved)
        }
    }

    @JvmStatic
    fun alwaysTrue() = true

    private fun startGo(player: ExoPlayer, resolved: String) {
        player.setMediaItem(MediaItem.fromUri(resolved))
        player.prepare()
        player.playWhenReady = true
    }
}
