/*
 * Wraps another InputStream with a fixed-size byte array. Reads are served from
 * buffer[position..limit), and when that range is empty fill() replaces the whole buffer with one
 * read from source before the read is retried. The eof flag is set at the end of the source, on a
 * failing source read, or by close(). Once it is set, every read returns -1 even if buffered bytes
 * remain. skip() drains the buffer first and hands the rest to source, and mark and reset are not
 * supported.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class BufferedInput extends InputStream
{
    public InputStream source;
    public boolean eof;
    public int limit;
    public int position;
    public final byte[] buffer;

    public BufferedInput(InputStream source, int bufferSize, String name)
    {
        this.source = source;
        buffer = new byte[bufferSize];
        toString();
    }

    public final int available() throws IOException
    {
        // Adds the bytes still in the buffer to what the source reports; e.g. 10 buffered and 50
        // from source gives 60.
        return this.limit - this.position + this.source.available();
    }

    public final int read() throws IOException
    {
        if (this.eof)
        {
            return -1;
        }
        else
        {
            int buffered;
            if ((buffered = this.limit - this.position) > 0)
            {
                return this.buffer[this.position++] & 255;
            }
            else
            {
                this.fill();
                return this.read();
            }
        }
    }

    public final int read(byte[] dest, int offset, int length) throws IOException
    {
        if (this.eof)
        {
            return -1;
        }
        else
        {
            int copied;
            // A zero length returns 0 without touching the source, as InputStream requires for
            // zero-length reads.
            if ((copied = this.copyFromBuffer(dest, offset, length)) > 0 || length == 0)
            {
                return copied;
            }
            else
            {
                this.fill();
                return this.read(dest, offset, length);
            }
        }
    }

    public final int read(byte[] dest) throws IOException
    {
        return this.read(dest, 0, dest.length);
    }

    public final long skip(long count) throws IOException
    {
        if (count < 1L)
        {
            return 0L;
        }
        else
        {
            int buffered;
            if (count <= (buffered = this.limit - this.position))
            {
                this.position = (int)(this.position + count);
                return count;
            }
            else
            {
                count -= buffered;
                this.position = this.limit;
                // Example: count 100 with 30 buffered empties the buffer and asks source to skip
                // 70, so the result is 30 plus whatever source actually skipped.
                return buffered + this.source.skip(count);
            }
        }
    }

    public final boolean markSupported()
    {
        return false;
    }

    public final void close() throws IOException
    {
        this.eof = true;
        this.source.close();
    }

    public final int fill() throws IOException
    {
        int count;
        try
        {
            if ((count = this.source.read(this.buffer)) == -1)
            {
                this.eof = true;
            }
            else
            {
                this.position = 0;
                this.limit = count;
            }

            return count;
        }
        catch (IOException e)
        {
            // A failed read also marks the stream ended before rethrowing, so later reads return
            // -1 instead of trying the source again.
            this.eof = true;
            throw e;
        }
    }

    public final int copyFromBuffer(byte[] dest, int offset, int length)
    {
        int buffered;
        if ((buffered = this.limit - this.position) > 0)
        {
            // Copies no more than is buffered; e.g. asking for 100 with 40 buffered copies 40 and
            // leaves the rest for the caller's next read.
            if (length > buffered)
            {
                length = buffered;
            }

            System.arraycopy(this.buffer, this.position, dest, offset, length);
            this.position += length;
            return length;
        }
        else
        {
            return 0;
        }
    }
}
