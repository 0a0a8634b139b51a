package com.fenraro.player

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** Program guide for MAC/Xtream/XMLTV, with a cache and limited parallelism. */
object Epg {
    /**
     * 15 × 60,000 ms = 900,000 ms, that is 15 minutes.
     */
    private const val TTL = 15 * 60_000L
    private val cache = java.util.concurrent.ConcurrentHashMap<String, Entry>()
    class Entry(val at: Long, val list: List<Prog>, val full: Boolean)

    fun supported(entry: PlaylistEntry? = Store.activePlaylist()): Boolean =
        entry != null && (entry.type == "MAC" || Xtream.credsOf(entry) != null || XmlTv.hasSource(entry))
    /** The provider has any source of the guide for this channel. */
    fun canLoad(ch: Channel, entry: PlaylistEntry? = Store.activePlaylist()): Boolean =
        when {
            entry == null -> false
            entry.type == "MAC" -> ch.streamId != null
            Xtream.credsOf(entry) != null && ch.streamId != null -> true
            else -> XmlTv.hasSource(entry)
        }

    /**
     * An expired or missing entry falls back to the XMLTV cache.
     */
    fun cached(ch: Channel): List<Prog>? =
        cache[ch.url]?.takeIf { System.currentTimeMillis() - it.at < TTL }?.list ?: XmlTv.cached(ch)

    private val gate = Semaphore(2)
    private val urgentGate = Semaphore(4) // forced loads use their own, wider gate
    private val failed = java.util.concurrent.ConcurrentHashMap<String, Long>() // failure throttling
    private const val ARCHIVE_TTL = 6 * 3600_000L // max age of a full guide returned by peekFull
    fun clear() { cache.clear(); failed.clear() } // drops the cache and the failure throttling
    fun lastFailed(ch: Channel): Boolean =
        (failed[ch.url] ?: 0L) > System.currentTimeMillis() - 60_000L
    fun peekFull(ch: Channel): List<Prog>? =
        cache[ch.url]?.takeIf { it.full && it.list.isNotEmpty()
            && System.currentTimeMillis() - it.at <= ARCHIVE_TTL }?.list

    /**
     * A full entry answers both kinds of request; a short one never answers a full request.
     */
    private fun fresh(url: String, full: Boolean): List<Prog>? =
        cache[url]?.takeIf { System.currentTimeMillis() - it.at <= TTL && (!full || it.full) }?.list

    /** [full] asks for the whole guide.
     *  Parallelism is limited (2 simultaneous loads, 4 for [force]); [force] bypasses the recent-failure throttling. */
    suspend fun load(
        ch: Channel, full: Boolean = false, force: Boolean = false,
    ): List<Prog> {
        val url = ch.url
        fresh(url, full)?.let { return it }
        if (!force && (failed[url] ?: 0L) > System.currentTimeMillis() - 60_000L)
            // While throttled, the stale list is returned even past TTL.
            return cache[url]?.list ?: emptyList()
        val entry = Store.activePlaylist()
        if (entry == null || !canLoad(ch, entry)) return emptyList()
        return (if (force) urgentGate else gate).withPermit {
            // Checked again after the permit is taken, because another load may have filled the
            // cache while this one waited.
            fresh(url, full)?.let { return it }
            val c = Xtream.credsOf(entry)
            val streamId = ch.streamId
            // A total failure counts as "failed": without force it is not retried for 60 seconds.
            try {
                var used = full
                var v: List<Prog> = if (entry.type == "MAC") Stalker.epg(entry, ch, full)
                          else if (c != null && streamId != null) {
                              // An Xtream failure is only fatal when there is no XMLTV to fall back to.
                              val got: List<Prog> = try { Xtream.epg(c, streamId, full) } catch (e: Exception) {
                                  if (!XmlTv.hasSource(entry)) throw e
                                  emptyList()
                              }
                              // Fallback: an empty short service guide → the full one.
                              if (got.isEmpty() && !full) {
                                  // The full guide was fetched, so the entry is stored as full
                                  // even if it holds eight items or fewer.
                                  used = true
                                  try { Xtream.epg(c, streamId, true) } catch (e: Exception) {
                                      if (!XmlTv.hasSource(entry)) throw e
                                      emptyList()
                                  }
                              } else got
                          }
                          else emptyList()
                if (v.isEmpty() && XmlTv.hasSource(entry)) { v = XmlTv.progs(ch); used = true }
                // A long enough list counts as a full guide as well.
                cache[url] = Entry(System.currentTimeMillis(), v, used || v.size > 8)
                failed.remove(url)
                v
            } catch (ce: CancellationException) {
                // Cancellation is rethrown before the general catch so a cancelled load is neither
                // recorded as a failure nor throttled.
                throw ce
            } catch (e: Exception) {
                failed[url] = System.currentTimeMillis()
                // A failed load returns the last cached list whatever its age, or an empty list.
                cache[url]?.list ?: emptyList()
            }
        }
    }

/** Current and next program. */
fun nowNext(list: List<Prog>): Pair<Prog?, Prog?> {
    val now = System.currentTimeMillis()
    val c = list.firstOrNull { now < it.end && it.start <= now }
    // With no current program, the next is the first starting at or after now; list order decides
    // which match is taken.
    val at = c?.end ?: now
    val n = list.firstOrNull { it.start >= at }
    return Pair(c, n)
}
}
