/*
 * Reads zero-terminated UTF-8 strings from a byte buffer. Each read moves the shared offset past
 * the terminator, so repeated readString calls walk through consecutive strings.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class NullTerminatedReader {

	public byte[] data;

	public int offset;

	public NullTerminatedReader(byte[] buffer) {
		data = buffer;
	}

	public final String readString() throws UnsupportedEncodingException {
		return readStringAt(offset);
	}

	public final String readStringAt(int offset) throws UnsupportedEncodingException {
		int start = offset;
		try {
			// If no zero byte remains, the string runs to the end of the buffer, and offset then
			// ends one past the end.
			while (data[offset] != 0) {
				offset++;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// End of buffer, don't expect zero terminator.
		}

		int length = offset - start;
		this.offset = offset + 1; /* Skip zero termination. */
		return IoUtil.decodeUtf8(data, start, length);
	}
}
