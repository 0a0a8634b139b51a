package com.fenraro.player

import java.util.Calendar

/**
 * Farbdesigns: Jahreszeiten nach Datum und ganzjährige Designs.
 */
object Seasons {

    /** Übersetzte Designs, gecacht pro Sprache. */
    private var cache: Pair<String, List<SeasonTheme>>? = null

    /** Saisonschlüssel für ein Datum (Standard: heute). */
    fun autoKey(cal: Calendar = Calendar.getInstance()): String {
        // Calendar.MONTH counts from zero, so adding 1 gives 1..12. For example, January becomes
        // 1.
        val month = cal.get(Calendar.MONTH) + 1 // 1..12
        val day = cal.get(Calendar.DAY_OF_MONTH)
        // The New Year check must come first because 28 Dec to 2 Jan also matches the winter
        // months. For example, 30 Dec gives "ny" and 27 Dec gives "winter".
        return when {
            (month == 12 && day >= 28) || (month == 1 && day <= 2) -> "ny"
            month == 12 || month == 1 || month == 2 -> "winter"
            month in 3..5 -> "spring"
            month in 6..8 -> "summer"
            else -> "autumn"
        }
    }

    /** Alle Designs; label/greeting sofort übersetzt. */
    private fun build(): List<SeasonTheme> = listOf(
        SeasonTheme("off", tr("Aus"), null, 0, 0xFFEBF550.toInt(), 0xFF05060A.toInt()),
        SeasonTheme("winter", tr("Winter"), null, 0xFF64E0C0.toInt(), 0xFF1F6F8B.toInt(), 0xFF2B1F5E.toInt()),
        SeasonTheme("spring", tr("Frühling"), tr("Schönen Frühling"), 0xFFFF7AB6.toInt(), 0xFFF59AC4.toInt(), 0xFF2E8E55.toInt()),
        SeasonTheme("summer", tr("Sommer"), tr("Schönen Sommer"), 0xFFFFB340.toInt(), 0xFFFFAA33.toInt(), 0xFFC2410C.toInt()),
        SeasonTheme("autumn", tr("Herbst"), tr("Gemütlichen Herbst"), 0xFFFF8A3D.toInt(), 0xFFD9622B.toInt(), 0xFF6B2A0D.toInt()),
        SeasonTheme("ny", tr("Silvester"), tr("Frohes neues Jahr"), 0xFFFFD60A.toInt(), 0xFFB8901F.toInt(), 0xFF4A1F6E.toInt()),
        SeasonTheme("galaxy", tr("Sternenhimmel"), null, 0xFFB9C8FF.toInt(), 0xFF4B5BD6.toInt(), 0xFF1A1440.toInt()), // ganzjährig
        SeasonTheme("city", tr("Stadtlichter"), null, 0xFFFFC27A.toInt(), 0xFFE08A3C.toInt(), 0xFF2A3A8A.toInt()),     // ganzjährig
        SeasonTheme("ocean", tr("Tiefsee"), null, 0xFF40C8E0.toInt(), 0xFF0E6E8C.toInt(), 0xFF07304A.toInt()),         // ganzjährig
        SeasonTheme("neon", tr("Neon"), null, 0xFFFF4FD8.toInt(), 0xFF7B2FF7.toInt(), 0xFF00C2FF.toInt()),             // ganzjährig
    )

    /** Alle Designs in der aktuellen Sprache (gecacht). */
    fun getAll(): List<SeasonTheme> {
        val cached = cache
        // The labels are translated when the list is built, so the list is rebuilt whenever
        // Localizer.lang differs from the cached language.
        if (cached != null && cached.first == Localizer.lang) {
            return cached.second
        }
        val list = build()
        cache = Pair(Localizer.lang, list)
        return list
    }

    /** Auswahl: Auto, ganzjährige Designs und Aus. */
    fun getChoices(): List<Pair<String, String>> = listOf(
        Pair("auto", tr("Jahreszeiten automatisch")),
        Pair("galaxy", tr("Sternenhimmel")),
        Pair("city", tr("Stadtlichter")),
        Pair("ocean", tr("Tiefsee")),
        Pair("neon", tr("Neon")),
        Pair("off", tr("Aus")),
    )

    /** Nachschlagen eines Designs nach Schlüssel (Fallback: erstes Design). */
    fun byKey(k: String): SeasonTheme = getAll().find { it.key == k } ?: getAll()[0]

    /** Was der Nutzer gewählt hat ("auto" = jahreszeiten-automatisch). */
    fun choiceKey(): String {
        // A stored key that is not a listed choice counts as "auto". This includes seasonal keys
        // such as "winter" and unknown values.
        val theme = Store.theme
        return if (getChoices().any { it.first == theme }) theme else "auto"
    }

    /** Aktuell angezeigter Schlüssel: Auto folgt dem Datum, sonst die Wahl. */
    fun currentKey(): String = if (choiceKey() == "auto") autoKey() else Store.theme

    /** Aktuell angezeigtes Design (Auto folgt dem Datum). */
    fun current(): SeasonTheme = byKey(currentKey())
}
