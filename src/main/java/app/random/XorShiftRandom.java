/*
 * Generates ints from a five-word xorshift state plus a counter that grows by 362437 on each call.
 * nextBits keeps the top bits of one nextInt, and the inherited bounded methods build on these
 * two.
 */
package app.random;

import java.io.Serializable;

public final class XorShiftRandom extends BaseRandom implements Serializable {
    public int x;
    public int y;
    public int z;
    public int w;
    public int v;
    public int addend;

    @Override
    public int nextBits(int bitCount) {
        int nextInt = nextInt();
        return -bitCount >> 31 & nextInt >>> (32 - bitCount);
    }

    @Override
    public int nextInt() {
        int t2 = x;
        t2 ^= t2 >>> 2;
        x = y;
        y = z;
        z = w;
        w = v;
        // w already holds the old v at this point, so the new v mixes the dropped x with the
        // previous newest word. Both int sums wrap on overflow.
        v = (t2 ^ (t2 << 1)) ^ (w ^ (w << 4));
        addend += 362437;
        return v + addend;
    }

    public XorShiftRandom() {
        super(0);
    }
}
