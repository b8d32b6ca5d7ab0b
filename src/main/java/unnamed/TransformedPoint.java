package unnamed;

/**
 * A point feature. emit reads one point the way PathSegment reads its first one and adds it to the
 * layer's objects, tagged with the feature type.
 */
public final class TransformedPoint extends TileRef {
    public int[] coordinates;
    public int featureType;

    public final boolean emit(int tag, BitStream stream, MapLayer layer, TileRef base) {
        int[] last = new int[] { 0, 0 };
        if (base != null && ((TransformedPoint) base).coordinates != null) {
            last = ((TransformedPoint) base).coordinates;
        }
        int len = stream.readBits(4);
        int x = stream.readSignedBits(len) + last[0];
        int y = stream.readSignedBits(len) + last[1];
        TransformedPoint point = new TransformedPoint();
        point.coordinates = new int[] { x, y };
        point.featureType = tag;
        layer.objects.addElement(point);
        coordinates = point.coordinates;
        return true;
    }
}
