/*
 * Implements several media interfaces with mostly inert behaviour, and variant picks the behaviour
 * where they differ. It acts as a parser that reads one date-time line, and as a DRM manager that
 * refuses any format carrying DRM init data. It also acts as a codec adapter factory that
 * delegates to the synchronous adapter, a chunk iterator that is already ended, an extractor
 * output that discards tracks, and a logger for profile-install results. The companion object
 * holds stateless helpers for length-prefixed protocol encoding, traced codec creation, and
 * load-error fallback and retry decisions. The only state is the immutable variant, so calls need
 * no set order.
 */
package app.media

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.net.Uri
import android.os.Looper
import android.os.Trace
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource.CleartextNotPermittedException
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.ErrorStateDrmSession
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.SynchronousMediaCodecAdapter
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy.DEFAULT_LOCATION_EXCLUSION_MS
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy.DEFAULT_MIN_LOADABLE_RETRY_COUNT
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy.DEFAULT_MIN_LOADABLE_RETRY_COUNT_PROGRESSIVE_LIVE
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy.DEFAULT_TRACK_EXCLUSION_MS
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.FALLBACK_TYPE_LOCATION
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.FALLBACK_TYPE_TRACK
import androidx.media3.exoplayer.upstream.Loader
import androidx.media3.exoplayer.upstream.ParsingLoadable
import androidx.media3.extractor.DiscardingTrackOutput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import androidx.profileinstaller.ProfileInstaller
import coil.memory.MemoryCache
import java.io.BufferedReader
import java.io.EOFException
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Serializable
import java.util.NoSuchElementException
import okhttp3.Protocol
import okio.Buffer

// One class serving several roles; [variant] selects the behaviour where they differ.
class CodecHost(@JvmField val variant: Int) : ParsingLoadable.Parser<Any>, DrmSessionManager,
    MediaCodecAdapter.Factory, MediaChunkIterator,
    ExtractorOutput, ProfileInstaller.DiagnosticsCallback {

    private fun ignore() {}

    private fun skip() {}

    private fun ignoreResult(code: Int, data: Serializable?) {}

    private fun ignoreOutput(output: SeekMap) {}

    fun A() {}

    /**
     * Only the secure-playback feature on video/avc is reported as supported, and capabilities are
     * never read, so secure-playback with video/hevc yields false.
     */
    fun isFeatureSupported(feature: String, mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean =
        "secure-playback" == feature && "video/avc" == mimeType

    override fun reset() {}

    fun D() {}

    fun secureDecodersExplicit(): Boolean = false

    /**
     * The iterator is ended from the start, and next never advances it, so no chunk is ever
     * current; the chunk getters therefore throw NoSuchElementException.
     */
    override fun isEnded(): Boolean = true

    /**
     * A format without DRM init data gets no session (null), so it plays unencrypted. Any DRM
     * format gets a session that is already in the error state, carrying an unsupported-scheme
     * cause and the matching playback error code.
     */
    override fun acquireSession(owner: DrmSessionEventListener.EventDispatcher?, info: Format): DrmSession? {
        if (info.drmInitData == null) return null
        return ErrorStateDrmSession(DrmSession.DrmSessionException(UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME), PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED))
    }

    /**
     * Reads only the first line of the stream and parses it as an xs:dateTime, returning the
     * millisecond result boxed as Any.
     */
    @Throws(IOException::class)
    override fun parse(uri: Uri, input: InputStream): Any =
        Util.parseXsDateTime(BufferedReader(InputStreamReader(input)).readLine())

    /**
     * Progressive live loads get their own minimum retry count, and every other data type gets the
     * general default.
     */
    fun retryCount(type: Int): Int {
        if (type == C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE) return DEFAULT_MIN_LOADABLE_RETRY_COUNT_PROGRESSIVE_LIVE
        return DEFAULT_MIN_LOADABLE_RETRY_COUNT
    }

    fun a() {}

    /**
     * The lookup always misses, and set below stores nothing, so this cache never holds a bitmap.
     */
    fun get(key: MemoryCache.Key): MemoryCache.Value? = null

    fun set(key: MemoryCache.Key, bitmap: Bitmap, extras: Map<*, *>, size: Int) {}

    fun timeUsToTargetTime(value: Long): Long = value

    fun isFeatureRequired(mimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean = false

    fun g() {}

    fun trimMemory(value: Int) {}

    fun clearMemory() {}

    /**
     * Forwards to the platform codec list; valid indices for getCodecInfoAt run from 0 to
     * getCodecCount() - 1.
     */
    fun getCodecCount(): Int = MediaCodecList.getCodecCount()

    override fun getChunkStartTimeUs(): Long = throw NoSuchElementException()

    override fun getDataSpec(): DataSpec = throw NoSuchElementException()

    override fun setPlayer(looper: Looper, target: PlayerId) {}

    override fun next(): Boolean = false

    fun getCodecInfoAt(index: Int): MediaCodecInfo = MediaCodecList.getCodecInfoAt(index)

    /**
     * Variant 3 drops results silently. Other variants map the code to its result name, and
     * unknown codes such as 9 log an empty message.
     */
    override fun onResultReceived(code: Int, data: Any?) {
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
                // Codes 6, 7 and 8 are failures and go to the error log with data cast to
                // Throwable, so for them data must be null or a Throwable. All other codes log at
                // debug level and ignore data.
                if (code != 6 && code != 7 && code != 8) {
                    Log.d("ProfileInstaller", message)
                } else {
                    Log.e("ProfileInstaller", message, data as Throwable?)
                }
            }
        }
    }

    /**
     * Nothing is pre-acquired, and releasing the empty reference does nothing.
     */
    override fun preacquireSession(owner: DrmSessionEventListener.EventDispatcher?, info: Format): DrmSessionManager.DrmSessionReference =
        DrmSessionManager.DrmSessionReference.EMPTY

    /**
     * Variant 3 stays silent, and every other variant logs the same compressed-profile message
     * whatever the code or data.
     */
    override fun onDiagnosticReceived(code: Int, data: Any?) {
        when (variant) {
            3 -> {}
            else -> Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
        }
    }

    override fun getChunkEndTimeUs(): Long = throw NoSuchElementException()

    /**
     * A fresh synchronous factory is built on each call, so codec buffers are handled on the
     * calling thread, and IOException from codec creation propagates.
     */
    @Throws(IOException::class)
    override fun createAdapter(config: MediaCodecAdapter.Configuration): MediaCodecAdapter =
        SynchronousMediaCodecAdapter.Factory().createAdapter(config)

    fun u() {}

    /**
     * Variant 24 rejects extractor output calls with UnsupportedOperationException, and other
     * variants accept them and do nothing.
     */
    override fun endTracks() {
        when (variant) {
            24 -> throw UnsupportedOperationException()
            else -> return
        }
    }

    /**
     * Agrees with acquireSession: formats with DRM init data are reported as unsupported, and all
     * others as needing no decryption.
     */
    override fun getCryptoType(info: Format): Int {
        if (info.drmInitData != null) return C.CRYPTO_TYPE_UNSUPPORTED
        return C.CRYPTO_TYPE_NONE
    }

    /**
     * Other variants get a new discarding output on each call, so samples for any id or type are
     * read and dropped.
     */
    override fun track(id: Int, type: Int): TrackOutput {
        when (variant) {
            24 -> throw UnsupportedOperationException()
            else -> return DiscardingTrackOutput()
        }
    }

    override fun seekMap(output: SeekMap) {
        when (variant) {
            24 -> throw UnsupportedOperationException()
            else -> return
        }
    }

    companion object {
        /**
         * Drops HTTP/1.0 and keeps the rest in input order, named by toString; for example
         * [http/1.0, h2, http/1.1] gives ["h2", "http/1.1"].
         */
        @JvmStatic
        fun protocolNames(protocols: List<Protocol>): ArrayList<String> {
            val kept = protocols.filter { it != Protocol.HTTP_1_0 }
            val names = ArrayList<String>(kept.size)
            for (protocol in kept) {
                names.add(protocol.toString())
            }
            return names
        }

        // Each protocol name is written as a length byte followed by its text.
        @JvmStatic
        @Throws(EOFException::class)
        fun encodeProtocols(protocols: List<Protocol>): ByteArray {
            val buffer = Buffer()
            for (name in protocolNames(protocols)) {
                // For these ASCII names the length counts characters, which equals bytes, so h2
                // becomes the byte 2 followed by 'h' and '2'.
                buffer.writeByte(name.length)
                buffer.writeUtf8(name)
            }
            // Reading the whole size drains the buffer; an empty list gives an empty array.
            return buffer.readByteArray(buffer.size)
        }

        /**
         * Wraps creation in a trace section named after the chosen codec, so its cost shows up in
         * system traces.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun createCodec(config: MediaCodecAdapter.Configuration): MediaCodec {
            val name = config.codecInfo.name
            Trace.beginSection("createCodec:$name")
            val codec = MediaCodec.createByCodecName(name)
            Trace.endSection()
            return codec
        }

        /**
         * Only HTTP status errors 403, 404, 410, 416, 500 and 503 qualify. A location fallback is
         * preferred over a track fallback, each with its default exclusion time. Anything else,
         * for example a 502, a parse failure or a qualifying code with no fallback available,
         * returns null.
         */
        @JvmStatic
        fun fallbackSelection(options: LoadErrorHandlingPolicy.FallbackOptions, info: LoadErrorHandlingPolicy.LoadErrorInfo): LoadErrorHandlingPolicy.FallbackSelection? {
            val error = info.exception
            if (error is InvalidResponseCodeException) {
                val code = error.responseCode
                if (code == 403 || code == 404 || code == 410 || code == 416 || code == 500 || code == 503) {
                    if (options.isFallbackAvailable(FALLBACK_TYPE_LOCATION)) return LoadErrorHandlingPolicy.FallbackSelection(FALLBACK_TYPE_LOCATION, DEFAULT_LOCATION_EXCLUSION_MS)
                    if (options.isFallbackAvailable(FALLBACK_TYPE_TRACK)) return LoadErrorHandlingPolicy.FallbackSelection(FALLBACK_TYPE_TRACK, DEFAULT_TRACK_EXCLUSION_MS)
                }
            }
            return null
        }

        // C.TIME_UNSET means no retry.
        @JvmStatic
        fun retryDelayMs(info: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
            var error: Throwable? = info.exception
            // Parser, missing-file, cleartext-blocked and unexpected-loader errors are treated as
            // permanent and get no retry.
            if (error !is ParserException && error !is FileNotFoundException && error !is CleartextNotPermittedException && error !is Loader.UnexpectedLoaderException) {
                // Walks the whole cause chain, so a read-position-out-of-range data source error
                // nested at any depth also stops retries.
                while (error != null) {
                    if (error is DataSourceException && error.reason == PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE) {
                        return C.TIME_UNSET
                    }
                    error = error.cause
                }
                // The delay grows one second per earlier failure and is capped at five seconds, so
                // error counts 1, 2 and 7 give 0, 1000 and 5000 ms.
                return Math.min((info.errorCount - 1) * 1000, 5000).toLong()
            }
            return C.TIME_UNSET
        }

        /**
         * True on Android runtimes, which report Dalvik as the VM name, and false when the
         * property is absent.
         */
        @JvmStatic
        fun isDalvik(): Boolean = "Dalvik" == System.getProperty("java.vm.name")
    }
}
