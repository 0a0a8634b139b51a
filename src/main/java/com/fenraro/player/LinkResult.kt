/*
 * Pairs a playlist entry with an optional name, null by default.
 */
package com.fenraro.player

data class LinkResult(
    val name: String? = null,
    val entry: PlaylistEntry
)
