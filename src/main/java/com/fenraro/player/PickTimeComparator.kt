package com.fenraro.player

import java.util.Comparator

// Sendungen absteigend nach Beginn sortieren (spaeteste zuerst).
class PickTimeComparator : Comparator<Prog> {
    /**
     * Arguments are swapped to get descending order; equal starts give 0.
     */
    override fun compare(a: Prog, b: Prog): Int =
        compareValues(b.start, a.start)
}
