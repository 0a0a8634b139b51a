/*
 * Fetches each playlist entry's channel list from a portal, a local file, Xtream or a series of
 * M3U URLs, and keeps it in a binary cache in the app's files directory. download chooses the
 * source by entry type. Every successful path ends in saveBin. loadCached reads that binary cache
 * first and falls back to older JSON or M3U cache files, rewriting whatever it finds as binary.
 * All files for one entry share the "pl_<id>" prefix, which clearAll uses to wipe them.
 */
package com.fenraro.player

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.URLEncoder

class PlaylistRepository(context: Context) {
    private val dir = context.filesDir
    private fun cacheFile(entry: PlaylistEntry) = File(dir, "pl_${entry.id}.m3u")
    private fun jsonFile(entry: PlaylistEntry) = File(dir, "pl_${entry.id}.json")
    private fun binFile(entry: PlaylistEntry) = File(dir, "pl_${entry.id}.bin")

    /**
     * The entry's own M3U URL comes first, followed by three get.php variants when Xtream
     * credentials can be derived. Order matters because downloadM3u stops at the first candidate
     * that yields channels, and distinct() drops a variant that equals m3uUrl.
     */
    private fun m3uCandidates(entry: PlaylistEntry): List<String> = buildList {
        add(entry.m3uUrl())
        Xtream.credsOf(entry)?.let { c ->
            fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
            // Encoding keeps characters such as & or spaces in the username or password from
            // splitting the query string.
            val base = "${c.server}/get.php?username=${enc(c.user)}&password=${enc(c.pass)}"
            add("$base&type=m3u_plus&output=ts")
            add("$base&type=m3u_plus&output=m3u8")
            add("$base&type=m3u")
        }
    }.distinct()

    /** Lädt die Playlist, persistiert Kanäle im Binär-Cache und gibt sie zurück. */
    suspend fun download(entry: PlaylistEntry): List<Channel> {
        if (entry.type == "MAC") {
            Stalker.forget(entry.id)
            val list = try { Stalker.loadChannels(entry) }
                       catch (e: Exception) { throw Net.friendly(e) }
            // The old JSON and M3U caches are removed so loadCached cannot later fall back to a
            // stale format, and only the binary cache remains.
            withContext(Dispatchers.IO) {
                saveBin(entry, list)
                jsonFile(entry).delete()
                cacheFile(entry).delete()
            }
            return list
        }
        if (entry.type == "FILE") {
            return withContext(Dispatchers.IO) {
                val file = File(entry.url)  // url ist hier ein Dateipfad
                if (!file.exists()) throw IOException(tr("Die Playlist-Datei fehlt – bitte nochmal hochladen"))
                val meta = M3uMeta()
                val channels = file.bufferedReader().useLines { M3uParser.parse(it, skipVod = true, meta = meta) }
                Store.saveAutoMeta(entry.id, meta)
                // Metadata is saved before this check. An empty parse result is rejected, so no
                // empty binary cache is ever written for a file entry.
                if (channels.isEmpty()) throw IOException(tr("Das ist keine gültige Playlist – Link prüfen"))
                saveBin(entry, channels)
                channels
            }
        }
        // This holds an Xtream failure for entries that are not "XT", so it can compete with the
        // M3U failure further down.
        var xtreamErr: Exception? = null
        Xtream.credsOf(entry)?.let { creds ->
            try {
                val list = Xtream.loadChannels(creds)
                withContext(Dispatchers.IO) {
                    saveBin(entry, list)
                    jsonFile(entry).delete()
                    cacheFile(entry).delete()
                }
                return list
            } catch (e: Exception) {
                // For "XT" entries Xtream is the only source, so its error is raised at once and
                // the M3U candidates are never tried.
                if (entry.type == "XT") throw Net.friendly(e)
                xtreamErr = e
            }
        }

        val list = try { downloadM3u(entry) }
                   catch (e: Exception) {
                       // Login- oder Abo-Fehler von Xtream haben Vorrang vor dem M3U-Fehler
                       val fb = xtreamErr
                       // Calling tr with "" fills the placeholder, and substringBefore("(") keeps
                       // only the text before the parenthesis, so any status code matches. For
                       // example, an M3U 404 combined with an Xtream wrong-password message
                       // reports the password error.
                       val preferXErr = fb != null && (
                           fb.message == tr("Benutzername oder Passwort falsch")
                           || fb.message?.startsWith(tr("Abo nicht aktiv ({0})", "").substringBefore("(")) == true
                       )
                       throw Net.friendly(if (preferXErr) fb!! else e)
                   }
        // On this path the .m3u file that downloadM3u renamed into place is kept next to the
        // binary cache, while the JSON cache is deleted.
        withContext(Dispatchers.IO) { jsonFile(entry).delete(); saveBin(entry, list) }
        return list
    }

    private suspend fun downloadM3u(entry: PlaylistEntry): List<Channel> = withContext(Dispatchers.IO) {
        // Downloads land in this temp file and replace the .m3u cache only once they parse to at
        // least one channel, so a failed refresh leaves the old cache untouched.
        val tmp = File(dir, "pl_${entry.id}.tmp")
        var channels = emptyList<Channel>()
        var lastErr: Exception? = null
        tmp.delete()
        for (url in m3uCandidates(entry)) {
            val meta = M3uMeta()
            try {
                Net.download(url, tmp, agent = entry.ua.ifBlank { null })
                channels = tmp.bufferedReader().useLines { M3uParser.parse(it, skipVod = true, meta = meta) }
                Store.saveAutoMeta(entry.id, meta)
                // An empty parse keeps the temp file and moves on to the next candidate, so after
                // the loop the file holds the last empty download.
                if (channels.isNotEmpty()) break
            } catch (e: Exception) {
                lastErr = e
                tmp.delete()
            }
        }
        // A missing temp file means the last candidate threw. Its error is rethrown, or a generic
        // one is used if there were no candidates at all.
        if (channels.isEmpty() && !tmp.exists()) {
            throw (lastErr ?: IOException(tr("Playlist konnte nicht geladen werden")))
        }
        if (channels.isEmpty()) {
            // Dateianfang entscheidet, welche Fehlermeldung passt
            val head = try {
                // At most 200 characters are read. An empty file makes read return -1, which
                // coerceAtLeast turns into an empty string.
                tmp.bufferedReader().use { val b = CharArray(200); String(b, 0, it.read(b).coerceAtLeast(0)) }
            } catch (_: Exception) { "" }
            tmp.delete()
            throw IOException(
                if (head.trim().startsWith("#EXTM3U")) tr("Die Playlist enthält keine Live-Sender")
                else tr("Das ist keine gültige Playlist – Link prüfen")
            )
        }
        val dest = cacheFile(entry)
        dest.delete()
        tmp.renameTo(dest)
        channels
    }

    /** Sofort aus dem Schnell-Cache. Erkennt auch alte M3U-/JSON-Caches und migriert weich. */
    suspend fun loadCached(entry: PlaylistEntry): List<Channel>? = withContext(Dispatchers.IO) {
        // Both a version mismatch or corrupt file (readBin returns null) and an empty list fall
        // through to the legacy caches.
        binFile(entry).takeIf { it.exists() && it.length() > 0 }?.let { f ->
            readBin(f)?.takeIf { it.isNotEmpty() }?.let { return@withContext it }
        }
        val j = jsonFile(entry)
        val m = cacheFile(entry)
        // JSON is tried before M3U, and each must yield at least one channel. If neither does, the
        // function returns null.
        val channels = (j.takeIf { it.exists() && it.length() > 0 }?.let { readJson(it) }?.takeIf { it.isNotEmpty() }
            ?: m.takeIf { it.exists() && it.length() > 0 }?.let { parseFile(it).takeIf { items -> items.isNotEmpty() } })
            ?: return@withContext null
        // Rewriting the legacy result as binary sends the next call down the fast path. The legacy
        // files themselves are not deleted here.
        saveBin(entry, channels)
        channels
    }

    private fun parseFile(f: File): List<Channel> =
        f.bufferedReader().useLines { M3uParser.parse(it, skipVod = true) }

    /**
     * The layout is version 2, then the count, then each channel's fields in a fixed order that
     * readBin must mirror. Null strings are written as "" and a null streamId as -1. The file is
     * written to .tmp and then swapped in, so a failed write leaves the previous cache in place.
     */
    private fun saveBin(entry: PlaylistEntry, list: List<Channel>) {
        try {
            val dst = binFile(entry)
            val tmp = File(dst.path + ".tmp")
            DataOutputStream(tmp.outputStream().buffered(65536)).use { o ->
                o.writeInt(2) // Format-Version
                o.writeInt(list.size)
                for (ch in list) {
                    o.writeInt(ch.num)
                    o.writeUTF(ch.name)
                    o.writeUTF(ch.url)
                    o.writeUTF(ch.logo ?: "")
                    o.writeUTF(ch.group)
                    o.writeUTF(ch.epgId ?: "")
                    o.writeInt(ch.streamId ?: -1)
                    o.writeBoolean(ch.archive)
                    o.writeInt(ch.archiveDays)
                    o.writeUTF(ch.catchup ?: "")
                }
            }
            dst.delete()
            tmp.renameTo(dst)
        } catch (_: Exception) {
            // Cache-Schreibfehler sind nicht kritisch
        }
    }

    /**
     * Any version other than 2 yields null. A truncated file throws inside the loop and also ends
     * as null.
     */
    private fun readBin(f: File): List<Channel>? = try {
        DataInputStream(f.inputStream().buffered(65536)).use { i ->
            if (i.readInt() != 2) null else {
                val n = i.readInt()
                ArrayList<Channel>(n).apply {
                    repeat(n) {
                        val num = i.readInt()
                        val name = i.readUTF()
                        val url = i.readUTF()
                        val logo = i.readUTF().ifEmpty { null }
                        val group = i.readUTF()
                        val epgId = i.readUTF().ifEmpty { null }
                        // This reverses saveBin's encoding, where -1 stands for a missing stream
                        // id.
                        val streamId = i.readInt().let { v -> if (v >= 0) v else null }
                        val archive = i.readBoolean()
                        val archiveDays = i.readInt()
                        val catchup = i.readUTF().ifEmpty { null }
                        add(Channel(num, name, url, logo, group, epgId, streamId, archive, archiveDays, catchup))
                    }
                }
            }
        }
    } catch (_: Exception) { null }

    /**
     * The legacy JSON uses single-letter keys and carries no catchup field. Malformed JSON returns
     * null, so loadCached moves on to the M3U file.
     */
    private fun readJson(j: File): List<Channel>? = try {
        val arr = JSONArray(j.readText())
        ArrayList<Channel>(arr.length()).apply {
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                add(
                    Channel(
                        num = o.optInt("n"),
                        name = o.optString("t"),
                        url = o.optString("u"),
                        logo = o.optString("l").ifEmpty { null },
                        group = o.optString("g"),
                        epgId = o.optString("e").ifEmpty { null },
                        streamId = o.optInt("s", -1).let { v -> if (v >= 0) v else null },
                        archive = o.optBoolean("a"),
                        archiveDays = o.optInt("d")
                    )
                )
            }
        }
    } catch (_: Exception) { null }

    /**
     * This deletes every "pl_" or "epg_" file for all entries, including leftover .tmp files, and
     * then clears XmlTv.
     */
    fun clearAll() {
        dir.listFiles()?.filter { it.name.startsWith("pl_") || it.name.startsWith("epg_") }?.forEach { it.delete() }
        XmlTv.clear()
    }

}
