package unnamed;

import java.io.OutputStream;

public final class XmlWriter {
    public final OutputStream out;
    public final String encoding;
    public final int retries;

    public XmlWriter(OutputStream out, String encoding, int retries) {
        this.out = out;
        this.encoding = encoding;
        this.retries = retries;
    }
}
