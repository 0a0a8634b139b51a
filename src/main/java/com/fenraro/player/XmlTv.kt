/*
 * Loads XMLTV programme guides for the active playlist and assigns each programme to channel URLs.
 * The result is kept in memory and in a binary file for each playlist. Callers use progs, which
 * runs ensure under a mutex. ensure compares a key made of playlist id, source URLs and channel
 * count with the loaded and failed keys, then tries the disk file, and only then runs build. build
 * indexes channels by lowercased epgId and by normalized name, streams each source through parse,
 * and finally sorts the programmes and removes duplicates.
 */
package com.fenraro.player

import android.util.Xml
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object XmlTv {
    private val lock = Mutex()
    /**
     * Keyed by channel URL. The map is replaced as a whole and is not mutated after assignment, so
     * readers outside the lock see either the old map or the new one.
     */
    @Volatile private var data: Map<String, List<Prog>> = emptyMap()
    @Volatile private var loadedKey: String? = null
    @Volatile private var loadedAt = 0L
    @Volatile private var failedKey: String? = null
    @Volatile private var failedAt = 0L
    /**
     * 12 hours, which is 43,200,000 ms. It governs both reloading in memory and how fresh the disk
     * file must be.
     */
    private const val TTL = 12 * 60 * 60 * 1000L
    private const val CACHE_VERSION = 1

    fun urls(entry: PlaylistEntry?): List<String> {
        if (entry == null) return emptyList()
        val raw = entry.epg.ifBlank { Store.autoEpg(entry.id) }
        return raw.split(',', '\n', ' ', ';', '|')
            .map { it.trim() }
            .filter { it.startsWith("http://", true) || it.startsWith("https://", true) }
            .distinct()
    }

    fun hasSource(entry: PlaylistEntry? = Store.activePlaylist()) = urls(entry).isNotEmpty()

    /**
     * Reads only what is already in memory and does not trigger a load, so it returns null until a
     * load has succeeded.
     */
    fun cached(ch: Channel): List<Prog>? = data[ch.url]

    suspend fun progs(ch: Channel): List<Prog> {
        ensure()
        return data[ch.url] ?: emptyList()
    }

    /** Verwirft die geladenen Daten im Speicher; der On-Disk-Cache bleibt erhalten. */
    fun clear() {
        data = emptyMap()
        loadedKey = null
        failedKey = null
    }

    /**
     * For example "Das Erste HD" becomes "das erste hd", then "das erste ", then "daserste".
     */
    private fun norm(s: String): String = s.lowercase(Locale.ROOT)
        .replace(Regex("\\b(hd|fhd|uhd|4k|sd|hevc|h265|\\+1)\\b"), "")
        .replace(Regex("[^\\p{L}\\p{Nd}]"), "")

    private suspend fun ensure() {
        lock.withLock {
            val pl = Store.activePlaylist() ?: return
            val srcs = urls(pl)
            if (srcs.isEmpty()) return
            // Ohne Kanalliste kein sinnvolles Mapping - aber failedKey ist NICHT persistiert
            // (jede App-Session beginnt mit leerem Cache). Nur bei NICHT-leerer Kanalliste
            // (id|Quellen|Anzahl) den Fehl-Cooldown setzen, sonst sperrt eine Session, die mit
            // noch leerer Liste startet, den XMLTV-Download fuer 10 Min.
            val full = ChannelStore.full
            if (full.isEmpty()) return
            // Because the channel count is part of the key, a changed channel list forces a
            // rebuild even when the sources are unchanged.
            val key = pl.id + "|" + srcs.joinToString(",") + "|" + full.size
            val now = System.currentTimeMillis()
            if (key == loadedKey && now - loadedAt < TTL) return
            // After a failure with the same key, no retry happens for 10 minutes (600,000 ms).
            if (key == failedKey && now - failedAt < 10 * 60 * 1000) return
            withContext(Dispatchers.IO) {
                // Persistenter Cache: gleiche Playlist+Quellen+Kanalanzahl mit frischem Slot
                // sofort laden statt erneut zu parsen.
                val cf = cacheFile(pl.id)
                // The disk file is only tried when memory holds a different key. loadedAt takes
                // the file's modification time, so the TTL counts from when the file was written.
                if (key != loadedKey && cf.exists() && now - cf.lastModified() < TTL) {
                    readCache(cf, key)?.let { data = it; loadedKey = key; loadedAt = cf.lastModified(); return@withContext }
                }
                try {
                    val fresh = build(srcs, full)
                    // An empty result is treated as a failure. This starts the cooldown and leaves
                    // the existing cache file untouched.
                    if (fresh.isEmpty()) throw java.io.IOException("leer")
                    data = fresh; loadedKey = key; loadedAt = now
                    writeCache(cf, key, fresh)
                } catch (e: Exception) {
                    // Data that was loaded earlier stays in place on failure.
                    failedKey = key; failedAt = now
                }
            }
        }
    }

    /** Laedt mehrere XMLTV-Quellen (auch .gz) und ordnet die Sendungen den Kanal-URLs zu. */
    private fun build(sources: List<String>, channels: List<Channel>): Map<String, List<Prog>> {
        // Lists are needed because several channels can share an id or a normalized name, and each
        // of them receives the programme.
        val byId = HashMap<String, MutableList<String>>()
        val byName = HashMap<String, MutableList<String>>()
        channels.forEach { ch ->
            ch.epgId?.let { byId.getOrPut(it.lowercase(Locale.ROOT)) { mutableListOf() }.add(ch.url) }
            byName.getOrPut(norm(ch.name)) { mutableListOf() }.add(ch.url)
        }
        val raw = HashMap<String, MutableList<Prog>>()
        // Nur Sendungen im Fenster von 8 Tagen zurueck bis 3 Tage voraus behalten
        val now = System.currentTimeMillis()
        // 8 days back is 691,200,000 ms; 3 days ahead is 259,200,000 ms.
        val min = now - 8 * 86400000L
        val max = now + 3 * 86400000L
        // A failing source is skipped, and programmes from the other sources are still kept.
        for (src in sources) try {
            Net.stream(src, 180000) { stream -> parse(stream, byId, byName, raw, min, max) }
        } catch (e: Exception) {
        }

        return raw.mapValues { e ->
            val seen = HashSet<Long>()
            // sortedBy is stable, so for equal start times the programme from the earlier source,
            // or from earlier in the file, is the one kept.
            e.value.sortedBy { it.start }.filter { seen.add(it.start) }
        }
    }

    private fun parse(
        stream: java.io.InputStream,
        byId: Map<String, List<String>>,
        byName: Map<String, List<String>>,
        out: HashMap<String, MutableList<Prog>>,
        min: Long,
        max: Long,
    ) {
        val buffered = stream.buffered(65536)
        // Lets the two magic bytes be peeked and then reset, so the gzip stream or the parser
        // reads from the first byte.
        buffered.mark(4)
        val b1 = buffered.read()
        val b2 = buffered.read()
        buffered.reset()
        // gzip an den Magic-Bytes 1f 8b erkennen
        val input = if (b1 == 0x1f && b2 == 0x8b) java.util.zip.GZIPInputStream(buffered, 65536) else buffered
        val parser = Xml.newPullParser()
        // XMLTV braucht kein Namespace-Parsing.
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false)
        parser.setInput(input, null)
        // XMLTV-Kanal-ID -> passende Kanal-URLs (ueber tvg-id oder display-name)
        val imap = HashMap<String, List<String>>()
        var channelId: String? = null
        var progChannel: String? = null
        var desc = ""
        var title = ""
        var start = 0L
        var end = 0L
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> when (parser.name) {
                    "channel" -> {
                        channelId = parser.getAttributeValue(null, "id")
                        // A match by id wins, and display-name is only tried when the id matched
                        // nothing.
                        channelId?.let { id -> byId[id.lowercase(Locale.ROOT)]?.let { imap[id] = it } }
                    }
                    "display-name" -> {
                        val channelDisplayName = parser.nextText()
                        // The first display-name that matches is used, and later ones are ignored.
                        if (channelId != null && channelId !in imap) byName[norm(channelDisplayName)]?.let { imap[channelId] = it }
                    }
                    "programme" -> {
                        progChannel = parser.getAttributeValue(null, "channel")
                        val target = progChannel?.let { imap[it] ?: byId[it.lowercase(Locale.ROOT)] }
                        if (target == null) {
                            // A null progChannel makes the title and desc of this programme be
                            // skipped and keeps it from being stored.
                            progChannel = null
                        }
                        start = parseTime(parser.getAttributeValue(null, "start"))
                        end = parseTime(parser.getAttributeValue(null, "stop"))
                        desc = ""
                        title = ""
                    }
                    "title" -> if (progChannel != null && title == "") title = parser.nextText().trim()
                    "desc" -> if (progChannel != null && desc == "") desc = parser.nextText().trim()
                }
                XmlPullParser.END_TAG -> when (parser.name) {
                    "channel" -> channelId = null
                    "programme" -> {
                        // Both times must have parsed to nonzero values, the end must come after
                        // the start, and the programme must overlap the window. One ending a
                        // minute after min is still kept.
                        if (progChannel != null && start > 0 && end > start && end > min && start < max) {
                            val p = Prog(title.ifEmpty { tr("Sendung") }, start, end, desc)
                            val t = imap[progChannel] ?: byId[progChannel.lowercase(Locale.ROOT)]
                            // The same Prog instance is added to every matched channel URL.
                            t?.forEach { out.getOrPut(it) { mutableListOf() }.add(p) }
                        }
                        progChannel = null
                    }
                }
            }
            event = parser.next()
        }
    }

    /**
     * Turns an XMLTV timestamp of the form digits plus optional "+hhmm" into epoch milliseconds.
     * Null, blank, short or malformed input gives 0, which parse rejects.
     */
    private fun parseTime(s: String?): Long {
        if (s == null || s.isBlank() || s.length < 12) return 0
        return try {
            // A 12-digit value without seconds is padded with "00", and its offset follows the 12
            // digits. Shorter values were already rejected and give 0.
            val n = if (s.length > 12 && !s[12].isDigit()) 12 else 14
            val ymd = s.take(n).padEnd(14, '0')
            val off = s.drop(n).trim()
            val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // Clearing zeroes the milliseconds and other fields, so the same input always gives
            // the same value.
            c.clear()
            c.set(
                ymd.substring(0, 4).toInt(),
                ymd.substring(4, 6).toInt() - 1,
                ymd.substring(6, 8).toInt(),
                ymd.substring(8, 10).toInt(),
                ymd.substring(10, 12).toInt(),
                ymd.substring(12, 14).toInt(),
            )
            var t = c.timeInMillis
            // An offset without a sign, or shorter than five characters, is ignored and the time
            // stays UTC.
            if (off.length >= 5 && (off[0] == '+' || off[0] == '-')) {
                val offMin = off.substring(1, 3).toInt() * 60 + off.substring(3, 5).toInt()
                val deltaMs = offMin * 60_000L
                // "+0100" gives offMin 60, so 3,600,000 ms are subtracted. "-0230" adds 9,000,000
                // ms.
                t -= if (off[0] == '+') deltaMs else -deltaMs
            }
            t
        } catch (e: Exception) {
            0L
        }
    }

    // ---------- Persistenter Disk-Cache (schlanke binaere Form) ------------

    private fun cacheFile(entryId: String): java.io.File = java.io.File(Store.appDir, "epg_$entryId.bin")

    /**
     * Layout: version, key, channel count, then for each channel its URL, programme count, and per
     * programme the title (at most 300 chars), start, end and desc (at most 1500 chars). Errors
     * are swallowed, and the data in memory is unaffected.
     */
    private fun writeCache(file: java.io.File, key: String, map: Map<String, List<Prog>>) {
        try {
            val tmp = java.io.File(file.path + ".tmp")
            java.io.DataOutputStream(tmp.outputStream().buffered(65536)).use { o ->
                o.writeInt(CACHE_VERSION); o.writeUTF(key); o.writeInt(map.size)
                map.forEach { (ch, ps) ->
                    o.writeUTF(ch); o.writeInt(ps.size)
                    ps.forEach { p -> o.writeUTF(p.title.take(300)); o.writeLong(p.start); o.writeLong(p.end); o.writeUTF(p.desc.take(1500)) }
                }
            }
            // The file is first written fully to .tmp, then the old file is removed and the temp
            // file is renamed in its place.
            file.delete()
            tmp.renameTo(file)
        } catch (e: Exception) {
        }
    }

    /**
     * Reads fields in exactly the order writeCache wrote them. A version or key mismatch, or any
     * read error, returns null, so ensure falls through to build.
     */
    private fun readCache(file: java.io.File, key: String): Map<String, List<Prog>>? = try {
        java.io.DataInputStream(file.inputStream().buffered(65536)).use { i ->
            if (i.readInt() != CACHE_VERSION) return null
            if (i.readUTF() != key) return null
            val n = i.readInt(); val m = HashMap<String, List<Prog>>(n * 2)
            repeat(n) {
                val ch = i.readUTF(); val c = i.readInt(); val l = ArrayList<Prog>(c)
                repeat(c) { l.add(Prog(i.readUTF(), i.readLong(), i.readLong(), i.readUTF())) }
                m[ch] = l
            }
            m
        }
    } catch (e: Exception) {
        null
    }
}
