package unnamed;

/**
 * A display filter: the listed values are shown when the key is non-zero and hidden otherwise.
 */
public final class Filter {
    private final short key;
    private final int[] values;

    public Filter(short key, int n, int[] values) {
        this.key = key;
        this.values = new int[n];
        System.arraycopy(values, 0, this.values, 0, n);
    }

    public final boolean matches(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    public final boolean isEnabled() {
        return key != 0;
    }
}
