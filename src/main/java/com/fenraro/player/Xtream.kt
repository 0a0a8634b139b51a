/*
 * Talks to an Xtream-style panel API: it resolves credentials from playlist entries, then fetches
 * EPG listings, streams and parses the live channel list, works out the server's UTC offset and
 * builds timeshift URLs. Requests use URLs built by the XtCreds object and go through Net, and the
 * JSON answers are turned into Prog and Channel lists. Two pieces of shared state exist: a
 * one-slot credentials cache guarded by the synchronized credsOf, and the serverOffsets map filled
 * by serverOffset. A caller passes that offset to timeshiftUrls. The suspend functions do their
 * network work on Dispatchers.IO.
 */
package com.fenraro.player

import android.net.Uri
import android.util.Base64
import android.util.JsonReader
import android.util.JsonToken
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object Xtream {

    /**
     * One-slot cache read and written only in credsOf; entries are compared by identity, so an
     * equal but distinct entry object is parsed again.
     */
    @Volatile private var lastEntry: PlaylistEntry? = null
    @Volatile private var lastCreds: XtCreds? = null

    /**
     * Ermittelter UTC-Offset (ms) je Server für timeshift-URLs.
     * Nur im Speicher, nicht persistiert.
     */
    internal val serverOffsets = ConcurrentHashMap<String, Long>()

    // Sendungstitel/-beschreibungen kommen Base64-kodiert; lässt sich nicht dekodieren → unverändert.
    internal fun b64(s: String): String {
        // Input that Base64.decode rejects by throwing comes back unchanged.
        return try {
            String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8)
        } catch (_: Exception) { s }
    }

    internal fun get(url: String, timeoutMs: Int = 20000): String = Net.getText(url, timeoutMs)

    /** Zugangsdaten aus einem Playlist-Eintrag ermitteln. XT direkt, M3U über
     *  username/password-Parameter bzw. /playlist/-Pfadform, sonst null. */
    private fun parseCreds(entry: PlaylistEntry): XtCreds? {
        if (entry.type == "XT") {
            // XT entries carry credentials in their fields; the URL is reduced to its origin via
            // serverBase and user/pass are trimmed.
            return XtCreds(serverBase(entry.url), entry.user.trim(), entry.pass.trim())
        }
        // MAC and FILE give null; any other type is treated as an M3U URL.
        if (entry.type == "MAC" || entry.type == "FILE") return null
        return try {
            val uri = Uri.parse(Net.cleanUrl(entry.url))
            val server = uri.scheme + "://" + uri.encodedAuthority
            val u = uri.getQueryParameter("username")
            val p = uri.getQueryParameter("password")
            val segs = uri.pathSegments
            when {
                u != null && p != null -> XtCreds(server, u, p)
                segs.size >= 3 && segs[0] == "playlist" ->
                    XtCreds(server, segs[1], segs[2])
                else -> null
            }
        } catch (_: Exception) { null }
    }

    // --- Panels liefern Zahlen mal als JSON-Zahl, mal als String ---

    /** Liest stream_id o. ä. robust als Int; -1 wenn nicht verwertbar. */
    internal fun readInt(reader: JsonReader): Int {
        return when (reader.peek()) {
            // Numbers are read through nextString, so "12", 12 and 12.0 all give 12. Fractions are
            // truncated ("3.9" gives 3) and unparsable text gives -1.
            JsonToken.STRING, JsonToken.NUMBER -> {
                val raw = reader.nextString().trim()
                raw.toDoubleOrNull()?.toInt() ?: -1
            }
            // true gives 1 and false gives 0; objects, arrays and null are consumed by skipValue
            // and give -1.
            JsonToken.BOOLEAN -> if (reader.nextBoolean()) 1 else 0
            else -> { reader.skipValue(); -1 }
        }
    }

    internal fun readStr(reader: JsonReader): String {
        return when (reader.peek()) {
            // Numbers keep their textual form; other tokens are skipped and give "".
            JsonToken.STRING, JsonToken.NUMBER -> reader.nextString()
            JsonToken.BOOLEAN -> reader.nextBoolean().toString()
            else -> { reader.skipValue(); "" }
        }
    }

    /** Zugangsdaten zu einem Eintrag; der zuletzt angefragte Eintrag wird
     *  samt Ergebnis zwischengespeichert. */
    @Synchronized
    fun credsOf(entry: PlaylistEntry?): XtCreds? {
        if (entry == null) return null
        if (entry === lastEntry) return lastCreds
        // The result is cached even when it is null, so an unparsable entry is not parsed again
        // while it stays the last one asked for.
        val resolved = parseCreds(entry)
        lastCreds = resolved
        lastEntry = entry
        return resolved
    }

    // --- EPG ---

    suspend fun epg(creds: XtCreds, streamId: Int, full: Boolean): List<Prog> =
        withContext(Dispatchers.IO) {
            val url =
                if (full) creds.api("get_simple_data_table", "&stream_id=$streamId")
                else creds.api("get_short_epg", "&stream_id=$streamId&limit=8")
            val text = get(url)
            // A missing epg_listings array gives an empty list, while text that is not a JSON
            // object makes JSONObject throw out of epg.
            val listings = JSONObject(text).optJSONArray("epg_listings") ?: JSONArray()
            val out = mutableListOf<Prog>()
            for (i in 0 until listings.length()) {
                val obj = listings.getJSONObject(i)
                // Timestamps are seconds and are scaled to ms. Entries with no numeric start are
                // skipped, and the stop time falls back to end_timestamp when stop_timestamp is
                // empty.
                val start = (obj.optString("start_timestamp").toLongOrNull() ?: continue) * 1000
                val stop = (obj.optString("stop_timestamp").ifEmpty { obj.optString("end_timestamp") }
                    .toLongOrNull() ?: continue) * 1000
                val title = b64(obj.optString("title")).trim()
                val desc = b64(obj.optString("description")).trim()
                out.add(Prog(title, start, stop, desc))
            }
            out.sortedBy { it.start }
        }

    // --- Sender ---

    suspend fun loadChannels(creds: XtCreds): List<Channel> = withContext(Dispatchers.IO) {
        // Maps category_id strings to names; catId is read via readStr so the keys match. If this
        // request fails, every channel lands in "Sonstige".
        val catNames = HashMap<String, String>()
        try {
            val cats = JSONArray(get(creds.api("get_live_categories")))
            for (i in 0 until cats.length()) {
                val c = cats.getJSONObject(i)
                catNames[c.optString("category_id")] = c.optString("category_name", "Sonstige")
            }
        } catch (_: Exception) {}

        // Parsen und Aufbau als Strom aus der HTTP-Antwort. Bei OOM statt
        // Absturz ein klarer Hinweis.
        val out = mutableListOf<Channel>()
        // Set inside the stream block when the answer is not an array; it is evaluated after the
        // block returns.
        var body: String? = null
        try {
            // Senderlisten sind groß → 120 s Timeout.
            Net.stream(creds.api("get_live_streams"), 120_000) { stream ->
                out.clear()
                body = null
                val buffered = BufferedInputStream(stream, 64 * 1024)
                // mark/reset lets up to 4096 bytes be peeked and then parsed again. At end of
                // stream read returns -1, which becomes 0, so headStr is "" and takes the error
                // path.
                buffered.mark(4096)
                val head = ByteArray(4096)
                val n = buffered.read(head).coerceAtLeast(0)
                buffered.reset()
                val headStr = String(head, 0, n, Charsets.UTF_8).trimStart()
                // Kein JSON-Array → Antwort roh für die Fehlerauswertung merken.
                if (!headStr.startsWith("[")) {
                    body = headStr
                    return@stream
                }
                val reader = JsonReader(InputStreamReader(buffered, Charsets.UTF_8))
                // Lenient mode tolerates panel JSON that is not strictly well-formed.
                reader.isLenient = true
                reader.beginArray()
                while (reader.hasNext()) {
                    // Array elements that are not objects are skipped whole.
                    if (reader.peek() != JsonToken.BEGIN_OBJECT) { reader.skipValue(); continue }
                    reader.beginObject()
                    var streamId = -1
                    var name = "Sender"; var icon = ""; var catId = ""
                    var epgId = ""; var hasArchive = false; var archiveDays = 0
                    while (reader.hasNext()) {
                        val key = reader.nextName()
                        // Null values are consumed so that the field keeps its default.
                        if (reader.peek() == JsonToken.NULL) { reader.nextNull(); continue }
                        when (key) {
                            "stream_id" -> streamId = readInt(reader)
                            "name" -> name = readStr(reader)
                            "stream_icon" -> icon = readStr(reader)
                            "category_id" -> catId = readStr(reader)
                            "epg_channel_id" -> epgId = readStr(reader)
                            "tv_archive" -> hasArchive = readInt(reader) == 1
                            "tv_archive_duration" -> archiveDays = readInt(reader)
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    // Entries with no usable stream_id (-1) are dropped. num counts only the
                    // channels kept, so numbering is 1-based without gaps.
                    if (streamId < 0) continue
                    out.add(Channel(
                        num = out.size + 1,
                        name = name.trim(),
                        url = "${creds.server}/live/${creds.user}/${creds.pass}/$streamId.ts",
                        logo = icon.takeIf { it.startsWith("http") },
                        group = catNames[catId] ?: "Sonstige",
                        epgId = epgId.takeIf { it.isNotBlank() && it != "null" },
                        streamId = streamId,
                        archive = hasArchive,
                        archiveDays = archiveDays))
                }
            }
        } catch (_: OutOfMemoryError) {
            // Running out of memory while parsing is turned into an IOException carrying a
            // translated message.
            throw IOException(tr("Die Senderliste ist zu groß für dieses Gerät"))
        }
        // Kein JSON-Array → Fehlerobjekt, z. B. {"user_info":{"auth":0, …}}.
        val errorBody = body
        // Checks run in order: auth equal to 0 (a missing auth counts as 1), then a non-blank
        // status other than "Active", then a generic message. An empty body fails JSONObject, so
        // info is null and the generic message follows.
        if (errorBody != null) {
            val info = try {
                JSONObject(errorBody).optJSONObject("user_info")
            } catch (_: Exception) { null }
            val status = info?.optString("status") ?: ""
            throw IOException(when {
                info != null && info.optInt("auth", 1) == 0 -> tr("Benutzername oder Passwort falsch")
                !status.isBlank() && !status.equals("Active", ignoreCase = true) ->
                    tr("Abo nicht aktiv ({0})", status)
                else -> tr("Der Server hat keine Senderliste geliefert")
            })
        }
        // A valid but empty array still fails.
        if (out.isEmpty()) throw IOException(tr("Keine Sender gefunden"))
        out
    }

    /** Reiner Server-Origin (Scheme://Host[:Port]); sonst die bereinigte URL
     *  ohne abschließende '/'. */
    fun serverBase(raw: String): String {
        val clean = Net.cleanUrl(raw)
        return try {
            val uri = Uri.parse(clean)
            if (uri.scheme != null && uri.encodedAuthority != null)
                uri.scheme + "://" + uri.encodedAuthority
            else clean.trimEnd('/')
        } catch (_: Exception) {
            clean.trimEnd('/')
        }
    }

    /**
     * UTC-Offset des Servers (ms) oder null; das Ergebnis wird je Server zwischengespeichert.
     * 1. Aus timestamp_now und time_now der Server-Info, auf 15 Min. gerundet.
     * 2. Sonst aus der mitgelieferten `timezone`, falls diese eine bekannte Zone ist.
     * Nur Werte von −12 h bis +14 h gelten. Fehler (Netz, kaputtes JSON) liefern null.
     */
    suspend fun serverOffset(creds: XtCreds): Long? {
        // Only in-range offsets are cached, so a null result is retried with a network call on the
        // next request.
        serverOffsets[creds.server]?.let { return it }
        return withContext(Dispatchers.IO) {
            try {
                // An 8 s timeout is used; a missing server_info object gives null.
                val info = JSONObject(get(creds.info(), timeoutMs = 8000))
                    .optJSONObject("server_info") ?: return@withContext null
                var off: Long? = null
                val ts = info.optString("timestamp_now").toLongOrNull() ?: 0L
                val timeNow = info.optString("time_now")
                // Only the first 19 characters are parsed, so any trailing fraction or zone text
                // is ignored.
                if (ts > 0 && timeNow.length >= 19) {
                    val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    fmt.timeZone = TimeZone.getTimeZone("UTC")
                    val asUtcMs = fmt.parse(timeNow.take(19))?.time
                    if (asUtcMs != null) {
                        // The server's wall clock is read as if it were UTC and compared with its
                        // epoch seconds. With raw 3,610,000, dividing by 900,000 gives 4.011,
                        // which rounds to 4 and yields 3,600,000 (UTC+1).
                        val raw = asUtcMs - ts * 1000L
                        // auf 15-Min.-Raster runden
                        off = Math.round(raw / 900_000.0) * 900_000L
                    }
                }
                if (off == null) {
                    val zone = info.optString("timezone")
                    if (zone.isNotBlank() && zone in TimeZone.getAvailableIDs())
                        // The fallback uses the zone's offset at the current instant, including
                        // DST.
                        off = TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis()).toLong()
                }
                // The range is −12 h to +14 h; values outside it give null and are not cached.
                off?.takeIf { it in -43_200_000L..50_400_000L }?.also { serverOffsets[creds.server] = it }
            } catch (_: Exception) { null }
        }
    }

    /**
     * Zeitversatz-(timeshift)URLs für eine Sendungszeit:
     *   …/timeshift/{u}/{p}/{duration}/{yyyy-MM-dd:HH-mm}/{streamId}.(ts|m3u8)
     * sowie die PHP-Form. [serverOffset] = Server-UTC-Offset oder null → Geräte-Zeitzone.
     */
    fun timeshiftUrls(c: XtCreds, streamId: Int, startMs: Long,
                      endMs: Long, serverOffset: Long?): List<String> {
        val fmt = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US)
        if (serverOffset != null) {
            // SimpleTimeZone applies the fixed offset with no DST rules. Without an offset, the
            // formatter uses the device's default zone.
            fmt.timeZone = SimpleTimeZone(serverOffset.toInt(), "server")
        }
        val stamp = fmt.format(Date(startMs))
        // A show of 60 min gives desired 90, raised to 120. A show of 300 min gives 330, capped at
        // 240. A start 10 min ago gives availMin 11, so the duration is 11. A start 2 min in the
        // future gives availMin -1, lifted to 5.
        val desired = (endMs - startMs) / 60000 + 30
        val availMin = (System.currentTimeMillis() - startMs) / 60000 + 1
        // Dauer: Sendungslänge + 30 Min., 120–240 Min., höchstens die bisher
        // verstrichene Zeit, mindestens 5 Min.
        val duration = desired.coerceAtLeast(120).coerceAtMost(240)
            .coerceAtMost(availMin).coerceAtLeast(5)
        // Three candidates are returned in order: .ts path, .m3u8 path, then the PHP form built by
        // the creds object.
        return listOf(
            "${c.server}/timeshift/${c.user}/${c.pass}/$duration/$stamp/$streamId.ts",
            "${c.server}/timeshift/${c.user}/${c.pass}/$duration/$stamp/$streamId.m3u8",
            c.timeshiftPhp(streamId, stamp, duration))
    }
}
