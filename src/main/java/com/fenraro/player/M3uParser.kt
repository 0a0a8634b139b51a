/*
 * Turns M3U playlist lines into a list of channels in a single pass, and can also fill an optional
 * M3uMeta with the header's EPG address, user agent and referer. Each #EXTINF line stores pending
 * values: name, group, logo, EPG id and archive settings. The next line that is not empty and not
 * a comment is taken as that entry's URL, and using it clears the pending name. Meta fields are
 * set only while still null, so the first value found wins.
 */
package com.fenraro.player

/** M3U-Parser: liest Kanäle sowie Kopf-Metadaten (EPG-Adresse, User-Agent, Referer). */
object M3uParser {

    /**
     * Captures key="value" pairs; keys may contain word characters and hyphens, and values cannot
     * contain a double quote.
     */
    private val attrRegex = Regex("([\\w-]+)=\"([^\"]*)\"")

    /**
     * When skipVod is set, URLs containing /movie/ or /series/ are dropped, and num counts only
     * the channels that are kept.
     */
    fun parse(lines: Sequence<String>, skipVod: Boolean, meta: M3uMeta? = null): List<Channel> {
        val channels = ArrayList<Channel>()
        // Group, logo and archive values stay set until the next #EXTINF overwrites them; only the
        // name is cleared after a URL.
        var pendingName: String? = null
        var pendingGroup = "Sonstige"
        var pendingLogo: String? = null
        var pendingEpg: String? = null
        var pendingCatchup: String? = null
        var pendingTimeshift = 0
        var pendingHasArchive = false

        for (raw in lines) {
            val line = raw.trim()
            when {
                line.startsWith("#EXTINF", true) -> {
                    val attrs = LinkedHashMap<String, String>()
                    attrRegex.findAll(line).forEach { attrs[it.groupValues[1].lowercase()] = it.groupValues[2] }
                    pendingLogo = attrs["tvg-logo"]?.takeIf { it.isNotBlank() }
                    pendingGroup = attrs["group-title"]?.takeIf { it.isNotBlank() } ?: "Sonstige"
                    pendingEpg = attrs["tvg-id"]?.takeIf { it.isNotBlank() }
                    // Catchup-Angaben → anspielbare vergangene Sendungen
                    val catchupRaw = attrs["catchup"] ?: attrs["catchup-type"]
                    val catchupType = catchupRaw?.trim()?.lowercase()
                    val catchupSrc = attrs["catchup-source"]?.trim().orEmpty()
                    pendingTimeshift = attrs["timeshift"]?.toIntOrNull() ?: 0
                    // Archive is checked before catchup-days is applied below, so timeshift="0"
                    // with catchup-days="7" and no catchup type gives archive false but
                    // archiveDays 7.
                    pendingHasArchive = when {
                        !catchupType.isNullOrEmpty() && catchupType != "disabled" -> true
                        else -> (attrs["tv_archive"] ?: "0") == "1" || pendingTimeshift > 0
                    }
                    (attrs["catchup-days"] ?: attrs["tv_archive_duration"])?.toIntOrNull()?.let { pendingTimeshift = it }
                    // "xc"/leer: nur mit eigener catchup-source eine Vorlage
                    pendingCatchup = when {
                        !pendingHasArchive -> null
                        // The template is "type<TAB>source"; for example, catchup="append" with
                        // catchup-source="?utc=1" gives "append\t?utc=1".
                        catchupType.isNullOrEmpty() || catchupType == "xc" ->
                            if (catchupSrc.isNotEmpty()) "default\t$catchupSrc" else null
                        else -> "$catchupType\t$catchupSrc"
                    }
                    // The search starts at the last quote, so commas inside attribute values are
                    // skipped: `tvg-name="A, B",Sport 1` yields "Sport 1".
                    val comma = line.indexOf(',', line.lastIndexOf('"').let { if (it < 0) 0 else it })
                    var name = if (comma >= 0) line.substring(comma + 1).trim() else ""
                    if (name.isEmpty()) name = attrs["tvg-name"] ?: tr("Unbekannt")
                    pendingName = name
                }
                line.startsWith("#EXTVLCOPT:", true) -> {
                    if (meta != null) {
                        // Splits at the first '='; a line without '=' gets an empty value and is
                        // ignored.
                        val kv = line.substringAfter(':').let { it.substringBefore('=') to it.substringAfter('=', "").trim() }
                        when (kv.first.trim().lowercase()) {
                            "http-user-agent" -> if (kv.second.isNotEmpty() && meta.agent == null) meta.agent = kv.second
                            "http-referrer", "http-referer" -> if (kv.second.isNotEmpty() && meta.referer == null) meta.referer = kv.second
                        }
                    }
                }
                line.startsWith("#EXTM3U", true) -> {
                    if (meta != null) {
                        val attrs = LinkedHashMap<String, String>()
                        attrRegex.findAll(line).forEach { attrs[it.groupValues[1].lowercase()] = it.groupValues[2] }
                        val epg = attrs["url-tvg"] ?: attrs["x-tvg-url"] ?: attrs["tvg-url"]
                        if (!epg.isNullOrBlank() && meta.epg == null) meta.epg = epg.trim()
                    }
                }
                // Must follow the specific #EXT checks, because it drops every other directive and
                // blank line.
                line.isEmpty() || line.startsWith("#") -> Unit
                // A URL with no preceding #EXTINF is discarded.
                pendingName != null -> {
                    val isVod = line.contains("/movie/") || line.contains("/series/")
                    // Takes the last path segment up to its first dot, so ".../123.ts" gives 123;
                    // a non-numeric segment gives null.
                    val streamId = line.substringAfterLast('/').substringBefore('.').toIntOrNull()
                    if (!skipVod || !isVod) {
                        channels += Channel(
                            num = channels.size + 1,
                            name = pendingName!!,
                            url = line,
                            logo = pendingLogo,
                            group = pendingGroup,
                            epgId = pendingEpg,
                            streamId = streamId,
                            archive = pendingHasArchive,
                            archiveDays = pendingTimeshift,
                            catchup = pendingCatchup
                        )
                    }
                    // Cleared even when a VOD entry was skipped, so a following stray URL is not
                    // given this name.
                    pendingName = null
                }
            }
        }
        return channels
    }
}
