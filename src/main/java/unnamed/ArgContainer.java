package unnamed;

public final class ArgContainer {

	/**
	 * holds an array of TileRef objects
	 */
	public TileRef[] args;

	/**
	 * Reads in the needed number of objects
	 * 
	 * @param params
	 *            the bitstream that holds the data
	 */
	public final void read(BitStream params) {
		params.alignToByte();
		char length = (char) params.readChar();
		args = new TileRef[length];
		for (int i = 0; i < length; i++) {
			TileRef tr = TileRef.read(params);
			args[i] = tr;
		}

	}

	/**
	 * returns the Reference at a certain index
	 * 
	 * @param i
	 *            the index to look for
	 * @return the Reference located at the index
	 */
	public final TileRef getArg(int i) {
		if (i < args.length) {
			return args[i];
		} else {
			System.out.println("fel i getArg i TileArgContainer");
		}
		return null;
	}
}
