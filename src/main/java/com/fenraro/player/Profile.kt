/*
 * Converts a viewer profile to and from JSON with matching keys.
 */
package com.fenraro.player

import org.json.JSONObject

data class Profile(val id: Int, val name: String, val color: Int, val kids: Boolean) {
    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("name", name).put("color", color).put("kids", kids)

    companion object {
        fun fromJson(o: JSONObject) = Profile(
            id = o.optInt("id"),
            name = o.optString("name"),
            color = o.optInt("color", 0xFF0A84FF.toInt()),
            kids = o.optBoolean("kids")
        )
    }
}
