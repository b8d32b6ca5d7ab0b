/*
 * Reads a whole server reply into memory, decodes it with the given encoding and parses it in one
 * pass into two parallel vectors: element names and their attribute tables. The scan cursor pos is
 * shared by parse, name, skipSpace and expect, so each one continues where the last stopped. The
 * constructor then takes the numeric codes and the data string from the root's attributes. Any
 * malformed markup, unknown entity or non-numeric code ends in a ParseException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A reply of the server, read whole. It is XML whose root element "reply" carries status, error,
 * data and detail; the elements are kept in document order (the root first) as their names and
 * their attributes by name. Text between tags is not kept. A reply that is no such XML throws a
 * ParseException.
 */
public final class ResponseReader {
    /**
     * The root's status attribute; 0 when absent.
     */
    public int status;
    public int errorCode;
    public String errorData;
    public int detailCode;
    /**
     * Parallel to attributes: index i of each vector describes the same element, and index 0 is
     * always the root once parsing succeeds.
     */
    public final Vector names = new Vector();
    public final Vector attributes = new Vector();
    /**
     * The decoded reply, kept only for parsing; pos is the index where the next scan step starts.
     */
    private String text;
    private int pos;

    /**
     * Reads the stream to its end before parsing, so the caller's stream is fully drained once
     * this returns.
     */
    public ResponseReader(InputStream in, String encoding) throws ParseException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        text = new String(bytes.toByteArray(), encoding);
        parse();
        // parse throws unless at least one element was read, so elementAt(0) always exists here.
        if (!"reply".equals(names.elementAt(0))) {
            throw new ParseException("not a reply");
        }
        Hashtable root = (Hashtable) attributes.elementAt(0);
        status = number(root, "status");
        errorCode = number(root, "error");
        errorData = (String) root.get("data");
        detailCode = number(root, "detail");
    }

    /**
     * The attribute as a number, 0 when there is none.
     */
    public static final int number(Hashtable attributes, String name) throws ParseException {
        String s = (String) attributes.get(name);
        try {
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new ParseException(name);
        }
    }

    /**
     * Keeps a stack of open element names to pair end tags with start tags. For example, <reply
     * status="1"><row name="a"/></reply> pushes reply, adds row without pushing it because it
     * closes itself, then pops reply. That leaves names [reply, row] and an empty stack.
     */
    private void parse() throws ParseException {
        Vector open = new Vector();
        int lt;
        while ((lt = text.indexOf('<', pos)) >= 0) {
            pos = lt + 1;
            if (text.startsWith("?", pos) || text.startsWith("!--", pos)) {
                String end = text.charAt(pos) == '?' ? "?>" : "-->";
                // pos is left at the start of the terminator rather than past it; the next search
                // for '<' still moves on correctly.
                pos = text.indexOf(end, pos);
                if (pos < 0) {
                    throw new ParseException("unended " + end);
                }
            } else if (text.startsWith("/", pos)) {
                pos++;
                if (open.isEmpty() || !name().equals(open.lastElement())) {
                    throw new ParseException("unmatched end tag at " + lt);
                }
                open.removeElementAt(open.size() - 1);
                skipSpace();
                expect('>');
            } else {
                // An empty stack after the first element means the root has closed, so any further
                // start tag is a second root.
                if (open.isEmpty() && !names.isEmpty()) {
                    throw new ParseException("second root at " + lt);
                }
                String name = name();
                Hashtable a = new Hashtable();
                names.addElement(name);
                attributes.addElement(a);
                while (true) {
                    skipSpace();
                    if (text.startsWith("/>", pos)) {
                        pos += 2;
                        break;
                    } else if (text.startsWith(">", pos)) {
                        pos++;
                        open.addElement(name);
                        break;
                    }
                    String key = name();
                    skipSpace();
                    expect('=');
                    skipSpace();
                    // When the input ends here, a space stands in as the quote, which then fails
                    // the check below.
                    char quote = pos < text.length() ? text.charAt(pos) : ' ';
                    int end = text.indexOf(quote, pos + 1);
                    if ((quote != '"' && quote != '\'') || end < 0) {
                        throw new ParseException("bad attribute " + key);
                    }
                    a.put(key, unescape(text.substring(pos + 1, end)));
                    pos = end + 1;
                }
            }
        }
        if (names.isEmpty() || !open.isEmpty()) {
            throw new ParseException("no whole element");
        }
    }

    /**
     * Accepts letters, digits and _ - : . only, and needs at least one of them, so an empty name
     * throws.
     */
    private String name() throws ParseException {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (!(Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c) || c == '_'
                    || c == '-' || c == ':' || c == '.')) {
                break;
            }
            pos++;
        }
        if (pos == start) {
            throw new ParseException("no name at " + pos);
        }
        return text.substring(start, pos);
    }

    private void skipSpace() {
        // Every character up to and including the space counts as whitespace, control characters
        // included.
        while (pos < text.length() && text.charAt(pos) <= ' ') {
            pos++;
        }
    }

    private void expect(char c) throws ParseException {
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw new ParseException(c + " expected at " + pos);
        }
        pos++;
    }

    /**
     * Decodes only the five predefined entities, for example "a&lt;b" becomes "a<b". A '&' with no
     * later ';', or any other entity, throws.
     */
    private static String unescape(String s) throws ParseException {
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                int end = s.indexOf(';', i);
                String e = end < 0 ? "" : s.substring(i + 1, end);
                if (e.equals("lt")) {
                    c = '<';
                } else if (e.equals("gt")) {
                    c = '>';
                } else if (e.equals("amp")) {
                    c = '&';
                } else if (e.equals("quot")) {
                    c = '"';
                } else if (e.equals("apos")) {
                    c = '\'';
                } else {
                    throw new ParseException("entity " + e);
                }
                i = end;
            }
            buf.append(c);
        }
        return buf.toString();
    }
}
