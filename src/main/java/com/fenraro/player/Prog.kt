package com.fenraro.player

import java.util.Date

/** One programme of the guide; [start] and [end] are epoch ms; [ref] is the portal's id of it (archive). */
data class Prog(val title: String, val start: Long, val end: Long, val desc: String, val ref: String = "") {
    /** Share of the programme that has run, 0..1. */
    fun progress(now: Long = System.currentTimeMillis()): Float =
        if (end <= start) 0f else ((now - start).toFloat() / (end - start)).coerceIn(0f, 1f)

    /** "20:15 – 21:45" in the app's clock format and time zone. */
    fun timeText(): String { val f = Ui.hm(); return f.format(Date(start)) + " – " + f.format(Date(end)) }
}
