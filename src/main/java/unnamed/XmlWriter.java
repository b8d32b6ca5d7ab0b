/*
 * Builds XML text in a buffer: start opens an element and leaves its tag open so attribute calls
 * can add to it, and the next start or end closes that tag, with end writing either /> or a
 * closing tag. The open names are kept on a stack, so calls must nest: each start needs one end.
 * flush encodes the buffer to the stream and empties it.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes a request as XML: elements with attributes, nested by start and end; flush sends the
 * text to the stream in the encoding.
 */
public final class XmlWriter {
    public final OutputStream out;
    public final String encoding;
    public final int retries;
    private final StringBuffer text = new StringBuffer();
    private final Vector open = new Vector();
    /** A start tag is still open for attributes. */
    private boolean inTag;

    public XmlWriter(OutputStream out, String encoding, int retries) {
        this.out = out;
        this.encoding = encoding;
        this.retries = retries;
        text.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>");
    }

    public final XmlWriter start(String name) {
        // A child element follows, so the parent's start tag is closed first;
        // start("a").start("b").end().end() gives <a><b/></a>.
        if (inTag) {
            text.append('>');
        }
        text.append('<').append(name);
        open.addElement(name);
        inTag = true;
        return this;
    }

    /**
     * A null value writes nothing.
     */
    public final XmlWriter attribute(String name, String value) {
        if (value != null) {
            text.append(' ').append(name).append("=\"");
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '<') {
                    text.append("&lt;");
                } else if (c == '&') {
                    text.append("&amp;");
                } else if (c == '"') {
                    text.append("&quot;");
                } else {
                    text.append(c);
                }
            }
            text.append('"');
        }
        return this;
    }

    public final XmlWriter attribute(String name, int value) {
        return attribute(name, String.valueOf(value));
    }

    public final XmlWriter end() {
        // An end with no element open throws NoSuchElementException from Vector.lastElement.
        String name = (String) open.lastElement();
        open.removeElementAt(open.size() - 1);
        if (inTag) {
            text.append("/>");
        } else {
            text.append("</").append(name).append('>');
        }
        inTag = false;
        return this;
    }

    public final void flush() throws IOException {
        out.write(text.toString().getBytes(encoding));
        // The XML declaration from the constructor goes out only with the first flush, since the
        // buffer is cleared here.
        text.setLength(0);
    }
}
