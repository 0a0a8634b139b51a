/*
 * Holds one item's detail fields and, for series, its sorted episodes.
 */
package com.fenraro.player

data class VodInfo(
    val plot: String,
    val genre: String,
    val cast: String,
    val director: String,
    val duration: String,
    val backdrop: String?,
    val episodes: List<Episode> = emptyList()
)
