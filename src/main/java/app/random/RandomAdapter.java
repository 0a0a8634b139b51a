/*
 * Forwards each overridden primitive to the java.util.Random returned by backingRandom, which is
 * fetched again on every call. nextBoundedInt is not overridden, so it still runs BaseRandom's
 * algorithm over these forwarded calls.
 */
package app.random;

import java.util.Random;

public abstract class RandomAdapter extends BaseRandom {

    @Override
    public final boolean nextBoolean() {
        return backingRandom().nextBoolean();
    }

    // Top bitCount bits of the next int; 0 when bitCount is 0.
    @Override
    public final int nextBits(int bitCount) {
        // Java masks shift counts to five bits, so bitCount 0 would shift by 32, which acts as 0.
        // The -bitCount >> 31 mask is 0 in that case and all ones for 1 to 32.
        return -bitCount >> 31 & backingRandom().nextInt() >>> 32 - bitCount;
    }

    @Override
    public final float nextFloat() {
        return backingRandom().nextFloat();
    }

    @Override
    public final int nextInt() {
        return backingRandom().nextInt();
    }

    @Override
    public final int nextInt(int until) {
        // Unlike nextBoundedInt, this uses Random.nextInt(bound), which throws
        // IllegalArgumentException for a bound of zero or less.
        return backingRandom().nextInt(until);
    }

    public abstract Random backingRandom();

    public RandomAdapter() {
        super(0);
    }
}
