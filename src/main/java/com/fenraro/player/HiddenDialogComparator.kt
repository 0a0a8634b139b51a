/*
 * Sorts pairs by their second string with case ignored; the first element is never compared.
 */
package com.fenraro.player

class HiddenDialogComparator() : Comparator<Pair<*, String>> {
    override fun compare(a: Pair<*, String>, b: Pair<*, String>): Int =
        compareValues(a.second.lowercase(), b.second.lowercase())
}
