package app.media

import S.H_2
import X.r_2
import X.u_2
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaCrypto
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.view.Surface
import i0.w_2
import java.io.BufferedReader
import java.io.EOFException
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable
import java.util.NoSuchElementException
import l.y_2
import l0.G_2
import t0.z_2
import v0.A_2

// One class serving several roles; [variant] selects the behaviour where they differ.
class CodecHost(@JvmField val variant: Int) : r0.q_2, e0.g_2, f1.c_2,
    g.b_2, g0.p_2, w_2,
    i0.l_2, y_2, o0.k_2,
    r0.l_2, z_2, u1.j_2,
    v0.g_2, v0.p_2, v1.e_2 {

    private fun ignore() {}

    private fun skip() {}

    private fun ignoreResult(code: Int, data: Serializable?) {}

    private fun ignoreOutput(output: A_2) {}

    override fun A() {}

    override fun B(feature: String, mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean =
        "secure-playback" == feature && "video/avc" == mimeType

    override fun C() {}

    override fun D() {}

    override fun E(): Boolean = false

    override fun F(): Boolean = true

    override fun G(owner: e0.d_2, info: S.o_2): B1.i_2? {
        if (info.r == null) return null
        return B1.i_2(24, e0.b_2(e0.i_2(), 6001))
    }

    override fun J(config: g0.l_2, callback: g0.i_2): r0.q_2 = g0.o_2(config, callback)

    // Opens one channel, or a pair of channels on adjacent even/odd ports.
    @Throws(X.A_2::class)
    fun openChannel(port: Int): l0.d_2 {
        when (variant) {
            11 -> {
                // Variant 11 opens one channel only, at twice the requested port: port 2500 gives
                // 5000.
                val channel = G_2()
                channel.open(y2.d_2.x(port * 2))
                return channel
            }
            else -> {
                var first = l0.H_2()
                val second = l0.H_2()
                var even = false
                try {
                    // Port 0 lets the system choose; the partner port is derived from whatever
                    // port was actually bound.
                    val spec = y2.d_2.x(0)
                    first.d.open(spec)
                    val localPort = first.j()
                    if (localPort % 2 == 0) {
                        even = true
                    }
                    // An even bound port pairs upward and an odd one downward, so 5004 pairs with
                    // 5005 and 5005 pairs with 5004.
                    val pairedSpec = y2.d_2.x(if (even) localPort + 1 else localPort - 1)
                    second.d.open(pairedSpec)
                    if (even) {
                        first.h = second
                    } else {
                        second.h = first
                        first = second
                    }
                    return first
                } catch (e: IOException) {
                    // On any open failure both channels are closed, including one that never
                    // opened, before the error is rethrown.
                    android.support.v4.media.session.b_2.n(first)
                    android.support.v4.media.session.b_2.n(second)
                    throw e
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun L(uri: Uri, input: X.j_2): Any =
        V.y_2.P(BufferedReader(InputStreamReader(input)).readLine())

    fun retryCount(type: Int): Int {
        // Type 7 gets six attempts; every other type gets three.
        if (type == 7) return 6
        return 3
    }

    override fun a() {}

    override fun b(item: l.n_2, flag: Boolean) {}

    override fun c(key: u1.b_2): u1.c_2? = null

    override fun d(key: u1.b_2, bitmap: Bitmap, extras: Map<*, *>, size: Int) {}

    override fun e(value: Long): Long = value

    override fun f(mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean = false

    override fun g() {}

    override fun h(value: Int) {}

    override fun i() {}

    override fun j(): Int = MediaCodecList.getCodecCount()

    override fun k(): Long = throw NoSuchElementException()

    override fun l(looper: Looper, target: a0.l_2) {}

    override fun m(item: l.n_2): Boolean = false

    override fun n() {
        // The outer lock lets only one caller compute the value, while the inner lock guards the
        // flag and stored value. A caller that finds c already set returns without recomputing.
        synchronized(s0.b_2.a) {
            val lock = s0.b_2.b
            synchronized(lock) {
                if (s0.b_2.c) return
            }
            val value = s0.b_2.a()
            synchronized(lock) {
                SystemClock.elapsedRealtime()
                s0.b_2.d = value
                s0.b_2.c = true
            }
        }
    }

    override fun next(): Boolean = false

    override fun o(index: Int): MediaCodecInfo = MediaCodecList.getCodecInfoAt(index)

    override fun p(code: Int, data: Serializable?) {
        when (variant) {
            3 -> {}
            else -> {
                val message = when (code) {
                    1 -> "RESULT_INSTALL_SUCCESS"
                    2 -> "RESULT_ALREADY_INSTALLED"
                    3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                    4 -> "RESULT_NOT_WRITABLE"
                    5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    7 -> "RESULT_IO_EXCEPTION"
                    8 -> "RESULT_PARSE_EXCEPTION"
                    10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    else -> ""
                }
                // Codes 6, 7 and 8 are logged as errors with data as the cause, so data must be a
                // Throwable or null for them. Unlisted codes log an empty message.
                if (code != 6 && code != 7 && code != 8) {
                    Log.d("ProfileInstaller", message)
                } else {
                    Log.e("ProfileInstaller", message, data as Throwable?)
                }
            }
        }
    }

    override fun q(owner: e0.d_2, info: S.o_2): e0.f_2 = e0.f_2.a

    override fun r() {
        when (variant) {
            3 -> {}
            else -> Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
        }
    }

    override fun s(): Long = throw NoSuchElementException()

    @Throws(IOException::class)
    override fun t(config: a0.d_2): i0.m_2 {
        var codec: MediaCodec? = null
        try {
            // Creation sits inside the try so a codec created before a configure or start failure
            // is released; codec stays null if creation itself throws.
            codec = createCodec(config)
            Trace.beginSection("configureCodec")
            val surface = config.d as Surface?
            val flags = if (surface == null && (config.a as i0.p_2).h && V.y_2.a >= 35) 8 else 0
            codec.configure(config.b as MediaFormat?, surface, config.e as MediaCrypto?, flags)
            Trace.endSection()
            Trace.beginSection("startCodec")
            codec.start()
            Trace.endSection()
            return B.c_2(codec, config.f as G.g_2?)
        } catch (e: IOException) {
            codec?.release()
            throw e
        } catch (e: RuntimeException) {
            codec?.release()
            throw e
        }
    }

    override fun u() {}

    override fun v() {
        when (variant) {
            24 -> throw UnsupportedOperationException()
            else -> return
        }
    }

    override fun w(info: S.o_2): Int {
        if (info.r != null) return 1
        return 0
    }

    override fun x(id: Int, type: Int): v0.G_2 {
        when (variant) {
            24 -> throw UnsupportedOperationException()
            else -> return v0.m_2()
        }
    }

    override fun y(output: A_2) {
        when (variant) {
            24 -> throw UnsupportedOperationException()
            else -> return
        }
    }

    override fun z(): r0.q_2 = g0.o_2(g0.l_2.l, null)

    companion object {
        @JvmStatic
        fun protocolNames(protocols: List<q2.q_2>): ArrayList<String> {
            // HTTP_1_0 is always dropped before names are written.
            val kept = protocols.filter { it != q2.q_2.HTTP_1_0 }
            val names = ArrayList<String>(kept.size)
            for (protocol in kept) {
                names.add(protocol.d)
            }
            return names
        }

        // Each protocol name is written as a length byte followed by its text.
        @JvmStatic
        @Throws(EOFException::class)
        fun encodeProtocols(protocols: List<q2.q_2>): ByteArray {
            val buffer = D2.g_2()
            for (name in protocolNames(protocols)) {
                // The length written is the string's character count.
                buffer.D(name.length)
                buffer.H(name)
            }
            return buffer.o(buffer.h_2)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun createCodec(config: a0.d_2): MediaCodec {
            val name = (config.a as i0.p_2).a
            Trace.beginSection("createCodec:$name")
            val codec = MediaCodec.createByCodecName(name)
            Trace.endSection()
            return codec
        }

        @JvmStatic
        fun fallbackSelection(options: r0.i_2, info: D.b_2): c1.e_2? {
            val error = info.h as IOException?
            if (error is u_2) {
                val code = error.j
                // Only these HTTP status codes trigger a fallback; option 1 is preferred for
                // 300000 ms (5 minutes), else option 2 for 60000 ms (1 minute). Returns null when
                // neither is allowed.
                if (code == 403 || code == 404 || code == 410 || code == 416 || code == 500 || code == 503) {
                    if (options.a(1)) return c1.e_2(1, 300000L)
                    if (options.a(2)) return c1.e_2(2, 60000L)
                }
            }
            return null
        }

        // -9223372036854775807L means no retry.
        @JvmStatic
        fun retryDelayMs(info: D.b_2): Long {
            var error: Throwable? = info.h as IOException?
            if (error !is H_2 && error !is FileNotFoundException && error !is r_2 && error !is r0.n_2) {
                // Walks the whole cause chain, so code 2008 stops retries even when wrapped.
                while (error != null) {
                    if (error is X.i_2 && error.d == 2008) {
                        return -9223372036854775807L
                    }
                    error = error.cause
                }
                // Delay grows by one second per attempt after the first, capped at five: d=1 gives
                // 0, d=3 gives 2000, d=7 gives 5000.
                return Math.min((info.d - 1) * 1000, 5000).toLong()
            }
            return -9223372036854775807L
        }

        @JvmStatic
        fun isDalvik(): Boolean = "Dalvik" == System.getProperty("java.vm.name")
    }
}
