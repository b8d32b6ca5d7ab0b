package unnamed;

/**
 * One argument of a map feature: an attribute key and an index. read gives the subclass named by
 * the kind that comes first: 0 IntArrayAttribute, 1 TransformedPoint, 2 PathSegment, 3 BitmapLabel.
 * Layout: char kind, char key, char index; kind 0 adds char valWidth, then kinds 0 and 3 carry
 * their value in the form their decode reads (the style a group's attribute gives the renderer).
 */
public abstract class TileRef {
    public int key;
    public int index;

    public static final TileRef read(BitStream stream) {
        int kind = stream.readChar();
        int key = stream.readChar();
        int index = stream.readChar();
        TileRef ref;
        switch (kind) {
        case 0:
            ref = new IntArrayAttribute(key, index, stream.readChar());
            ((IntArrayAttribute) ref).decode(0, stream, null, null);
            break;
        case 1:
            ref = new TransformedPoint();
            break;
        case 2:
            ref = new PathSegment(key, null);
            break;
        default:
            ref = new BitmapLabel();
            ((BitmapLabel) ref).decode(0, stream, null, null);
            break;
        }
        ref.key = key;
        ref.index = index;
        return ref;
    }
}
