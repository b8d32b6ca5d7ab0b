package unnamed;

public final class ArgContainer {

	/**
	 * holds an array of TileRef objects
	 */
	public TileRef[] args;

	/**
	 * Reads in the needed number of objects
	 * 
	 * @param stream
	 *            the bitstream that holds the data
	 */
	public final void read(BitStream stream) {
		stream.alignToByte();
		char length = stream.readChar();
		args = new TileRef[length];
		for (int i = 0; i < length; i++) {
			args[i] = TileRef.read(stream);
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
