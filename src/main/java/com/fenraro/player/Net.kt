package com.fenraro.player

import android.content.Context
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object Net {

    /**
     * Normalizes a pasted link: strips whitespace and invisible characters,
     * repairs a broken scheme and adds http:// where none is given.
     */
    fun cleanUrl(raw: String): String {
        // drop whitespace and invisible characters anywhere in the link
        var text = raw.trim().replace(Regex("[\\u200B-\\u200D\\uFEFF\\u00A0\\s]"), "")

        if (text.startsWith("hxxp", ignoreCase = true)) {
            text = "http" + text.substring(4)
        }
        // repair 'http//host' and 'http:/host'
        text = text.replace(Regex("^(https?)//", RegexOption.IGNORE_CASE), "$1://")
        text = text.replace(Regex("^(https?):/(?!/)", RegexOption.IGNORE_CASE), "$1://")

        if (!text.startsWith("http://", ignoreCase = true) &&
            !text.startsWith("https://", ignoreCase = true) &&
            text.isNotEmpty()
        ) {
            text = "http://$text"
        }

        // make the scheme lowercase: "HTTP://" -> "http://"
        val i = text.indexOf("://")
        if (i > 0) {
            text = text.substring(0, i).lowercase() + text.substring(i)
        }
        // https on a port commonly served over plain http: switch to http
        try {
            val url = URL(text)
            if (url.protocol == "https" && url.port in PLAIN_PORTS) {
                text = "http" + text.substring(5)
            }
        } catch (ex: Exception) { /* not an absolute URL — leave as-is */
        }
        return text
    }

    private fun isTlsProblem(e: Throwable?): Boolean {
        var t = e; while (t != null) {
            if (t is javax.net.ssl.SSLException) return true
            val m = t.message.orEmpty(); if (m.contains("TLS", true) || m.contains("SSL", true) || m.contains(
                    "handshake",
                    true
                )
            ) return true; t = t.cause
        }; return false
    }

    /** Ports commonly served over plain http. */
    private val PLAIN_PORTS = setOf(80, 8000, 8080, 8880, 25461, 25462, 2082, 2095, 8081, 8090)

    /** User agents tried in turn until one gets through. */
    private val AGENTS = listOf(
        "VLC/3.0.20 LibVLC/3.0.20",
        "IPTVSmartersPlayer",
        "okhttp/4.12.0",
        "Mozilla/5.0 (Linux; Android 11; TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36",
    )

    /** The agent that last got through, per host. */
    private val agentByHost = java.util.concurrent.ConcurrentHashMap<String, String>()

    private fun worthOtherAgent(e: Throwable): Boolean {
        val m = (e.message ?: "") + " " + (e.cause?.message ?: "")
        // access denied, server errors or a dropped connection: another agent may get through
        return m.contains("(401)") || m.contains("(403)") || m.contains(tr("Server antwortet mit Fehler {0}", 4)) ||
                m.contains(tr("Server antwortet mit Fehler {0}", 5)) || m.contains("unexpected end", true) ||
                m.contains("reset", true) || m.contains("closed", true) || e is java.io.EOFException || e.cause is java.io.EOFException
    }

    /** The agent that last got through to this URL's host, else the default. */
    fun agentFor(url: String?): String =
        url?.let { agentByHost[hostOf(it)] } ?: AGENTS[0]

    private fun hostOf(u: String): String = try {
        URL(cleanUrl(u)
        ).host.lowercase()
    } catch (e: Exception) {
        ""
    }

    private fun withFallback(
        url: String, ct: Int, rt: Int, agent: String? = null,
        block: (InputStream) -> Any?
    ): Any? {
        val u = cleanUrl(url)
        val host = hostOf(u)
        val known = agent ?: agentByHost[host]
        val order =
            if (known != null) listOf(known) + AGENTS.filter { it != known } else AGENTS
        var last: Exception? = null; var idx = 0
        for (a in order) {
            try {
                // a failed handshake is not repeated over plain http: the link may carry credentials
                val r = fetch(u, ct, rt, a, block)
                if (idx > 0 || known == null) agentByHost[host] = a   // remember winner
                return r
            } catch (e: Exception) {
                last = e; if (!worthOtherAgent(e)) break
            }; idx++
        }
        throw friendly(last ?: java.io.IOException(tr("Unbekannter Fehler")))
    }

    private fun fetch(url: String, ct: Int, rt: Int, agent: String, block: (InputStream) -> Any?): Any? {
        val c = open(url, ct, rt, agent); try {
            c.inputStream.use { return block(it) }
        } finally {
            c.disconnect()
        }
    }

    /**
     * Opens a connection that answered with 2xx. Redirects are followed by hand
     * (up to 6 hops); other status codes become readable errors.
     */
    private fun open(url: String, ct: Int, rt: Int, agent: String = AGENTS[0]): HttpURLConnection {
        var u = url
        var loops = 0
        while (true) {
            val c = (URL(u).openConnection() as HttpURLConnection).apply {
                connectTimeout = ct; readTimeout = rt
                // redirects are followed below, one hop at a time
                instanceFollowRedirects = false
                setRequestProperty("User-Agent", agent); setRequestProperty("Accept", "*/*")
            }
            val code =
                try {
                    c.responseCode
                } catch (e: Exception) {
                    c.disconnect(); throw e
                }
            if (code in 300..399 && loops < 6) {
                val loc = c.getHeaderField("Location"); c.disconnect()
                if (loc.isNullOrBlank()) throw java.io.IOException(tr("Server leitet weiter, aber ohne Ziel"))
                u = java.net.URL(java.net.URL(u), loc).toString(); loops++; continue
            }
            if (code !in 200..299) {
                c.disconnect(); val msg = when (code) {
                    401, 403 -> tr("Zugang abgelehnt ({0}) – Benutzername/Passwort oder Abo prüfen", code)
                    404 -> tr("Link nicht gefunden (404) – Link prüfen")
                    in 500..599 -> tr(
                        "Der Anbieter hat gerade Probleme ({0}) – später nochmal versuchen",
                        code
                    )

                    else -> tr("Server antwortet mit Fehler {0}", code)
                }; throw java.io.IOException(msg)
            }
            return c
        }
    }

    /** Streams the response into a file — without building a gigantic String first */
    fun download(url: String, target: File, timeoutMs: Int = 60000, agent: String? = null) {
        withFallback(url, 15000, timeoutMs, agent) { input -> saveToFile(target, input) }
    }

    /** copies [input] into [target]; the byte count */
    @JvmStatic
    fun saveToFile(target: File, input: InputStream): Long = FileOutputStream(target).use { out ->
        val buf = ByteArray(64 * 1024)
        var total = 0L
        var r = input.read(buf)
        while (r >= 0) {
            out.write(buf, 0, r); total += r; r = input.read(buf)
        }
        total
    }

    @JvmStatic
    fun readText(input: InputStream): String = input.bufferedReader().readText()

    /** Runs block on the response stream */
    fun <T> stream(url: String, timeoutMs: Int = 90000, block: (InputStream) -> T): T {
        @Suppress("UNCHECKED_CAST")
        return withFallback(url, 15000, timeoutMs) { block(it) } as T
    }

    /** Fetches the response body as UTF-8 text */
    fun getText(url: String, timeoutMs: Int = 20000): String {
        @Suppress("UNCHECKED_CAST")
        return withFallback(url, 15000, timeoutMs) { readText(it) } as String
    }

    fun friendly(e: Exception): java.io.IOException = when (e) {
        is java.net.UnknownHostException -> java.io.IOException(tr("Server nicht gefunden – Internet oder Link prüfen"), e)
        is java.net.SocketTimeoutException -> java.io.IOException(tr("Der Server antwortet nicht (Zeitüberschreitung)"), e)
        is java.net.ConnectException -> java.io.IOException(tr("Keine Verbindung zum Server – Internet oder Port im Link prüfen"), e)
        else -> when {
            isTlsProblem(e) -> java.io.IOException(tr("Verbindungsproblem (http/https). Der Link sollte mit http:// beginnen."), e)
            e is java.io.IOException -> e
            else -> java.io.IOException(e.message ?: tr("Unbekannter Fehler"), e)
        }
    }

    /** User-Agent for the player: the playlist's own agent, then the detected one, then a default. */
    fun playerAgent(): String {
        val list = Store.activePlaylist() ?: return AGENTS[0]
        return list.ua.ifBlank { Store.autoUa(list.id) }.ifBlank {
            if (list.type == "MAC") {
                "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3"
            } else agentFor(list.url)
        }
    }

    /** Extra headers for the player: the Referer detected for the active playlist, if any. */
    fun playerHeaders(): Map<String, String> {
        val list = Store.activePlaylist() ?: return emptyMap()
        val ref = Store.autoReferer(list.id)
        return if (ref.isNotBlank()) mapOf("Referer" to ref) else emptyMap()
    }

    /** Data source for the player, using the player's agent, headers and timeouts. */
    fun playerSource(ctx: Context, timeoutMs: Int = 15000): DataSource.Factory {
        val factory = DefaultHttpDataSource.Factory()
        factory.setUserAgent(playerAgent())
        val headers = playerHeaders()
        // replace the default request headers
        factory.setDefaultRequestProperties(headers)
        factory.setAllowCrossProtocolRedirects(true)
        factory.setConnectTimeoutMs(timeoutMs)
        factory.setReadTimeoutMs(timeoutMs)
        return DefaultDataSource.Factory(ctx, factory)
    }
}
