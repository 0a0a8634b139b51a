/*
 * Holds one playlist source with its login fields, converts it to and from a JSON object with the
 * same eight keys, and builds the M3U address to load and a display label from its type.
 */
package com.fenraro.player

import java.net.URLEncoder
import org.json.JSONObject

data class PlaylistEntry(
    val id: String,
    val name: String,
    val type: String,      // "M3U" | "XT" | "MAC" | "FILE"
    val url: String,
    val user: String = "",
    val pass: String = "",
    val epg: String = "",
    val ua: String = ""
) {
    fun m3uUrl(): String {
        if (type == "XT") {
            // Xtream logins get a query built from the trimmed, URL-encoded user and pass; every
            // other type uses the cleaned url.
            return Xtream.serverBase(url) + "/get.php?username=" + encodeComponent(user) +
                    "&password=" + encodeComponent(pass) + "&type=m3u_plus&output=ts"
        }
        return Net.cleanUrl(url)
    }

    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("name", name).put("type", type).put("url", url)
        .put("user", user).put("pass", pass).put("epg", epg).put("ua", ua)

    fun typeLabel(): String = when (type) {
        "XT" -> tr("Xtream-Login")
        "MAC" -> tr("MAC-Portal")
        "FILE" -> tr("M3U-Datei")
        else -> tr("M3U-Link")
    }

    companion object {
        private fun encodeComponent(s: String): String =
            URLEncoder.encode(s.trim(), "UTF-8")

        /**
         * Missing keys read as empty strings, and a missing type reads as M3U.
         */
        fun fromJson(o: JSONObject) = PlaylistEntry(
            id = o.optString("id"),
            name = o.optString("name"),
            type = o.optString("type", "M3U"),
            url = o.optString("url"),
            user = o.optString("user"),
            pass = o.optString("pass"),
            epg = o.optString("epg"),
            ua = o.optString("ua")
        )
    }
}
