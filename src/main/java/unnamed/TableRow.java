package unnamed;

/**
 * One row of the descriptor's layer table: char key, long id, then one byte each for enabled and
 * locked.
 */
public final class TableRow {
    public int key;
    public int id;
    public boolean enabled;
    public boolean locked;

    public final void read(BitStream stream) {
        key = stream.readChar();
        id = (int) stream.readLong();
        enabled = stream.readBits(8) != 0;
        locked = stream.readBits(8) != 0;
    }
}
