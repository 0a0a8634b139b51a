package com.fenraro.player

/** Translates the German source text into the current UI language. */
fun tr(de: String): String = Localizer.t(de)

/** Like [tr], then replaces the placeholders {0}, {1}, … with the arguments (null becomes ""). */
fun tr(de: String, vararg args: Any?): String {
    var s = Localizer.t(de)
    // Placeholders are replaced by index, and any placeholder without a matching argument stays
    // literal.
    for (i in args.indices) s = s.replace("{$i}", args[i]?.toString() ?: "")
    return s
}

/** Translated label of the channel's group. */
fun Channel.getGroupLabel(): String = Localizer.group(group)
