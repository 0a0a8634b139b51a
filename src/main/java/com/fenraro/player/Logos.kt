package com.fenraro.player

/**
 * Buchstaben-Logos für Kanäle ohne eigenes Bild — eigene Zeichenfläche, nichts wird geladen.
 */
object Logos {

    /**
     * Drops a leading 2–4 letter tag closed by ], ), | or :, e.g. "DE: Das Erste" → "Das Erste".
     */
    private val prefix = Regex("^\\s*[\\[(|]?\\s*[A-Za-z]{2,4}(\\s*[-/]\\s*[A-Za-z]{2,4})?\\s*[\\])|:]\\s*")
    // Qualitäts- / Codec- / Dienst-Zusätze, die als reines Rauschen an den Namen gehängt werden
    private val junk = Regex("(?i)\\b(F?HD|UHD|SD|4K|8K|HEVC|H\\.?26[45]|\\d{2,3}\\s*FPS|FPS|RAW|BACKUP|VIP|LIVE|TV)\\b")

    /** Dunkle Fallback-Kachel. */
    fun dark(name: String): MonogramDrawable = MonogramDrawable(short(name), 0xE6FFFFFF.toInt())

    /** Vereinfachter Sendername: Ländercode und Qualitäts-/Codec-Zusätze abstreifen, höchstens 12 Zeichen. */
    fun short(name: String): String {
        // Falls back to the raw name when stripping leaves nothing, e.g. a name that is just "HD".
        val t = name.replace(prefix, "").replace(junk, " ").replace(Regex("[|•·_]"), " ")
            .replace(Regex("\\s+"), " ").trim()
            .ifEmpty { name.trim() }
        // Wörter anhängen, solange der Name kurz bleibt; ein drittes Wort nur, wenn es eine Zahl ist
        val words = t.split(' ').filter { it.isNotBlank() }
        val kept = StringBuilder()
        for ((i, w) in words.withIndex()) {
            val next = if (kept.isEmpty()) w else "$kept $w"
            val digits = w.all { it.isDigit() }
            // The first word always stays, even past 12 chars, and a third word only if all
            // digits, so "Sky Sport 1 HD" → "SKY SPORT 1".
            if (kept.isNotEmpty() && (next.length > 12 || (i >= 2 && !digits) || i >= 3)) break
            kept.setLength(0); kept.append(next)
        }
        return kept.toString().take(12).uppercase()
    }

    /** Variante in den App-Farben: Textfarbe mit fester Deckkraft. */
    fun tile(name: String): MonogramDrawable =
        MonogramDrawable(short(name), (Ui.TEXT and 0x00FFFFFF) or (0xE6 shl 24))
}
