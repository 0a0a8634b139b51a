package com.fenraro.player

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.util.Locale

/**
 * Übersetzungs-Engine (Deutsch → weitere Sprachen). Schlüssel ist der deutsche
 * Text, die Spalten stehen in der Reihenfolge en/bs/tr; eine leere Zelle behält
 * das Deutsche. Nicht übersetzte Zeichenketten bleiben deutsch.
 */
object Localizer {

    val LANGS: List<Triple<String, String, String>> = listOf(
        Triple("de", "Deutsch", "German"),
        Triple("en", "English", "English"),
        Triple("bs", "Bosanski / Hrvatski / Srpski", "Bosnian / Croatian / Serbian"),
        Triple("tr", "Türkçe", "Turkish")
    )

    /**
     * lang and idx are written one after the other, so another thread may briefly see a new lang
     * with the old idx.
     */
    @Volatile var lang: String = "de"
        private set
    @Volatile private var idx: Int = -1

    /** Gerätesprachen-Default beim ersten Start. bs/hr/sr/sh/me/cnr → bs. */
    fun deviceGuess(): String = when (Locale.getDefault().language.lowercase()) {
        "de" -> "de"
        "tr" -> "tr"
        "bs", "hr", "sr", "sh", "cnr", "me" -> "bs"
        else -> "en"
    }

    /**
     * This is the column index into a translation row. German and unknown codes give -1, which
     * means no lookup.
     */
    private fun index(code: String) = when (code) { "en" -> 0; "bs" -> 1; "tr" -> 2; else -> -1 }

    val htmlLang: String get() = lang

    /** Locale der aktuellen Sprache. */
    val locale: Locale get() = when (lang) {
        "en" -> Locale.UK
        "bs" -> Locale("bs", "BA")
        "tr" -> Locale("tr", "TR")
        else -> Locale.GERMANY
    }

    fun setLang(v: String) {
        // Unknown codes fall back to "de", so lang is always a code from LANGS.
        lang = if (LANGS.any { it.first == v }) v else "de"
        idx = index(lang)
    }

    fun name(code: String = lang): String = LANGS.find { it.first == code }?.second ?: "Deutsch"

    fun t(de: String): String {
        if (idx < 0) return de
        val row = Translations.INSTANCE.map[de] ?: return de
        // A row may have fewer than three cells. A missing or empty cell returns the German key.
        val v = if (idx in row.indices) row[idx] else null
        return if (!v.isNullOrEmpty()) v else de
    }

    /** Eigene Gruppennamen, die übersetzt werden; alle anderen bleiben unverändert. */
    private val OWN_GROUPS: Set<String> = setOf(
        "Alle Sender", "Alle Radios", "Sonstige",
        "★ Favoriten", "Favoriten", "Weiterschauen", "Neu hinzugefügt", "Alle"
    )

    fun group(name: String): String = if (name in OWN_GROUPS) t(name) else name

    /** Übersetzt Text und Hint aller TextViews im Teilbaum; unveränderte Texte
     *  werden nicht neu gesetzt. */
    fun translateTree(root: View?) {
        if (root == null) return
        // In German no text changes, so the whole traversal is skipped.
        if (idx < 0) return
        if (root is TextView) {
            root.text?.toString()?.takeIf { it.isNotEmpty() }?.let {
                // Text is only reassigned when the translation differs, which leaves untranslated
                // views untouched.
                val t = t(it); if (t != it) root.text = t
            }
            root.hint?.takeIf { it.isNotEmpty() }?.let { h ->
                val s = h.toString(); val t = t(s); if (t != s) root.hint = t
            }
        }
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) translateTree(root.getChildAt(i))
        }
    }

    /** Gespeicherte Sprache übernehmen, sonst aus der Gerätesprache raten. */
    fun init() {
        val stored = Store.language
        // An empty stored value means no language has been saved yet.
        setLang(if (stored.isNotEmpty()) stored else deviceGuess())
    }
}
