package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class GzipInputStream extends InputStream {
    private final InputStream in;

    public GzipInputStream(InputStream in) {
        this.in = in;
    }

    public final int read() throws IOException {
        // TODO: Map: tiles fetched from the server, parsed and drawn; offline map file
        return -1;
    }
}
