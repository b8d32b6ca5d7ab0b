package unnamed;

/**
 * Maintains information about a tile.
 */
public final class TileKey {

	private int tileX;

	private int tileY;

	/**
	 * Constructs a new empty <code>TileKey</code>. Initializes
	 * fields to their default values.
	 */
	public TileKey() {
		tileX = 0;
		tileY = 0;
	}

	/**
	 * Parses "x_y" in hex, so "1a_ff" gives 26 and 255. Null leaves 0,0, and a string without "_"
	 * throws StringIndexOutOfBoundsException.
	 */
	public TileKey(String value) {
		if (value != null) {
			tileX = Integer.parseInt(value.substring(0, value.indexOf("_")) //$NON-NLS-1$
					, 16);
			tileY = Integer.parseInt(value.substring(value.indexOf("_") + 1, //$NON-NLS-1$
					value.length()), 16);
		}
	}

	/**
	 * Constructs a <code>TileKey</code> object with the specified
	 * tile coordinates.
	 * 
	 * @param xTile
	 *            the x map tile coordinate
	 * @param yTile
	 *            the y map tile coordinate
	 */
	public TileKey(int xTile, int yTile) {
		this.tileX = xTile;
		this.tileY = yTile;
	}

	/**
	 * Returns the number of bits written: two 32-bit values make 64.
	 */
	public final int write(BitStream stream) {
		stream.writeBits(tileX, 32);
		stream.writeBits(tileY, 32);
		return 4 * 16;
	}
}
