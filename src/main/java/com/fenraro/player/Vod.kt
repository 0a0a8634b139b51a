/*
 * Loads the movie and series catalogues and per-item details from the active playlist's Xtream
 * API, caches them, and builds playback URLs from the same credentials. list() fetches the
 * category names and then the streams, filters them, maps each to VodItem, and stores the list
 * with its used category names. info() fetches one item's details and episodes into a keyed cache.
 * check() ties the caches to the active playlist id, so a playlist switch forces a reload on the
 * next list() call.
 */
package com.fenraro.player

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Filme + Serien des aktiven Xtream-Playlists. Listen werden gecacht und
 * beim Wechsel der Quelle neu geladen.
 */
object Vod {
    /**
     * Null means not loaded yet; list() fills these and check() resets them.
     */
    private var movies: List<VodItem>? = null
    private var series: List<VodItem>? = null
    private var movieCats: List<String> = emptyList()
    private var seriesCats: List<String> = emptyList()
    /**
     * Playlist id the cached lists belong to; check() compares it with the active one.
     */
    private var loadedFor: String? = null

    private fun check() {
        val id = Store.activePlaylist()?.id
        // Category lists are not reset here; list() overwrites them on its next load.
        if (id != loadedFor) { movies = null; series = null; infoCache.clear(); loadedFor = id }
    }

    // Detail-Cache (Serienstruktur/Plot) – Key "<series>_<id>"
    private val infoCache = java.util.concurrent.ConcurrentHashMap<String, VodInfo>()

    /**
     * True when the active playlist yields Xtream credentials; every network and URL method
     * returns null or empty otherwise.
     */
    fun available(): Boolean = Xtream.credsOf(Store.activePlaylist()) != null

    /** Kategorienliste der zuletzt geladenen Filme bzw. Serien. */
    fun categories(series: Boolean): List<String> = if (series) seriesCats else movieCats

    /** Cache verwerfen. */
    fun clear() {
        movies = null
        series = null
        infoCache.clear()
    }

    suspend fun info(item: VodItem): VodInfo? {
        // Movie and series ids can overlap, so the kind is part of the key, e.g. series 42 gives
        // "true_42" and movie 42 gives "false_42".
        val cacheKey = item.series.toString() + "_" + item.id
        infoCache[cacheKey]?.let { return it }
        // Returns null without caching, so a later call tries again.
        val c = Xtream.credsOf(Store.activePlaylist()) ?: return null
        return withContext(Dispatchers.IO) {
            try {
                // Leere Werte und "null" werden zu ""
                fun s(o: JSONObject, key: String): String =
                    o.optString(key).takeIf { it.isNotBlank() && it != "null" } ?: ""

                val action = if (item.series) "get_series_info" else "get_vod_info"
                val param = if (item.series) "&series_id=${item.id}" else "&vod_id=${item.id}"
                val j = JSONObject(Net.getText(c.api(action, param)))
                val info = j.optJSONObject("info") ?: JSONObject()
                // Xtream liefert den Backdrop als ["url", ...]
                val backdrop = info.optJSONArray("backdrop_path")?.optString(0)
                    ?.takeIf { it.startsWith("http") }

                val eps = mutableListOf<Episode>()
                if (item.series) {
                    val eo = j.optJSONObject("episodes")
                    if (eo != null) {
                        // Season keys sort numerically, so "10" follows "2"; non-numeric keys sort
                        // as 0.
                        for (sk in eo.keys().asSequence().sortedBy { it.toIntOrNull() ?: 0 }) {
                            // Keys whose value is not an array are skipped.
                            val arr = eo.optJSONArray(sk) ?: continue
                            for (i in 0 until arr.length()) {
                                val e = arr.optJSONObject(i) ?: continue
                                val ei = e.optJSONObject("info") ?: JSONObject()
                                // Season falls back to the key's number or 1, episode number to
                                // its position plus one, extension to "mp4"; a literal "null" plot
                                // or duration becomes "".
                                eps += Episode(
                                    e.optString("id"),
                                    e.optInt("season", sk.toIntOrNull() ?: 1),
                                    e.optInt("episode_num", i + 1),
                                    e.optString("title").trim(),
                                    ei.optString("plot").let { if (it == "null") "" else it },
                                    ei.optString("movie_image").takeIf { it.startsWith("http") },
                                    e.optString("container_extension").ifBlank { "mp4" },
                                    ei.optString("duration").let { if (it == "null") "" else it }
                                )
                            }
                        }
                    }
                }
                // s() turns blank and "null" into "", so ifEmpty picks the fallback field.
                val plot = s(info, "plot").ifEmpty { s(info, "description") }
                // Episodes sort by season, then number; only a successful result is cached.
                VodInfo(
                    plot = plot,
                    genre = s(info, "genre"),
                    cast = s(info, "cast").ifEmpty { s(info, "actors") },
                    director = s(info, "director"),
                    duration = s(info, "duration"),
                    backdrop = backdrop,
                    episodes = eps.sortedWith(compareBy(::episodeSeasonKey, ::episodeNumberKey))
                ).also { infoCache[cacheKey] = it }
            } catch (e: Exception) {
                // A failed request or malformed JSON yields null and caches nothing.
                null
            }
        }
    }

    /** [isSeries] = Serien (true) oder Filme (false). */
    suspend fun list(isSeries: Boolean): List<VodItem> {
        // Runs first so a cached list from another playlist is never returned.
        check()
        (if (isSeries) Vod.series else movies)?.let { return it }
        // Missing credentials give an empty list that is not cached.
        val c = Xtream.credsOf(Store.activePlaylist()) ?: return emptyList()
        return withContext(Dispatchers.IO) {
            // category_id -> Name
            val catMap = LinkedHashMap<String, String>()
            try {
                val arr = JSONArray(Net.getText(c.api(if (isSeries) "get_series_categories" else "get_vod_categories")))
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    // A repeated category_id keeps the last name; a failed category fetch leaves
                    // the map empty and every item falls into "Sonstige".
                    catMap[o.optString("category_id")] = o.optString("category_name", "Sonstige").trim()
                }
            } catch (e: Exception) {
            }
            // Errors here are not caught and reach the caller, with nothing cached.
            val body = Net.getText(c.api(if (isSeries) "get_series" else "get_vod_streams"), 90_000).trim()
            // A body that is not a JSON array, such as an error object, yields an empty list,
            // which is then cached.
            val arr = if (body.startsWith("[")) JSONArray(body) else JSONArray()
            val out = ArrayList<VodItem>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                // Items without a valid non-negative id are dropped.
                val id = o.optInt(if (isSeries) "series_id" else "stream_id", -1)
                if (id < 0) continue
                val title = o.optString("name").trim()
                if (title.isEmpty() || ChannelStore.isSeparator(title)) continue
                val cat = catMap[o.optString("category_id")] ?: "Sonstige"
                // Kids-Profil: VOD einer gesperrten Kategorie komplett ausblenden
                if (Store.isKids && Store.isLocked(cat)) continue
                val logo = o.optString(if (isSeries) "cover" else "stream_icon").takeIf { it.startsWith("http") }
                // Year comes from "year", else the first four characters of releaseDate if all
                // digits ("2019-05-01" gives "2019"), else "(1999)" in the title gives "1999",
                // else "".
                val year = o.optString("year").takeIf { it.isNotBlank() && it != "null" }
                    ?: o.optString("releaseDate").take(4).takeIf { it.length == 4 && it.all(Char::isDigit) }
                    ?: Regex("\\((\\d{4})\\)").find(title)?.groupValues?.get(1) ?: ""
                // A rating of "0" counts as missing.
                val rating = o.optString("rating").takeIf { it.isNotBlank() && it != "null" && it != "0" } ?: ""
                val ext = o.optString("container_extension").ifBlank { "mp4" }
                // Non-numeric values become 0; the seconds are turned into milliseconds below.
                val added = o.optString(if (isSeries) "last_modified" else "added").toLongOrNull() ?: 0L
                out += VodItem(id, title, logo, rating, year, cat, ext, isSeries, added * 1000)
            }
            // Keeps only category names used by a kept item, in server order, so kids-locked
            // categories vanish too.
            if (isSeries) { series = out; seriesCats = catMap.values.filter { p -> out.any { it.category == p } } }
            else { movies = out; movieCats = catMap.values.filter { p -> out.any { it.category == p } } }
            out
        }
    }

    /** Sort keys of the episode list: season first, then the episode number. */
    @JvmStatic fun episodeSeasonKey(ep: Episode): Comparable<*> = ep.season
    @JvmStatic fun episodeNumberKey(ep: Episode): Comparable<*> = ep.num

    /**
     * Null when the active playlist has no credentials; the path embeds user and password.
     */
    fun movieUrl(item: VodItem): String? {
        val c = Xtream.credsOf(Store.activePlaylist()) ?: return null
        return "${c.server}/movie/${c.user}/${c.pass}/${item.id}.${item.ext}"
    }

    /**
     * Same layout as movieUrl under "series", using the episode's own id and extension.
     */
    fun episodeUrl(ep: Episode): String? {
        val c = Xtream.credsOf(Store.activePlaylist()) ?: return null
        return "${c.server}/series/${c.user}/${c.pass}/${ep.id}.${ep.ext}"
    }
}
