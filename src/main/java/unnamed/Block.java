package unnamed;

/**
 * One block of an offline map file: a tile layer index.
 */
public final class Block {
    private final TileLayerIndex index = new TileLayerIndex();

    public final void read(BitStream stream) {
        index.readFrom(stream);
    }

    public final int findIndex(PackedEncoder encoder) {
        return index.findOffset(encoder);
    }

    public final int[] findParams(PackedEncoder encoder) {
        return index.findLayer(encoder);
    }
}
