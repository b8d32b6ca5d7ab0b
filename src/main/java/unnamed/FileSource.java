package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads a file through a FileConnection and opens a fresh stream for every read. buffer is static,
 * so all instances share it.
 */
public final class FileSource {
    public FileConnection connection;
    private int offset;
    private static byte[] buffer;
    private boolean sequential;
    private InputStream stream = null;

    public FileSource(String path, boolean sequential) {
        this.sequential = sequential;
        this.offset = 0;
        // Each new instance replaces the shared buffer.
        buffer = new byte[8192];
        
        try {
            this.connection = (FileConnection)Connector.open(path, Connector.READ);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing file, or one that cannot be opened, is only logged, and construction still
        // completes.
        if (!exists()) {
            System.out.println(new StringBuffer().append("FILE NOT FOUND: ").append(path).toString());
        }
    }

    public final boolean exists() {
        return connection != null && connection.exists();
    }

    public final int readAt(byte[] buffer, int length, ResourceLoader callback) {
        InputStream in = null;
        try {
            in = connection.openInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            callback.onData(-1);
            return -1;
        }

        int bytesRead = 0;
        try {
            // reopen and read past what earlier calls already consumed
            byte[] skipBuffer = new byte[this.offset];
            for (int skipped = 0; skipped < this.offset && bytesRead >= 0; skipped += bytesRead)
                bytesRead = in.read(skipBuffer, skipped, this.offset - skipped);
            bytesRead = in.read(buffer, 0, length);
            // offset advances by the bytes read, so successive readAt calls return consecutive
            // chunks; at end of file (-1) it stays.
            if (bytesRead > 0)
                this.offset += bytesRead;
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        callback.onData(bytesRead);
        return bytesRead;
    }

    /**
     * Synchronized because the instance's stream is closed and reopened here. Sequential mode
     * reads through skipDelta in pieces of at most 8192 bytes: 20000 becomes 8192, 8192 and 3616.
     * Hitting end of file, or a stream that cannot be opened, returns -1 without calling back.
     */
    public final synchronized int readChunk(byte[] buffer, int length, Loader callback, int skipDelta) {
        try {
            if (stream != null) {
                stream.close();
            }
            stream = connection.openInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        int bytesRead = 0;
        int totalSkipped = 0;
        try {
            if (this.sequential) {
                while (totalSkipped < skipDelta) {
                    int remaining = skipDelta - totalSkipped;
                    int readSize = remaining < 8192 ? remaining : 8192;
                    int skipped = stream.read(this.buffer, 0, readSize);
                    if (skipped == -1) {
                        System.out.println("SKIPPED PAST EOF");
                        return -1;
                    }
                    totalSkipped += skipped;
                }
            } else {
                long skipped;
                while (totalSkipped < skipDelta && (skipped = stream.skip(skipDelta - totalSkipped)) > 0) {
                    totalSkipped += skipped;
                }
            }

            bytesRead = stream.read(buffer, 0, length);
            // A short read is only logged. The callback and the caller still get the actual count.
            if (bytesRead != length) {
                System.out.println("something fishy with the file");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        callback.onData(bytesRead);
        return bytesRead;
    }

    /**
     * Returns -1 when the size cannot be obtained. Sizes above Integer.MAX_VALUE do not fit the
     * int cast.
     */
    public final int size() {
        try {
            return (int)this.connection.fileSize();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
