/*
 * Writes go through writeBits at the write position, and reads go through the inherited readers at
 * their own separate position.
 */
package unnamed;

/**
 * A BitStream that also writes whole fields and strings; length counts the bytes written.
 */
public final class DataBuffer extends BitStream {
    public int length;

    public DataBuffer(int capacity) {
        super(new byte[capacity]);
    }

    public DataBuffer(byte[] data) {
        super(data);
    }

    public final void writeField(int value, int bits) {
        writeBits(value, bits);
        // Whole bytes touched so far, rounded up: after 9 bits, length is 2.
        length = (bitLength() + 7) >> 3;
    }

    /**
     * Writes the UTF-8 bytes and then a zero byte, the form readString reads back; the platform
     * default encoding is used if UTF-8 is unsupported.
     */
    public final void writeString(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            writeField(bytes[i] & 0xFF, 8);
        }
        writeField(0, 8);
    }

    public final int capacity() {
        return data.length;
    }

    public final byte[] readBytes(int n) {
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) readBits(8);
        }
        return out;
    }
}
