package unnamed;

/**
 * An image attribute of a point style: one bit to inherit the template's image, else 16 bits of
 * image id.
 */
public final class BitmapLabel extends TileRef {
    private int imageId;

    public final boolean decode(int tag, BitStream stream, MapLayer layer, TileRef base) {
        if (stream.readBits(1) != 0) {
            if (base != null) {
                imageId = ((BitmapLabel) base).imageId;
            }
        } else {
            imageId = stream.readBits(16);
        }
        return true;
    }

    public final int getImageId(int level) {
        return imageId;
    }
}
