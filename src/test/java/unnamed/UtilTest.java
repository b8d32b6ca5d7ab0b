/*
 * Unit checks for the helpers: wrapping and splitting measured with a windowless emulator font,
 * URL and UTF-8 coding, optional strings, null-terminated strings, dates, the entry store round
 * trip, the object queue, two read-ahead streams and the checksum stream.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.zip.Adler32;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class UtilTest {
    /**
     * In UTF-8 each ä and é is two bytes, which the offset checks below count on.
     */
    static byte[] utf8(String s) throws Exception {
        return s.getBytes("UTF-8");
    }

    @Test
    public void textIsWrappedWithTheDeviceFont() throws Exception {
        // A device without a window, set before any Font call below, so that widths come from the
        // J2SE font manager.
        EmulatorContext ctx = new EmulatorContext() {
            DisplayComponent dc = new NoUiDisplayComponent();
            InputMethod im = new J2SEInputMethod();
            DeviceDisplay dd = new J2SEDeviceDisplay(this);
            FontManager fm = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return dc;
            }

            public InputMethod getDeviceInputMethod() {
                return im;
            }

            public DeviceDisplay getDeviceDisplay() {
                return dd;
            }

            public FontManager getDeviceFontManager() {
                return fm;
            }

            public InputStream getResourceAsStream(String name) {
                return getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        DeviceFactory.setDevice(DeviceImpl.create(ctx, getClass().getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        Font font = Font.getDefaultFont();
        String text = "Turn left at Kungsgatan then follow Sveavägen north";
        // The width of the first four words forces three or more lines; rejoining them with single
        // spaces must give the text back, so each break drops exactly one space, and every line
        // must fit.
        int w = font.stringWidth("Turn left at Kungsgatan");
        String[] lines = TextWrap.wrap(text, font, w, w);
        assertTrue(lines.length > 2);
        assertEquals(text, String.join(" ", lines));
        for (String l : lines) {
            assertTrue(l, font.stringWidth(l) <= w);
        }
        // A newline forces a break, and the space after it is dropped.
        assertArrayEquals(new String[] { "Home", "Street 1" }, TextWrap.wrap("Home\n Street 1", font, w, w));
        // Pieces are trimmed and empty ones dropped, yet a string with no separator comes back
        // untrimmed.
        assertArrayEquals(new String[] { "a", "b", "c" }, TextWrap.split(" a,b,, c ", ','));
        assertArrayEquals(new String[] { " a " }, TextWrap.split(" a ", ','));

        String longText = text + " " + text + " " + text;
        // lineBreaks is private, so it is read by reflection; its used entries end at the first
        // zero, each sits at a space or at the text end, and the last equals the text length.
        TextLineBreaker breaker = new TextLineBreaker(longText, 50);
        breaker.computeLineBreaks();
        Field f = TextLineBreaker.class.getDeclaredField("lineBreaks");
        f.setAccessible(true);
        int[] breaks = (int[]) f.get(breaker);
        int last = 0;
        for (int b : breaks) {
            if (b == 0) {
                break;
            }
            assertTrue(b == longText.length() || longText.charAt(b) == ' ');
            last = b;
        }
        assertEquals(longText.length(), last);
        breaker.elapse(10);
        assertEquals(-11, breaker.timeLeft);
    }

    @Test
    public void encodingsAndDates() throws Exception {
        StringBuffer url = new StringBuffer();
        // Non-ASCII characters become their UTF-8 bytes in hex (ä as %C3%A4, € as %E2%82%AC);
        // space and '/' are encoded, '~' is kept.
        IoUtil.encodeUrl("Sveavägen 1/a~\u20ac", url);
        assertEquals("Sveav%C3%A4gen%201%2Fa~%E2%82%AC", url.toString());
        // Byte offsets: x 0, ä 1-2, 1 at 3, ä 4-5, 1 at 6, so (offset 1, length 3) and (4, 3) each
        // give "ä1".
        byte[] b = utf8("xä1ä1");
        assertEquals("ä1", IoUtil.decodeUtf8(b, 1, 3));
        assertEquals("ä1", IoUtil.decodeUtf8(b, 4, 3));
        assertEquals("x", IoUtil.decodeUtf8(b, 0, 1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // Empty and null return false and write nothing: the stream ends up holding only "ä", as
        // the length 2 and its two bytes.
        assertFalse(IoUtil.writeOptionalUTF("", data) || IoUtil.writeOptionalUTF(null, data));
        assertTrue(IoUtil.writeOptionalUTF("ä", data));
        assertArrayEquals(new byte[] { 0, 2, (byte) 0xC3, (byte) 0xA4 }, out.toByteArray());

        // Reading stops at the zero byte; the last string ends with the data, without one.
        NullTerminatedReader r = new NullTerminatedReader(utf8("Göta\0x"));
        assertEquals("Göta", r.readString());
        assertEquals("x", r.readString());

        Calendar c = Calendar.getInstance();
        // Calendar months count from 0, so 8 is September; day and month are padded to two digits.
        c.set(2024, 8, 5);
        assertEquals("2024-09-05", DateFormatter.formatDate(c));
        c.set(2024, 11, 25);
        assertEquals("2024-12-25", DateFormatter.formatDate(c));
    }

    /**
     * An entry record: big-endian direction, change and status ints, one origin byte, the id in
     * UTF-8 and a closing zero byte.
     */
    static byte[] entry(int direction, int change, int status, int origin, String id) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(direction);
        d.writeInt(change);
        d.writeInt(status);
        d.write(origin);
        d.write(utf8(id));
        d.write(0);
        return out.toByteArray();
    }

    @Test
    public void entryStoreAndQueueKeepTheirItems() throws Exception {
        EntryStore store = new EntryStore(), copy = new EntryStore();
        ByteArrayOutputStream two = new ByteArrayOutputStream();
        two.write(entry(-90, 5, 2, 1, "W1"));
        two.write(entry(180, -3, 7, 2, "W22"));
        store.deserialize(two.toByteArray());
        // Read back into a second store, both entries survive; getEntry gives {origin, direction,
        // change}, and a removed id has status -1.
        copy.deserialize(store.serialize());
        assertArrayEquals(new int[] { 1, -90, 5 }, copy.getEntry("W1"));
        assertArrayEquals(new int[] { 2, 180, -3 }, copy.getEntry("W22"));
        assertEquals(7, copy.getStatus("W22"));
        copy.removeByOrigin((byte) 1);
        assertFalse(copy.contains("W1"));
        assertEquals(-1, copy.getStatus("W1"));

        // The queue takes null as an item and removes by equality, null included; poll gives the
        // one item left, then null once empty.
        ObjectQueue q = new ObjectQueue();
        q.add("a");
        q.add(null);
        q.add("b");
        assertTrue(q.remove(null) && q.remove("b"));
        assertFalse(q.remove("c"));
        assertEquals("a", q.poll());
        assertTrue(q.isEmpty());
        assertNull(q.poll());
    }

    @Test
    public void streamsBufferSkipAndEnd() throws Exception {
        byte[] ten = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, got = new byte[10];
        // After read() takes byte 0, a bulk read of up to 10 returns only 1, 2 and 3, the rest of
        // the first four read ahead.
        ReadAheadInputStream ahead = new ReadAheadInputStream(new ByteArrayInputStream(ten), 4, null);
        BufferedInput buffered = new BufferedInput(new ByteArrayInputStream(ten), 4, null);
        assertEquals(0, ahead.read());
        assertEquals(0, buffered.read());
        // a zero length reads nothing and keeps what is buffered
        assertEquals(0, ahead.read(got, 0, 0));
        assertEquals(0, buffered.read(got, 0, 0));
        assertEquals(3, ahead.read(got, 0, 10));
        assertEquals(3, buffered.read(got, 0, 10));
        assertEquals(2, ahead.skip(2));
        assertEquals(2, buffered.skip(2));
        ahead.readFully(got, 0, 3);
        assertArrayEquals(new byte[] { 6, 7, 8 }, new byte[] { got[0], got[1], got[2] });
        assertEquals(6, buffered.read());
        assertEquals(9, ahead.read());
        // At the end read gives -1, and readFully throws EOFException rather than returning short.
        assertEquals(-1, ahead.read());
        try {
            ahead.readFully(got);
            fail();
        } catch (EOFException e) {
        }
        // Bytes 0 to 6 are consumed, so 7, 8 and 9 remain, then -1.
        assertEquals(3, buffered.read(got));
        assertEquals(-1, buffered.read(got));

        byte[] bytes = utf8("é map data");
        ChecksumInputStream sum = new ChecksumInputStream(new ByteArrayInputStream(bytes));
        // 0xC3 is the first byte of é; "é map data" is 11 bytes, so the 10-byte array takes the
        // other 10.
        assertEquals(0xC3, sum.read());
        assertEquals(bytes.length - 1, sum.read(got));
        assertEquals(-1, sum.read());
        Adler32 adler = new Adler32();
        adler.update(bytes);
        // The digest is the Adler-32 of every byte read, compared as an int.
        assertEquals((int) adler.getValue(), sum.digest.value);
    }
}
