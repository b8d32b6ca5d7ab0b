/*
 * Each typed reader is a fixed width passed to readBits, so the 16-bit readers differ only in how
 * they cast the result. Writes set or clear bits in place at writePos and never grow the array. A
 * read or write past its end throws ArrayIndexOutOfBoundsException. readString is the only reader
 * that first aligns to a byte and then scans for a zero terminator.
 */
package unnamed;

/**
 * Big-endian bit reader and writer over a byte array, most significant bit first. Reading and
 * writing keep separate positions; rewind and reset move only the reading one back to bit 0.
 */
public class BitStream {
    public byte[] data;
    private int readPos;
    private int writePos;

    public BitStream(byte[] data) {
        this.data = data;
    }

    public final int readBits(int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            // readPos >> 3 picks the byte and 7 - (readPos & 7) the bit within it: bit 10 is the
            // third most significant bit of byte 1.
            int bit = (data[readPos >> 3] >> (7 - (readPos & 7))) & 1;
            value = (value << 1) | bit;
            readPos++;
        }
        return value;
    }

    public final int readUnsigned(int n) {
        return readBits(n);
    }

    public final int readSignedBits(int n) {
        if (n == 0) {
            return 0;
        }
        int value = readBits(n);
        // Two's complement of the width: n = 4 with bits 1100 gives 12 - 16 = -4; at 32 bits the
        // int already carries the sign.
        if (n < 32 && (value & (1 << (n - 1))) != 0) {
            value -= 1 << n;
        }
        return value;
    }

    public final char readChar() {
        return (char) readBits(16);
    }

    public final char readUnsignedShort() {
        return (char) readBits(16);
    }

    public final short readShort() {
        return (short) readBits(16);
    }

    public final int readInt() {
        return readBits(32);
    }

    public final long readLong() {
        // Zero-extended, so 32 set bits give 4294967295 rather than -1.
        return readBits(32) & 0xFFFFFFFFL;
    }

    public final int readValue() {
        return readUnsignedShort();
    }

    public final int readCode() {
        return readBits(8);
    }

    public final String readString() {
        align();
        int start = readPos >> 3;
        int end = start;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        // Moves past the zero byte; with no terminator, end is data.length, leaving readPos one
        // byte beyond the array.
        readPos = (end + 1) << 3;
        return IoUtil.decodeUtf8(data, start, end - start);
    }

    public final void skip() {
        readString();
    }

    public final void skipHeader() {
    }

    public final void align() {
        // Rounds up to a multiple of 8: 9 becomes 16, and 8 stays 8.
        readPos = (readPos + 7) & ~7;
    }

    public final void alignToByte() {
        align();
    }

    public final void reset() {
        readPos = 0;
    }

    public final void rewind() {
        readPos = 0;
    }

    public final int position() {
        // A partly read byte counts as read: readPos 9 gives 2.
        return (readPos + 7) >> 3;
    }

    public final int length() {
        return data.length;
    }

    public final int remaining() {
        return length() - position();
    }

    public final void writeBits(int value, int n) {
        for (int i = n - 1; i >= 0; i--) {
            writeBit(((value >>> i) & 1) != 0);
        }
    }

    public final void writeBit(boolean bit) {
        int mask = 1 << (7 - (writePos & 7));
        if (bit) {
            data[writePos >> 3] |= mask;
        } else {
            data[writePos >> 3] &= ~mask;
        }
        writePos++;
    }

    public final int bitLength() {
        return writePos;
    }
}
