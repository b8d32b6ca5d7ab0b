/*
 * Static helpers for byte and text handling: optional UTF writing, percent-encoding of strings as
 * UTF-8, listing files by suffix under each file-system root, and UTF-8 decoding of a byte range.
 * listFiles walks the roots and hands each directory to collectFiles, which adds full paths to a
 * shared Sink. The percent encoder emits each byte through appendHexByte.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class IoUtil {

	/**
	 * Writes s only when it is non-null and non-empty and reports whether it did, so a reader must
	 * learn from elsewhere whether a value follows.
	 */
	public static final boolean writeOptionalUTF(String s, DataOutput target)
			throws IOException {
		if (s != null && s.length() > 0) {
			target.writeUTF(s);
			return true;
		}
		return false;
	}

	/**
	 * Percent-encodes s into accumulator. Letters, digits and - _ . ~ pass through; other chars
	 * become their one-, two- or three-byte UTF-8 sequence, one %XX per byte. For example 'é'
	 * (0xE9) gives 0xC3 and 0xA9, so "%C3%A9"; a space gives "%20".
	 */
	public static final void encodeUrl(String s, StringBuffer accumulator) {
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
					|| (c >= '0' && c <= '9') || c == '-' || c == '_'
					|| c == '.' || c == '~') {
				accumulator.append(c);
			} else if ((c >= 0x01) && (c <= 0x7F)) {
				byte b = (byte) c;
				appendHexByte(b, accumulator);
			} else if (c <= 0x07FF) {
				byte b = (byte) (0xC0 | (0x1F & (c >> 6)));
				appendHexByte(b, accumulator);
				b = (byte) (0x80 | (0x3F & c));
				appendHexByte(b, accumulator);
			} else {
				byte b = (byte) (0xE0 | (0x0F & (c >> 12)));
				appendHexByte(b, accumulator);
				b = (byte) (0x80 | (0x3F & (c >> 6)));
				appendHexByte(b, accumulator);
				b = (byte) (0x80 | (0x3F & c));
				appendHexByte(b, accumulator);
			}
		}
	}

	/**
	 * Writes %XX with uppercase hex digits; masking with 0xf0 and 0xf removes the sign extension
	 * of b, so 0xC3 becomes "%C3".
	 */
	private static void appendHexByte(byte b, StringBuffer buf) {
		String hexDigits = "0123456789ABCDEF"; //$NON-NLS-1$
		buf.append("%"); //$NON-NLS-1$
		buf.append(hexDigits.charAt((b & 0xf0) >> 4));
		buf.append(hexDigits.charAt(b & 0xf));
	}

	/**
	 * Returns null if the roots cannot be listed for security reasons. Otherwise it returns every
	 * match of "*" + suffix in each root's "Other/" folder, as full file URLs. A root that fails
	 * is skipped, since the count from collectFiles is not checked.
	 */
	public static final String[] listFiles(String suffix) {
		Enumeration roots;
		try {
			roots = FileSystemRegistry.listRoots();
		} catch (SecurityException e) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		Sink dest = new Sink();
		if (roots != null) {
			while (roots.hasMoreElements()) {
				buf.setLength(0);
				buf.append("file:///"); //$NON-NLS-1$
				buf.append((String) roots.nextElement());
				buf.append("Other/"); //$NON-NLS-1$
				collectFiles(buf.toString(), "*" + suffix, dest); //$NON-NLS-1$
			}
		}
		String result[] = new String[dest.size];
		dest.copyInto(result);
		return result;
	}

	/**
	 * Lists directory: all entries when mask is null, otherwise matches of mask without hidden
	 * files. It adds directory + name to sink for each entry and returns the count, or -1 when the
	 * target is not a directory or anything throws. The connection is closed in the finally block,
	 * and close errors are ignored.
	 */
	private static int collectFiles(String directory, String mask, Sink sink) {
		FileConnection directoryConnection = null;
		int num = 0;
		try {
			try {
				directoryConnection = (FileConnection) Connector.open(directory,
						Connector.READ);
				if (directoryConnection.isDirectory()) {
					Enumeration e = null;
					if (mask != null) {
						e = directoryConnection.list(mask, false);
					} else {
						e = directoryConnection.list();
					}
					StringBuffer buf = new StringBuffer();
					while (e.hasMoreElements()) {
						buf.setLength(0);
						buf.append(directory);
						buf.append((String) e.nextElement());
						sink.add(buf.toString());
						++num;
					}
					return num;
				} else {
					return -1;
				}
			} finally {
				if (directoryConnection != null) {
					try {
						directoryConnection.close();
					} catch (IOException ignored) {
					}
				}
			}
		} catch (IOException e) {
			return -1;
		} catch (SecurityException e) {
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Decodes len bytes from offset as UTF-8. When the range ends in an ASCII byte right after a
	 * byte with the high bit set, it decodes one extra zero byte and drops the last char. For
	 * example, C3 A9 41 decodes as C3 A9 41 00 to "éA" plus a NUL, and "éA" is returned.
	 */
	public static final String decodeUtf8(byte[] bytes, int offset, int len) {
		try {
			if (len < 2) {
				return new String(bytes, offset, len, "UTF-8"); //$NON-NLS-1$
			}
			if ((bytes[offset + len - 1] & 0x80) == 0
					&& (bytes[offset + len - 2] & 0x80) != 0) {
				String decoded;
				if (offset + len < bytes.length) {
					byte firstExtra = bytes[offset + len];
					// Borrows the byte after the range and restores it, so the caller's array is
					// briefly changed; when there is no such byte, a padded copy is used instead.
					bytes[offset + len] = 0;
					decoded = new String(bytes, offset, len + 1, "UTF-8"); //$NON-NLS-1$
					bytes[offset + len] = firstExtra;
				} else {
					byte[] padded = new byte[len + 1];
					System.arraycopy(bytes, offset, padded, 0, len);
					decoded = new String(padded, 0, len + 1, "UTF-8"); //$NON-NLS-1$
				}
				return decoded.substring(0,
						decoded.length() - 1);
			} else {
				return new String(bytes, offset, len, "UTF-8"); //$NON-NLS-1$
			}
		} catch (UnsupportedEncodingException e) {
			// A missing UTF-8 charset is turned into an Error, so callers handle no checked
			// exception.
			throw new Error(
					"No UTF-8 support: " + e.getMessage()); //$NON-NLS-1$
		}
	}
}
