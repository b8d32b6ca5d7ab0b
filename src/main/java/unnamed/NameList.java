package unnamed;

public final class NameList {
	
	public final String[] names;
	
	/**
	 * Holds a list of strings in form of an array.
	 * 
	 * @param strings
	 *            the strings
	 * @param unused
	 *            ignored
	 */
	public NameList(String[] strings, int unused) {
		names = strings;
	}
}
