/*
 * pos stays -1 until the first read. That read parses the header, inflates every block into the
 * growing out array and sets size. Every later read only returns the next stored byte.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a gzip stream (RFC 1952) with its own inflater (RFC 1951: stored, fixed and dynamic
 * Huffman blocks), since CLDC has none. The first read inflates the whole member.
 */
public final class GzipInputStream extends InputStream {
    /**
     * The order in which RFC 1951 sends the code length code lengths.
     */
    private static final int[] ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
    private static final int[] LBASE = new int[29], LEXT = new int[29], DBASE = new int[30], DEXT = new int[30];
    private final InputStream in;
    private int bits, bitCount, size, pos = -1;
    private byte[] out = new byte[4096];

    static {
        // Builds base and extra-bit counts by accumulation; the last length code is set to 258
        // with no extra bits. Index 8 (code 265) gets base 11 with 1 extra bit, so it covers
        // lengths 11 to 12.
        for (int i = 0, l = 3, d = 1; i < 30; i++) {
            if (i < 29) {
                LEXT[i] = i < 8 || i == 28 ? 0 : (i - 4) >> 2;
                LBASE[i] = i == 28 ? 258 : l;
                l += 1 << LEXT[i];
            }
            DEXT[i] = i < 4 ? 0 : (i - 2) >> 1;
            DBASE[i] = d;
            d += 1 << DEXT[i];
        }
    }

    public GzipInputStream(InputStream in) {
        this.in = in;
    }

    public final int read() throws IOException {
        if (pos < 0) {
            inflate();
            pos = 0;
        }
        // Masked to 0..255 so a byte 0xFF is not mistaken for the end of the stream.
        return pos < size ? out[pos++] & 0xFF : -1;
    }

    public final void close() throws IOException {
        in.close();
    }

    private int next() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("gzip: truncated");
        }
        return b;
    }

    /** n bits, least significant first. */
    private int readBits(int n) throws IOException {
        while (bitCount < n) {
            // Whole bytes enter above the bits still held, so after any call fewer than 8 bits
            // stay buffered.
            bits |= next() << bitCount;
            bitCount += 8;
        }
        int v = bits & ((1 << n) - 1);
        bits >>>= n;
        bitCount -= n;
        return v;
    }

    private void put(int b) {
        if (size == out.length) {
            byte[] grown = new byte[size * 2];
            System.arraycopy(out, 0, grown, 0, size);
            out = grown;
        }
        out[size++] = (byte) b;
    }

    private void inflate() throws IOException {
        if (next() != 0x1f || next() != 0x8b || next() != 8) {
            throw new IOException("not gzip");
        }
        int flags = next();
        for (int i = 0; i < 6; i++) {
            next();
        }
        if ((flags & 4) != 0) {
            for (int n = next() | next() << 8; n > 0; n--) {
                next();
            }
        }
        // f takes 8 and then 16, skipping a zero-terminated name and comment when present.
        for (int f = 8; f <= 16; f <<= 1) {
            if ((flags & f) != 0) {
                while (next() != 0) {
                }
            }
        }
        if ((flags & 2) != 0) {
            readBits(16);
        }
        int last;
        do {
            last = readBits(1);
            int type = readBits(2);
            int[] lengths = new int[320];
            if (type == 0) {
                // Dropping the fewer than 8 buffered bits aligns to the next byte. The stored
                // length follows, then its complement, which is read only to skip it.
                bits = bitCount = 0;
                int n = readBits(16);
                for (readBits(16); n > 0; n--) {
                    put(next());
                }
            } else if (type == 1) {
                // Fixed lengths: 0-143 take 8, 144-255 take 9, 256-279 take 7, 280-287 take 8, and
                // the 30 entries from 288 take 5 as the distance code.
                for (int i = 0; i < 318; i++) {
                    lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : i < 288 ? 8 : 5;
                }
                codes(table(lengths, 0, 288), table(lengths, 288, 30));
            } else if (type == 2) {
                int nlen = readBits(5) + 257, ndist = readBits(5) + 1, ncode = readBits(4) + 4;
                for (int i = 0; i < ncode; i++) {
                    lengths[ORDER[i]] = readBits(3);
                }
                int[] code = table(lengths, 0, 19);
                // A fresh array, so the code length code's own lengths do not mix with the literal
                // and distance lengths read next.
                lengths = new int[320];
                // Literal and distance lengths are read as one run, so a repeat may cross from one
                // to the other. 16 repeats the previous length 3-6 times, 17 writes 3-10 zeros,
                // and 18 writes 11-138 zeros.
                for (int i = 0; i < nlen + ndist;) {
                    int sym = decode(code), rep, v = 0;
                    if (sym < 16) {
                        lengths[i++] = sym;
                        continue;
                    } else if (sym == 16) {
                        v = lengths[i - 1];
                        rep = 3 + readBits(2);
                    } else {
                        rep = sym == 17 ? 3 + readBits(3) : 11 + readBits(7);
                    }
                    while (rep-- > 0) {
                        lengths[i++] = v;
                    }
                }
                codes(table(lengths, 0, nlen), table(lengths, nlen, ndist));
            } else {
                throw new IOException("gzip: bad block");
            }
        } while (last == 0);
    }

    /** A canonical code: the count of each length 1..15, then the symbols ordered by code. */
    private static int[] table(int[] lengths, int off, int n) {
        // t[1..15] counts codes of each length and t[16..] lists symbols in code order. Lengths
        // 2,1,2 for symbols 0,1,2 give counts 1 and 2 and the order 1, 0, 2.
        int[] t = new int[16 + n], offs = new int[16];
        for (int i = 0; i < n; i++) {
            t[lengths[off + i]]++;
        }
        for (int len = 1; len < 15; len++) {
            offs[len + 1] = offs[len] + t[len];
        }
        for (int i = 0; i < n; i++) {
            if (lengths[off + i] != 0) {
                t[16 + offs[lengths[off + i]]++] = i;
            }
        }
        return t;
    }

    private int decode(int[] t) throws IOException {
        for (int len = 1, code = 0, first = 0, index = 0; len < 16; len++) {
            // Bits are added most significant first. first is the lowest code of the current
            // length, so code - first indexes that length's symbols. With the table above, bits 1
            // then 0 give code 2 at length 2, which is symbol 0.
            code |= readBits(1);
            if (code - t[len] < first) {
                return t[16 + index + code - first];
            }
            index += t[len];
            first = (first + t[len]) << 1;
            code <<= 1;
        }
        throw new IOException("gzip: bad code");
    }

    private void codes(int[] lit, int[] dist) throws IOException {
        for (int sym; (sym = decode(lit)) != 256;) {
            if (sym < 256) {
                put(sym);
            } else {
                int len = LBASE[sym - 257] + readBits(LEXT[sym - 257]);
                int d = decode(dist);
                d = DBASE[d] + readBits(DEXT[d]);
                // A distance reaching back before the first output byte throws.
                if (d > size) {
                    throw new IOException("gzip: bad distance");
                }
                // Copies byte by byte so an overlapping copy repeats itself: distance 1 with
                // length 4 writes the last byte four times.
                while (len-- > 0) {
                    put(out[size - d]);
                }
            }
        }
    }
}
