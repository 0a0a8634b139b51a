package com.fenraro.player

// ── Models ────────────────────────────────────────────────────────────────────
data class Channel(val num: Int, val name: String, val url: String, val logo: String?, val group: String, val epgId: String? = null, val streamId: Int? = null, val archive: Boolean = false, val archiveDays: Int = 0, val catchup: String? = null) {
    /**
     * Case-insensitive substring match, so any group containing "radio" counts.
     */
    val isRadio: Boolean = group.contains("radio", true)
    /** the group as shown: the app's own group names translated */
    val groupLabel: String get() = Localizer.group(group)
}
