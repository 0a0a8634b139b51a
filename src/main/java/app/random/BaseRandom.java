/*
 * Derives bounded ints, booleans and floats from the two abstract primitives nextBits and nextInt,
 * so a subclass defines the whole sequence by implementing only those two.
 */
package app.random;

import android.os.Build;

public abstract class BaseRandom {
    static {
        // Runs once at class load.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // The instance is not kept, so only its constructor's effects matter, and only below
            // API level 34.
            new IsolatedRandom();
        }
    }

    public BaseRandom() {}

    public abstract int nextBits(int bitCount);

    public abstract int nextInt();
    
    public int nextBoundedInt(final int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException((new StringBuilder()).append("Random range is empty: [").append(0).append(", ").append(bound).append(").").toString());
        } else if (bound <= 0 && bound != Integer.MIN_VALUE) {
            int rn;
            do {
                rn = this.nextInt();
            } while (rn < 0 || rn >= bound);

            return rn;
        } else if ((-bound & bound) == bound) {
            // A power-of-two bound needs no rejection: bound 8 gives 31 - 28 = 3 bits, so the
            // result is 0 to 7.
            return this.nextBits(31 - Integer.numberOfLeadingZeros(bound));
        } else {
            int bits;
            int value;
            do {
                // The unsigned shift keeps 31 non-negative bits. The loop redraws the top partial
                // block: for bound 3 and bits 2147483647, value is 1, and 2147483646 + 2 overflows
                // to a negative number.
                bits = this.nextInt() >>> 1;
                value = bits % bound;
            } while (bits - value + (bound - 1) < 0);

            return value;
        }
    }

    public boolean nextBoolean() {
        return nextBits(1) != 0;
    }

    public float nextFloat() {
        // 24 random bits divided by 2^24 give a float in [0, 1).
        return nextBits(24) / 1.6777216E7F;
    }

    public int nextInt(final int until) {
        return nextBoundedInt(until);
    }

    // Used by subclasses; the argument is ignored.
    public BaseRandom(int i) {}
}
