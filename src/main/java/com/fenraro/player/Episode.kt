/*
 * Plain value holder for one episode's numbering, text and media details.
 */
package com.fenraro.player

data class Episode(
    val id: String, val season: Int, val num: Int, val title: String,
    val plot: String, val image: String?, val ext: String, val duration: String,
)
