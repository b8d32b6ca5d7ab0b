package unnamed;

/**
 * Adler-32 checksum of the bytes passed in; value holds the checksum so far.
 */
public final class Digest {
    private int a = 1;
    private int b = 0;
    public int value = 1;

    public final int update(byte data) {
        a = (a + (data & 0xFF)) % 65521;
        b = (b + a) % 65521;
        value = (b << 16) | a;
        return data & 0xFF;
    }

    public final void update(byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            update(data[offset + i]);
        }
    }
}
