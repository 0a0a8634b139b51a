package com.fenraro.player

import B0.e_2
import S.z_2
import Z.D_2
import Z.b_2
import Z.l_2
import Z.o_2
import Z.p_2
import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Kleiner Player mit knappem Puffer und begrenzter Videogroesse.
object Players {
    /**
     * With the defaults, video is capped at 960 x 540.
     */
    fun small(ctx: Context, maxW: Int = 960, maxH: Int = 540): ExoPlayer {
        val fab = Net.playerSource(ctx)
        // Pufferzeiten: min 4000, max 15000, Start 1500, nach Rebuffer 3000 ms
        l_2.a("bufferForPlaybackMs", 1500, 0, "0")
        l_2.a("bufferForPlaybackAfterRebufferMs", 3000, 0, "0")
        l_2.a("minBufferMs", 4000, 1500, "bufferForPlaybackMs")
        l_2.a("minBufferMs", 4000, 3000, "bufferForPlaybackAfterRebufferMs")
        l_2.a("maxBufferMs", 15000, 4000, "minBufferMs")
        // These four values match the buffer times checked above.
        val lc = l_2(r0.e_2(), 4000, 15000, 1500, 3000, false)
        val renderers = b_2(ctx)
        renderers.b = true
        val builder = p_2(ctx, renderers)
        builder.b(n0.o_2(fab))
        V.l_2.i(!builder.u)
        builder.f = o_2(0, lc)
        val p = builder.a()

        // Videogroesse auf maxW x maxH begrenzen
        val params = q0.i_2(p.C())
        params.a = maxW
        params.b = maxH
        p.P(q0.j_2(params))
        return p
    }

    // Adresse direkt abspielen oder erst aufloesen; nach dem Aufloesen nur
    // starten, wenn isCurrent() noch zutrifft.
    fun start(scope: CoroutineScope, p: ExoPlayer, url: String, isCurrent: () -> Boolean = { true }) {
        // URLs that need no resolving start at once; isCurrent is not consulted.
        if (!Streams.needsResolve(url)) { startGo(p, url); return }
        scope.launch {
            // A failed resolve is dropped silently and the player is left unchanged.
            val run = try { Streams.resolve(url) } catch (e: Exception) { return@launch }
            // Checked after the suspension, since the selection may have changed while resolving.
            if (isCurrent()) startGo(p, run)
        }
    }

    private fun startGo(player: ExoPlayer, run: String) {
        (player as e_2).l(z_2.a(run))
        (player as D_2).H()
        (player as D_2).N(true)
    }
}
