package unnamed;

public final class StringCodes {
    /**
     * The number in base 36.
     */
    public static final String encode(int value) {
        return Integer.toString(value, 36);
    }
}
