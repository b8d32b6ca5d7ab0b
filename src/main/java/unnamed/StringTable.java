package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The application's texts by id, read from the strings file of the configured language: UTF-8
 * lines "id text", where "\n" in a text stands for a line break. Images come from the packed image
 * files: a short count, then each image as a short length and its PNG bytes.
 */
public class StringTable {
    private final Hashtable texts = new Hashtable();
    private final ResourceStreams streams = new ResourceStreams();

    public static final InputStream open(String path) throws IOException {
        InputStream in = StringTable.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        return in;
    }

    public final void load() throws IOException {
        DataInputStream in = streams.openStream(6);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        in.close();
        String all = new String(bytes.toByteArray(), "UTF-8");
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            String line = all.substring(start, end);
            int space = line.indexOf(' ');
            if (space > 0) {
                texts.put(new Integer(Integer.parseInt(line.substring(0, space))), unescape(line.substring(space + 1)));
            }
            start = end + 1;
        }
    }

    private static String unescape(String s) {
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
                buf.append('\n');
                i++;
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * The text of the id, or "#id" when the file has none.
     */
    public final String get(short id) {
        String s = (String) texts.get(new Integer(id));
        return s != null ? s : "#" + id;
    }

    public final Image getImage(int index) {
        return readImage(0, index);
    }

    public final Image getIcon(int index) {
        return readImage(1, index);
    }

    private Image readImage(int type, int index) {
        try {
            DataInputStream in = streams.openStream(type);
            try {
                int count = in.readShort();
                for (int i = 0; i < count; i++) {
                    byte[] png = new byte[in.readShort()];
                    in.readFully(png);
                    if (i == index) {
                        return Image.createImage(png, 0, png.length);
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // no such image
        }
        return null;
    }
}
