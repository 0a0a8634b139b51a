/*
 * backingRandom casts whatever randoms.get() returns to Random on every call.
 */
package app.random

import java.util.Random

class IsolatedRandom : RandomAdapter() {
    @JvmField
    val randoms = ThreadLocalFormat(0)

    override fun backingRandom(): Random = randoms.get() as Random
}
