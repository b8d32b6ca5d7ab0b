package unnamed;

public final class NetworkStats {

	public long time;

	public char ping;

	public char throughput;

	public float delay;

	/**
	 * sets the values
	 * 
	 * @param bs
	 *            the bitstream that holds the values
	 */
	public final void read(BitStream bs) {
		time = bs.readLong();
		ping = bs.readChar();
		throughput = bs.readChar();
		delay = (float) (bs.readInt() / 20.0);
	}

	/**
	 * the string representation
	 */
	public final String toString() {
		return "th: " + time + " ms: " + (int) ping + " tp: "
				+ (int) throughput + " dl: " + delay + "\t\t";
	}
}
