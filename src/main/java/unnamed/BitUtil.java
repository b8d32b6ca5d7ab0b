package unnamed;

public final class BitUtil {
    /**
     * Bits needed for the value: 300 gives 9, 0 gives 0.
     */
    public static final int bitLength(int value) {
        int n = 0;
        while (value != 0) {
            value >>>= 1;
            n++;
        }
        return n;
    }
}
