/*
 * Builds three short sounds (a tick, a swoosh and a chime intro) as float sample arrays and plays
 * them through cached static AudioTracks. init queues the synthesis on the same single-thread
 * executor that later runs playback, so generating and playing never overlap. tick, swoosh and
 * intro check their Store toggles, and preview skips them. Until build has run, the buffers are
 * empty and play ignores every call.
 */
package com.fenraro.player

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.SystemClock
import java.util.Random
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.sin

/** Synthesized (programmatic) sounds — no asset files.
 * Playback jobs run on a single-thread executor so nothing ever
 * touches the UI thread. */
object SoundFx {
    private const val RATE = 44100
    /**
     * All track creation, playback and release happen on this one worker thread, so the tracks map
     * is only ever touched from it.
     */
    private val exec = Executors.newSingleThreadExecutor()
    @Volatile private var tickBuf = FloatArray(0)
    @Volatile private var swooshBuf = FloatArray(0)
    @Volatile private var introBuf = FloatArray(0)
    private var lastTick = 0L

    @JvmStatic
    fun buildBuffers() {
        // tick: a 45ms exponentially decaying 2.2 kHz sine
        val n = (RATE * 0.045f).toInt()
        val tick = FloatArray(n) {
            val t = it.toDouble() / RATE
            sin(2.0 * PI * 2200 * t).toFloat() * exp(-t * 90).toFloat()
        }
        tickBuf = tick

        // swoosh: a sweeping band-passed noise whish
        swooshBuf = makeSwoosh()

        // intro: a short 4-note chime arpeggio (C5 E5 G5 C6)
        val notes = doubleArrayOf(523.25, 659.25, 783.99, 1046.5)
        val total = (RATE * 1.4f).toInt()
        val intro = FloatArray(total)
        for (i in 0 until total) {
            val t = i.toDouble() / RATE
            var s = 0.0
            for (k in notes.indices) {
                // Notes start 0.12 s apart, at 0, 0.12, 0.24 and 0.36 s.
                val start = k * 0.12
                if (t >= start) {
                    val tt = t - start
                    // A 10 ms linear fade-in avoids a click at each note onset, then the note
                    // decays exponentially.
                    val env = exp(-tt * 3.2) * (if (tt < 0.01) tt / 0.01 else 1.0)
                    s += sin(2.0 * PI * notes[k] * tt) * env
                }
            }
            // Up to four notes add together, so this sum can exceed 1 after scaling; makeTrack
            // clamps samples to [-1, 1] when converting.
            intro[i] = (s / 2.2).toFloat()
        }
        introBuf = intro
    }

    private fun makeSwoosh(): FloatArray {
        val rate = RATE.toDouble()
        val n = (rate * 0.42).toInt()
        // The fixed seed makes every build produce the same noise.
        val rng = Random(7)
        val out = FloatArray(n)
        var lp1 = 0.0
        var bp = 0.0
        var peak = 1e-4f
        for (i in 0 until n) {
            val t = i / rate
            val tn = t / 0.42
            // The centre frequency rises from 450 at the start to 450 × 7.111… ≈ 3200 at 80% of
            // the duration, then holds.
            val f = 450.0 * 7.111111111111111.pow(minOf(1.0, tn / 0.8))
            // This is the coefficient of a state-variable filter: lp1 is its low-pass state, bp
            // its band-pass state and hp its high-pass output, with 0.85 as damping.
            val a = 2.0 * sin(PI * f / rate)
            val white = rng.nextDouble() * 2 - 1
            lp1 += a * bp
            val hp = white - lp1 - bp * 0.85
            bp += a * hp
            // quarter-sine rise over the first 35%, quarter-cosine fall after
            val env = if (tn < 0.35) sin(tn * (PI / 2) / 0.35) else cos((tn - 0.35) * (PI / 2) / 0.65)
            // Squaring the envelope makes both the rise and the fall softer.
            var sample = 0.9 * bp * env * env
            if (t >= 0.11) {
                val tt = t - 0.11
                val thud = sin(8284.379827516284 * tt) * 0.13 + sin(tt * 12412.432574333272) * 0.07
                sample += thud * exp(-tt * 11) * minOf(1.0, tt / 0.008)
            }
            out[i] = sample.toFloat()
            peak = maxOf(peak, kotlin.math.abs(out[i]))
        }
        // This normalises the loudest sample to 0.9. The peak starts at 1e-4, so a silent buffer
        // cannot cause a division by zero.
        for (i in out.indices) out[i] = out[i] / peak * 0.9f
        return out
    }

    /**
     * Keys are arrays, which compare by identity, so each of the three buffers maps to its own
     * track.
     */
    private val tracks = HashMap<FloatArray, AudioTrack>()

    /**
     * Plays via a pre-allocated MODE_STATIC AudioTrack per buffer:
     * the PCM is written once when the track is first created; each
     * play is just reload + volume + play. A track that fails is
     * dropped and released so it gets rebuilt next time.
     */
    private fun play(buf: FloatArray, vol: Float) {
        if (buf.isEmpty()) return
        // Example: a Store.volume of 5 with the swoosh's 0.45 gives 0.45. The result is clamped to
        // [0, 1].
        val v = (Store.volume / 5f * vol).coerceIn(0f, 1f)
        exec.execute {
            try {
                playTrack(buf, v)
            } catch (e: Throwable) {
                // Removing the track forces makeTrack to rebuild it on the next play.
                try { tracks.remove(buf)?.release() } catch (ignored: Throwable) {}
            }
        }
    }

    @JvmStatic
    fun playTrack(buf: FloatArray, v: Float) {
        var t = tracks[buf]
        if (t == null) { t = makeTrack(buf); tracks[buf] = t }
        // A static track must be stopped before reloadStaticData can rewind it to the start.
        if (t.playState != AudioTrack.PLAYSTATE_STOPPED) t.stop()
        t.reloadStaticData()
        t.setVolume(v)
        t.play()
    }

    private fun makeTrack(buf: FloatArray): AudioTrack {
        // Each float is scaled to a 16-bit sample; the buffer size below is pcm.size × 2 bytes.
        val pcm = ShortArray(buf.size) { (buf[it].coerceIn(-1f, 1f) * Short.MAX_VALUE).toInt().toShort() }
        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(RATE)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setBufferSizeInBytes(pcm.size * 2)
            .setTransferMode(AudioTrack.MODE_STATIC)  // write once → fast + pre-allocated
            .build()
        track.write(pcm, 0, pcm.size)
        return track
    }

    /** Samples [fn] (time in seconds → amplitude) over [seconds]. */
    private fun tone(seconds: Float, fn: (Double) -> Number): FloatArray {
        val n = (RATE * seconds).toInt()
        val out = FloatArray(n)
        for (i in 0 until n) {
            out[i] = fn(i.toDouble() / RATE).toFloat()
        }
        return out
    }

    fun tick() {
        if (!Store.soundTick) return
        val now = SystemClock.uptimeMillis()
        // Ticks less than 70 ms after the previous one are dropped.
        if (now - lastTick < 70) return
        lastTick = now
        play(tickBuf, 0.35f)
    }

    fun swoosh() { if (Store.soundSwoosh) play(swooshBuf, 0.45f) }

    fun intro() { if (Store.soundIntro) play(introBuf, 0.6f) }

    /** Settings preview: play one sound regardless of its toggle. */
    fun preview(kind: String) {
        // Any kind other than "tick" or "swoosh" plays the intro.
        when (kind) {
            "tick" -> play(tickBuf, 0.35f)
            "swoosh" -> play(swooshBuf, 0.45f)
            else -> play(introBuf, 0.6f)
        }
    }

    /** Call once early so building starts before the first sound. */
    fun init() = exec.execute { buildBuffers() }
}
