package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Random source backed by the calling thread's [ThreadLocalRandom].
 */
class ThreadLocalRandomSource : RandomAdapter() {

    // Each call returns the current thread's own generator.
    override fun backingRandom(): Random = ThreadLocalRandom.current()

    // Returns a value in [0, bound).
    override fun nextBoundedInt(bound: Int): Int {
        // Throws IllegalArgumentException when bound is zero or negative. The generator is fetched
        // on each call, not cached.
        return ThreadLocalRandom.current().nextInt(0, bound)
    }
}
