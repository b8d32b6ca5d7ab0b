/*
 * Wraps an InputStream with a fixed buffer that is filled by whole reads from the source.
 * Single-byte and array reads serve buffered bytes first and refill only when the buffer is empty.
 * skip and readFully take what is buffered, then go straight to the source. endOfStream is set by
 * end of data, a failed fill or close. Once set, read returns -1 and a non-empty readFully throws
 * EOFException.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ReadAheadInputStream extends InputStream {

    public InputStream source;
    public final byte[] buffer;
    public int bufferLength;
    public int bufferPos;
    public boolean endOfStream;

    public ReadAheadInputStream(InputStream source, int bufferSize, String name) {
        this.source = source;
        buffer = new byte[bufferSize];
        toString();
    }

    public final int available() throws IOException {
        // Counts the unread buffered bytes plus whatever the source reports.
        return (bufferLength - bufferPos) + source.available();
    }

    public final int read() throws IOException {
        if (endOfStream) {
            return -1;
        } else {
            int buffered = bufferLength - bufferPos;
            if (buffered > 0) {
                return buffer[bufferPos++] & 0xff;
            }
            // After fill, the recursive call either serves from the new buffer or, once
            // endOfStream is set, returns -1.
            fill();
            return read();
        }
    }

    public final int read(byte[] dest, int off, int len) throws IOException {
        if (endOfStream) {
            return -1;
        } else {
            int copied;
            // Returns only what is already buffered, at most len, without topping up from source;
            // a zero len returns 0.
            if ((copied = readBuffered(dest, off, len)) > 0 || len == 0) {
                return copied;
            }
            fill();
            return read(dest, off, len);
        }
    }

    public final int read(byte[] dest) throws IOException {
        return read(dest, 0, dest.length);
    }

    public final long skip(long n) throws IOException {
        // A zero or negative n skips nothing.
        if (n < 1L) {
            return 0L;
        } else {
            int buffered = bufferLength - bufferPos;

            // With 10 buffered and n = 25, bufferPos jumps to bufferLength and the result is 10
            // plus whatever source.skip(15) returns.
            if (n <= buffered) {
                bufferPos = (int) (bufferPos + n);
                return n;
            } else {
                long remaining = n - buffered;
                bufferPos = bufferLength;
                return buffered + source.skip(remaining);
            }
        }
    }

    public final void readFully(byte[] dest, int off, int len) throws EOFException, IOException {
        // Bounds are checked before anything is consumed, so a bad range leaves the buffer
        // untouched.
        if (off < 0 || len < 0 || off + len > dest.length) {
            throw new IndexOutOfBoundsException();
        }
        if (len < 1) {
            return;
        }
        if (endOfStream) {
            throw new EOFException();
        } else {
            int copied = readBuffered(dest, off, len);
            int remaining = len - copied;
            int pos = off + copied;
            // The loop repeats because source.read may return fewer bytes than asked. These bytes
            // bypass the buffer, which stays empty.
            while (remaining > 0) {
                int count;
                if ((count = source.read(dest, pos, remaining)) == -1) {
                    endOfStream = true;
                    throw new EOFException();
                }
                remaining -= count;
                pos += count;
            }

            return;
        }
    }

    public final void readFully(byte[] dest) throws EOFException, IOException {
        readFully(dest, 0, dest.length);
    }

    public final boolean markSupported() {
        return false;
    }

    public final void close() throws IOException {
        // End is marked before closing, so later reads return -1 even if source.close throws.
        endOfStream = true;
        source.close();
    }

    public final int fill() throws IOException {
        try {
            int count;
            // On -1 the positions are left alone. The calls in this class fill only when bufferPos
            // already equals bufferLength.
            if ((count = source.read(buffer)) == -1) {
                endOfStream = true;
            } else {
                bufferPos = 0;
                bufferLength = count;
            }
            return count;
        } catch (IOException ioexception) {
            endOfStream = true;
            throw ioexception;
        }
    }

    /**
     * Copies min(len, buffered) bytes and advances bufferPos; returns 0 when nothing is buffered.
     */
    public final int readBuffered(byte[] dest, int off, int len) {
        int buffered = bufferLength - bufferPos;
        if (buffered > 0) {
            if (len > buffered) {
                len = buffered;
            }
            System.arraycopy(buffer, bufferPos, dest, off, len);
            bufferPos += len;
            return len;
        } else {
            return 0;
        }
    }
}
