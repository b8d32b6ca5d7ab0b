/*
 * Decodes one map feature from a bit stream: a type, either read or copied from a template, and a
 * list of child attributes that MapData.collect supplies for that type. Each child then reads its
 * own bits in list order. With a template, each child decodes against the template's child at the
 * same position. createFromStream returns null for an unknown type or an unrecognised child class.
 */
package unnamed;

import java.util.Vector;

public final class TileFeature {
    
    public int featureType;

    /**
     * Filled by descriptors.collect; its order is the order in which children consume bits.
     */
    public Vector children;

    public TileFeature(int featureType) {
        this.featureType = featureType;
        this.children = new Vector();
    }

    /**
     * Returns the first child whose key matches, or null; every element is cast to TileRef on the
     * way.
     */
    public final TileRef findChild(int childTypeId) {
        for (int i = 0; i < children.size(); i++) {
            TileRef ref = (TileRef)children.elementAt(i);
            if (ref.key == childTypeId) {
                return ref;
            }
        }
        return null;
    }

    public static final TileFeature createFromStream(BitStream stream, MapData descriptors, MapLayer context, TileFeature templateFeature) {
        int featureType;
        // One flag bit. A 1 copies the template's type and reads no type bits, so templateFeature
        // must then be non-null. A 0 means an unsigned 8-bit type follows, 0 to 255.
        boolean typeFromTemplate = stream.readBits(1) != 0;
        
        if (typeFromTemplate) {
            featureType = templateFeature.featureType;
        } else {
            featureType = stream.readUnsigned(8);
        }

        TileFeature newFeature = new TileFeature(featureType);

        if (!descriptors.collect(featureType, newFeature.children)) {
            System.out.println(new StringBuffer().append("TileFeature::createFromStream - Could not find args for feature of type ").append(featureType).toString());
            return null;
        }

        // The template is passed on only when its type was copied.
        boolean loadResult = newFeature.loadChildren(featureType, stream, context, typeFromTemplate ? templateFeature : null);
        if (loadResult) {
            return newFeature;
        }
        System.out.println("internalload failed");
        return null;
    }

    /**
     * With a template, the new child's class is chosen by the template child at the same index, so
     * the template needs at least as many children. It returns false at the first unrecognised
     * class, after earlier children have already consumed their bits. With children
     * [IntArrayAttribute, PathSegment], decode runs first and then parse.
     */
    private boolean loadChildren(int featureType, BitStream stream, MapLayer context, TileFeature templateFeature) {
        if (templateFeature != null) {
            Vector templateChildren = templateFeature.children;
            for (int i = 0; i < children.size(); i++) {
                Object templateChild = templateChildren.elementAt(i);
                if (templateChild instanceof IntArrayAttribute) {
                    IntArrayAttribute child = (IntArrayAttribute)children.elementAt(i);
                    child.decode(featureType, stream, context, (IntArrayAttribute)templateChildren.elementAt(i));
                } else if (templateChild instanceof TransformedPoint) {
                    TransformedPoint child = (TransformedPoint)children.elementAt(i);
                    child.emit(featureType, stream, context, (TransformedPoint)templateChildren.elementAt(i));
                } else if (templateChild instanceof PathSegment) {
                    PathSegment child = (PathSegment)children.elementAt(i);
                    child.parse(featureType, stream, context, (PathSegment)templateChildren.elementAt(i));
                } else if (templateChild instanceof BitmapLabel) {
                    BitmapLabel child = (BitmapLabel)children.elementAt(i);
                    child.decode(featureType, stream, context, (BitmapLabel)templateChildren.elementAt(i));
                } else {
                    System.out.println("illegal type");
                    return false;
                }
            }
        } else {
            // Without a template, each child is dispatched on its own class with a null template.
            for (int i = 0; i < children.size(); i++) {
                Object templateChild = children.elementAt(i);
                if (templateChild instanceof IntArrayAttribute) {
                    IntArrayAttribute child = (IntArrayAttribute)templateChild;
                    child.decode(featureType, stream, context, null);
                } else if (templateChild instanceof TransformedPoint) {
                    TransformedPoint child = (TransformedPoint)templateChild;
                    child.emit(featureType, stream, context, null);
                } else if (templateChild instanceof PathSegment) {
                    PathSegment child = (PathSegment)templateChild;
                    child.parse(featureType, stream, context, null);
                } else if (templateChild instanceof BitmapLabel) {
                    BitmapLabel child = (BitmapLabel)templateChild;
                    child.decode(featureType, stream, context, null);
                } else {
                    System.out.println("illegal type");
                    return false;
                }
            }
        }
        return true;
    }
}
