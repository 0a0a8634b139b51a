package com.fenraro.player

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

// Слой над медиа-URL.
// 1) Сбор источников архива (шаблон catchup, Xtream timeshift, MAC), лучший первый.
// 2) Центральный resolve: Stalker-url -> готовый url.
// 3) Предзагрузка ссылок, чтобы переключение было быстрым.

object Streams {

    // ---- архив ----------------------------------------------------------

    // Может ли канал воспроизводить архив для данного плейлиста.
    fun canArchive(ch: Channel, pl: PlaylistEntry? = Store.activePlaylist()): Boolean {
        if (!ch.archive) return false
        if (pl == null) return false
        // MAC playlists need only a stream id, whatever the catchup value.
        if (pl.type == "MAC") return ch.streamId != null
        if (Xtream.credsOf(pl) != null && ch.streamId != null && ch.catchup == null) return true
        return ch.catchup != null
    }

    // Первый (лучший) url архива для момента startMs.
    suspend fun archiveUrl(ch: Channel, startMs: Long): String? = archiveUrls(ch, startMs).firstOrNull()

    // Все url архива для момента startMs, лучший первый.
    suspend fun archiveUrls(ch: Channel, startMs: Long): List<String> {
        val pl = Store.activePlaylist() ?: return emptyList()
        val prog = (Epg.cached(ch) ?: emptyList()).firstOrNull { startMs >= it.start && startMs < it.end }
        // Без передачи в EPG берём 3 часа.
        val endMs = prog?.end?.takeIf { it > startMs } ?: (startMs + 10_800_000L)
        if (pl.type != "MAC") {
            val out = ArrayList<String>()
            ch.catchup?.let { raw -> catchupUrl(ch, raw, startMs, endMs)?.let { out.add(it) } }
            val creds = Xtream.credsOf(pl)
            val sid = ch.streamId
            if (creds != null && sid != null) {
                out.addAll(Xtream.timeshiftUrls(creds, sid, startMs, endMs, Xtream.serverOffset(creds)))
            }
            // The catchup template url stays first; distinct drops a timeshift url equal to it.
            return out.distinct()
        }
        // For MAC, the Stalker archive url needs a programme, so EPG is loaded if not cached; with
        // no matching programme there is no url.
        val p = prog
            ?: Epg.load(ch, true, true).firstOrNull { startMs >= it.start && startMs < it.end }
            ?: return emptyList()
        val url = Stalker.archiveUrl(pl, p) ?: return emptyList()
        return listOf(url)
    }

    // Кэш разрешённых ссылок: url -> (время, итоговый url).
    private val resolved = ConcurrentHashMap<String, Pair<Long, String>>()
    private const val RESOLVE_TTL = 40_000L
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val utc: TimeZone = TimeZone.getTimeZone("UTC")

    private fun catchupUrl(ch: Channel, raw: String, startMs: Long, endRawMs: Long): String? {
        // raw is "token\ttemplate"; without a tab the template is empty.
        val tok = raw.substringBefore('\t').lowercase().trim()
        val tpl = raw.substringAfter('\t', "").trim()
        val base = ch.url
        val utc = startMs / 1000
        val lutc = System.currentTimeMillis() / 1000
        // Duration is at least 60 s: start 1000 s and end 1030 s give dur 60, not 30.
        val dur = ((endRawMs - startMs) / 1000).let { if (it < 60) 60 else it }
        return when (tok) {
            "timeshift", "shift" -> shiftUrl(base, utc, lutc)
            "flussonic", "fs", "flussonic-hls", "flussonic-ts" -> flussonic(base, utc, dur, lutc)
            "append" -> base + fill(tpl, startMs, endRawMs)
            // XC-ссылки собираются отдельно (Xtream.timeshiftUrls).
            "xc" -> null
            else -> {
                // With no template, the utc/lutc query is appended as for "timeshift".
                if (tpl.isEmpty()) shiftUrl(base, utc, lutc)
                else if (tpl.startsWith("http", true) || tpl.contains("://")) fill(tpl, startMs, endRawMs)
                else base + fill(tpl, startMs, endRawMs)
            }
        }
    }

    private fun shiftUrl(base: String, utc: Long, lutc: Long): String =
        base + (if ('?' in base) "&" else "?") + "utc=$utc&lutc=$lutc"

    private fun fill(tpl: String, startMs: Long, endRawMs: Long): String {
        val nowMs = System.currentTimeMillis()
        val utc = startMs / 1000
        val endRaw = endRawMs / 1000
        val lutc = nowMs / 1000
        val dur = (endRaw - utc).let { if (it < 60) 60 else it }

        // ${start:Y-m-d} и {utc:...}: время (в мс) по заданному формату.
        val tsVars = mapOf(
            "utc" to startMs, "start" to startMs, "timestamp" to startMs,
            "utcend" to endRawMs, "end" to endRawMs,
            "lutc" to nowMs, "now" to nowMs,
        )
        var s = Regex("""\$?\{(utc|start|timestamp|utcend|end|lutc|now):([^}]+)\}""").replace(tpl) { m -> fillMatch(tsVars, startMs, m) }
        // ${duration:N}: длительность в секундах, делённая на N (N < 1 -> 1).
        s = Regex("""\$?\{duration:(\d+)\}""").replace(s) { m ->
            (dur / m.groupValues[1].toLongOrNull().let { if (it == null || it < 1) 1 else it }).toString()
        }
        val start = utc
        val stop = endRaw
        val offset = lutc - start
        // Простые подстановки в секундах: ${utc} и {utc} и т.п.
        for ((k, v) in listOf(
            "utc" to start, "start" to start, "timestamp" to start,
            "utcend" to stop, "end" to stop,
            "lutc" to lutc, "now" to lutc,
            "duration" to dur, "offset" to offset,
        )) {
            // The "${k}" form is replaced first; otherwise replacing "{k}" would leave the "$" in
            // front of the number.
            s = s.replace("\${$k}", v.toString()).replace("{$k}", v.toString())
        }
        // {Y}, {m}, {d}, {H}, {M}, {S}: части даты начала.
        for (c in listOf("Y", "m", "d", "H", "M", "S")) {
            s = s.replace("{$c}", fmt(c, startMs))
        }
        return s
    }

    /** One `{utc:FORMAT}`-style match: the named time (else [fallback]) in that format. */
    @JvmStatic
    fun fillMatch(times: Map<String, Long>, fallback: Long, m: MatchResult): String =
        fmt(m.groupValues[2], times[m.groupValues[1]] ?: fallback)

    // Flussonic: <имя>.m3u8 -> <имя>-<utc>-<dur>.m3u8, mpegts или .ts -> timeshift_abs-<utc>.ts,
    // иначе utc/lutc добавляются в запрос.
    private fun flussonic(base: String, utc: Long, dur: Long, lutc: Long): String {
        val q = base.substringAfter('?', "")
        val noq = base.substringBefore('?')
        val name = noq.substringAfterLast('/', noq)
        val dir = noq.substringBeforeLast('/')
        val path = when {
            name.endsWith(".m3u8") -> {
                // A bare ".m3u8" name becomes "index". Example: ".../ch1/index.m3u8?t=x" with utc
                // 1000 and dur 3600 gives ".../ch1/index-1000-3600.m3u8?t=x".
                val idx = name.removeSuffix(".m3u8").ifEmpty { "index" }
                "$dir/$idx-$utc-$dur.m3u8"
            }
            name == "mpegts" || name.endsWith(".ts") -> "$dir/timeshift_abs-$utc.ts"
            else -> return base + (if ('?' in base) "&" else "?") + "utc=$utc&lutc=$lutc"
        }
        // The original query string is kept after the rewritten path.
        return if (q.isNotEmpty()) "$path?$q" else path
    }

    // Шаблон вида Y-m-d H:M:S -> SimpleDateFormat в UTC; прочие буквы экранируются.
    private fun fmt(pattern: String, timestampMs: Long): String {
        // Letters not mapped are quoted so SimpleDateFormat prints them literally; "Y-m-d" becomes
        // "yyyy-MM-dd".
        val p = pattern.map { c ->
            when (c) {
                'Y' -> "yyyy"
                'm' -> "MM"
                'd' -> "dd"
                'H' -> "HH"
                'M' -> "mm"
                'S' -> "ss"
                else -> if (c.isLetter()) "'$c'" else c.toString()
            }
        }.joinToString("")
        val fmt = SimpleDateFormat(p, Locale.US)
        // Times are always formatted in UTC, not in the device zone.
        fmt.timeZone = utc
        return fmt.format(Date(timestampMs))
    }

    // ---- resolve ----------------------------------------------------------

    fun needsResolve(url: String): Boolean = Stalker.isStalkerUrl(url)

    // Заранее разрешает Stalker-ссылки в фоне, чтобы переключение было быстрым.
    fun prefetch(urls: List<String>) {
        val pl = Store.activePlaylist() ?: return
        for (u in urls) {
            if (!needsResolve(u)) continue
            // Prefetch skips entries younger than 20 s, half of RESOLVE_TTL, so a prefetched link
            // still has at least 20 s of cache life left.
            if (resolved[u]?.let { System.currentTimeMillis() - it.first < 20_000L } == true) continue
            // SupervisorJob keeps one failed prefetch from cancelling the others.
            scope.launch {
                try {
                    resolved[u] = Pair(System.currentTimeMillis(), Stalker.resolve(pl, u))
                } catch (_: Exception) { /* ошибки предзагрузки игнорируются */ }
            }
        }
    }

    // Итоговый url: свежий из кэша (не старше RESOLVE_TTL) или через Stalker.
    @Throws(IOException::class)
    suspend fun resolve(url: String): String {
        if (!needsResolve(url)) return url
        // Each cached entry is used at most once: remove takes it out even when fresh, so the next
        // call for the same url goes to Stalker again.
        resolved.remove(url)?.let { if (System.currentTimeMillis() - it.first < RESOLVE_TTL) return it.second }
        // Without an active playlist the Stalker url is returned unresolved.
        val pl = Store.activePlaylist() ?: return url
        return Stalker.resolve(pl, url)
    }
}
