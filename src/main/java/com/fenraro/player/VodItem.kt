/*
 * Nine read-only fields form a value whose generated equals, hashCode and copy cover all of them.
 */
package com.fenraro.player

data class VodItem(
    val id: Int,
    val name: String,
    val poster: String?,
    val rating: String,
    val year: String,
    val category: String,
    val ext: String,
    val series: Boolean,
    val added: Long
)
