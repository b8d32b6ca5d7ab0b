package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class EntryStore {

	/**
	 * Entries keyed by their id. Each value is an Object[] holding the id and
	 * an int array with the direction, the direction change, the status and
	 * the origin of the entry.
	 */
	private Hashtable table;

	public EntryStore() {
		reset();
	}
	
	public final void reset(){
		table = new Hashtable(100);
	}
	
	/**
	 * Check if an entry of the given id is stored in this store
	 * @param id the id of the entry to check
	 * @return <code>true</code> if the entry is stored in this store.
	 * <code>false</code> if not. 
	 */
	public final boolean contains(String id) {
		return table.containsKey(id);
	}
	
	public final void remove(String id) {
		table.remove(id);
	}
	
	public final int[] getEntry(String id) {
		Object entry = null;
		if ((entry = table.get(id)) != null) {
			// Object[] where first element is the id of the entry,
			// second element is the property array
			Object[] pair = (Object[]) entry;
			return new int[] {
					((int[]) pair[1])[3],
					((int[]) pair[1])[0],
					((int[]) pair[1])[1] 
					};
		}
		return null;
	}
	
	
	public final int getStatus(String id) {
		Object entry = null;
		if ((entry = table.get(id)) != null) {
			// Object[] where first element is the id of the entry,
			// second element is the property array
			Object[] pair = (Object[]) entry;
			return ((int[]) pair[1])[2];
		}
		return -1;
	}
	
	public final byte[] serialize() {
		byte[] temp = new byte[table.size() * 77];
		Enumeration e = table.elements();
		Object[] pair;
		byte[] buffer;
		int i = 0;
		int index = 0;
		while (e.hasMoreElements()) {
			pair = (Object[]) e.nextElement();
			buffer = ((String) pair[0]).getBytes();

			int direction = ((int[]) pair[1])[0];
			int directionChange = ((int[]) pair[1])[1];
			int status = ((int[]) pair[1])[2];
			byte origin = (byte) ((int[]) pair[1])[3];
			for (i = 3; i >= 0; i--) {
				temp[i + index] = (byte) (direction & 0xff);
				direction = direction >> 8;
				temp[i + 4 + index] = (byte) (directionChange & 0xff);
				directionChange = directionChange >> 8;
				temp[i + 8 + index] = (byte) (status & 0xff);
				status = status >> 8;
			}
			temp[index + 12] = origin;
			System.arraycopy(buffer, 0, temp, index + 13, buffer.length);
			temp[index + buffer.length + 13] = 0x00;
			index += 13 + buffer.length + 1;
		}
		byte[] returnValue = new byte[index];
		System.arraycopy(temp, 0, returnValue, 0, returnValue.length);
		return returnValue;
	}

	public final void deserialize(final byte[] source) {
		// The id ends at its NUL; the next entry may follow it.
		int end = 13;
		while (end < source.length && source[end] != 0)
			end++;
		byte[] buffer = new byte[end - 13];
		System.arraycopy(source, 13, buffer, 0, buffer.length);
		String id = new String(buffer);
		Object[] pair = null;
		int direction = 0;
		int directionChange = 0;
		int status = 0;
		for (int i = 0; i < 4; i++) {
			direction = (direction << 8) | (0xff & source[i]);
			directionChange = (directionChange << 8) | (0xff & source[i + 4]);
			status = (status << 8) | (0xff & source[i + 8]);
		}
		byte origin = source[12];
		pair = new Object[] {
				id,
				new int[] {
						direction,
						directionChange,
						status,
						origin
					}
				};
		table.put(id, pair);
		if (end + 1 < source.length) {
			byte[] rest = new byte[source.length - end - 1];
			System.arraycopy(source, end + 1, rest, 0, rest.length);
			deserialize(rest);
		}
	}

	public final void removeByOrigin(final byte origin) {
		Enumeration e = table.elements();
		Object[] pair = null;
		while (e.hasMoreElements()) {
			pair = (Object[]) e.nextElement();
			if (((int[]) pair[1])[3] == origin) {
				table.remove(pair[0]);
			}
		}
	}
}
