/*
 * Reads a resource file in two asynchronous steps driven by state: fetchNext asks the file source
 * for the next remaining bytes with this object as the loader, and onData parses them as the
 * header (state 0) or the body (state 1). The header check sets the body length; the body fills
 * the dimensions, character filters, ranges and blocks and moves to state 2. A failure moves to
 * state 404, and a finished or failed load is reported through the result callback. After a
 * successful load, matches and its helpers search the parsed filters and blocks.
 */
package unnamed;

/**
 * Loads a resource file by reading its header and then its body.
 */
public final class ResourceLoader implements Loader{
    private int remaining;
    private int size;
    private int recordedSize;
    public short version;
    private short[] charFilters;
    private TileKey[] ranges;
    public int maxLength;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    private short flagged;
    private Block[] blocks;
    private byte[] data;
    private FileSource source;
    private ResultCallback listener;
    private boolean loaded;
    private short reserved;
    /**
     * 0 awaits the header, 1 awaits the body, 2 means parsed, 404 means failed.
     */
    private int state;

    public ResourceLoader() {
        state = 0;
        // The first read requests the 21 header bytes.
        remaining = 21;
    }

    public final boolean isActive() {
        // True while loading and after a successful load; false only once a load has failed.
        return state != 404;
    }

    private void fetchNext() {
        // Ending a load: only a parsed body (state 2) sets loaded true, and any other end becomes
        // state 404 before the listener is called.
        if (remaining <= 0 || !source.exists()) {
            data = null;
            loaded = state == 2;
            if (!loaded) {
                state = 404;
            }
            listener.onResult(this, source);
        } else {
            data = new byte[remaining];
            source.readAt(data, remaining, this);
        }
    }

    public final void load(String path, ResultCallback callback) {
        source = new FileSource(path, false);
        listener = callback;
        fetchNext();
    }

    /**
     * The header must start with the expected marker string; one short is skipped, and the
     * reserved short is read and then reset to zero. The long after it is the body length, which
     * becomes the size of the next read.
     */
    private void readHeader(BitStream bitstream) {
        if (!source.exists()) {
            state = 404;
            remaining = 0;
            fetchNext();
            return;
        }
        String s = bitstream.readString();
        if (!s.equals("storkafinger")) {
            state = 404;
            remaining = 0;
            fetchNext();
            return;
        }
        bitstream.readShort();
        reserved = bitstream.readShort();
        reserved = 0;
        size = (int) bitstream.readLong();
        remaining = size;
        state = 1;
        fetchNext();
    }

    /**
     * The body's recorded file size must equal the source's actual size, or the load fails before
     * any further field is read.
     */
    private void readBody(BitStream bitstream) {
        recordedSize = (int) bitstream.readLong();
        bitstream.readString();
        if (source.size() != recordedSize) {
            state = 404;
            remaining = 0;
            fetchNext();
            return;
        }
        bitstream.readLong();
        bitstream.readShort();
        version = bitstream.readShort();
        short filterCount = bitstream.readShort();
        charFilters = new short[filterCount];
        for (short i = 0; i < filterCount; i++)
            charFilters[i] = (bitstream.readShort());
        short rangeCount = bitstream.readShort();
        ranges = new TileKey[rangeCount];
        for (int r = 0; r < rangeCount; r++) {
            long first = bitstream.readLong();
            long second = bitstream.readLong();
            ranges[r] = new TileKey((int) first, (int) second);
        }
        maxLength = (int) bitstream.readLong();
        width = (int) bitstream.readLong();
        height = (int) bitstream.readLong();
        offsetX = (int) bitstream.readLong();
        offsetY = (int) bitstream.readLong();
        bitstream.readLong();
        flagged = bitstream.readShort();
        char blockCount = bitstream.readChar();
        blocks = new Block[blockCount];
        for (int b = 0; b < blockCount; b++) {
            blocks[b] = new Block();
            blocks[b].read(bitstream);
        }
        // Setting remaining to 0 makes fetchNext end the load, and state 2 makes it report
        // success.
        state = 2;
        remaining = 0;
        fetchNext();
    }

    public final void onData(int bytesRead) {
        // A failed read reports at once, as a failed load.
        if (bytesRead == -1) {
            loaded = false;
            state = 404;
            listener.onResult(this, source);
            return;
        }
        // Otherwise the buffer is parsed according to the state that requested it.
        BitStream bitstream = new BitStream(data);
        switch (state) {
        default:
            System.out.println("This shouldn't happen.");
            break;

        case 0:
            readHeader(bitstream);
            break;
            
        case 1:
            readBody(bitstream);
            break;
        }
    }

    /**
     * Only the first character of the encoded string is compared against the filter list.
     */
    public final boolean matchesChar(PackedEncoder encoder) {
        for (int i = 0; i < charFilters.length; i++)
            if (encoder.getEncoded().charAt(0) == charFilters[i])
                return true;

        return false;
    }

    /**
     * Special strings are looked up in the blocks first; anything else, or a special string that
     * no block matches, falls back to the first-character filter.
     */
    public final boolean matches(PackedEncoder encoder) {
        if (CharUtil.isSpecial(encoder.getEncoded())) {
            if (indexOfMatch(encoder) >= 0) {
                return true;
            }
        }
        return matchesChar(encoder);
    }

    /**
     * Blocks are tried in order and the first non-negative index wins, so earlier blocks take
     * precedence.
     */
    public final int indexOfMatch(PackedEncoder encoder) {
        for (int x = 0; x < blocks.length; x++) {
            int index;
            if ((index = blocks[x].findIndex(encoder)) >= 0) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Uses the same first-match order as indexOfMatch and returns null when no block yields
     * parameters.
     */
    public final int[] findMatches(PackedEncoder encoder) {
        for (int x = 0; x < blocks.length; x++) {
            int[] matches;
            if ((matches = blocks[x].findParams(encoder)) != null) {
                return matches;
            }
        }
        return null;
    }

    /**
     * Taken from the body's flag short; only the value 1 counts.
     */
    public final boolean isFlagged() {
        return flagged == 1;
    }
}
