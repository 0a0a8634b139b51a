package com.fenraro.player

import java.net.URLEncoder

/** Xtream Codes credentials. All Xtream URL building lives here. */
data class XtCreds(val server: String, val user: String, val pass: String) {
    /**
     * Only user and pass are encoded; server, action and extra go in as given, so "a b&c" becomes
     * "a+b%26c".
     */
    private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /** `…/player_api.php?username=..&password=..&action=<action>` plus any extra `&key=value` params. */
    fun api(action: String, extra: String = ""): String =
        "$server/player_api.php?username=${enc(user)}&password=${enc(pass)}&action=$action$extra"

    /** A timeshift.php URL for catchup playback of [sid] starting at [start] for [minutes]. */
    fun timeshiftPhp(sid: Int, start: String, minutes: Long): String =
        "$server/streaming/timeshift.php?username=${enc(user)}&password=${enc(pass)}&stream=$sid&start=$start&duration=$minutes"

    /** The base player_api URL (username+password, no action). */
    fun info(): String = "$server/player_api.php?username=${enc(user)}&password=${enc(pass)}"
    override fun equals(other: Any?): Boolean =
        other is XtCreds && server == other.server && user == other.user && pass == other.pass

    /**
     * Uses the same three fields as equals, so equal credentials hash alike.
     */
    override fun hashCode(): Int {
        return (server.hashCode() * 31 + user.hashCode()) * 31 + pass.hashCode()
    }
}
