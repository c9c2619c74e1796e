/*
 * Computes fixed-point vector length through a square root, and scales vectors to unit length by
 * it.
 */
package unnamed;

// 16.16 fixed-point vectors of two or three components
public final class VectorMath {

    public static final int length(int[] v) {
        long sum = 0L;
        for (int i = 0; i < v.length; i++)
            sum += (long) v[i] * v[i] >> 16;
        int shift = 0;
        // Each quartering of the sum halves its root, so shifting the root left by the count
        // restores the scale.
        while (sum > 0x7fffffffL) {
            sum >>= 2;
            shift++;
        }
        return FixedMath.sqrtFixed((int) sum) << shift;
    }

    public static final int normalize(int[] out, int[] in) {
        int length = length(in);
        if (length == 0)
            return 0;
        for (int i = 0; i < in.length; i++)
            out[i] = (int) (((long) in[i] << 16) / length);
        return length;
    }
}
