package com.fenraro.player

/** Ein farbiges Design: Schlüssel, übersetzter Name, optionale Begrüßung und drei Farben. */
data class SeasonTheme(
    val key: String,
    val label: String,
    val greeting: String?,
    val dot: Int,
    val glow: Int,
    val glow2: Int,
)
