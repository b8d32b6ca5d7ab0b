/*
 * Decodes delta-compressed paths from a bit stream into a layer's shared point vector. Each path
 * is recorded as a new segment that holds only a start and end index range into that vector, and
 * getPoints copies that range back out.
 */
package unnamed;

import java.util.Vector;

public final class PathSegment extends TileRef {

	private int startIndex;

	private int endIndex;

	private MapLayer map;

	private Vector points;

	public int featureType;

	public PathSegment(int featureType , MapLayer map) {
		this.map = map;
		this.featureType = featureType;
		points = new Vector();
	}

	public PathSegment(MapLayer map, int start, int end, int featureType) {
		this.startIndex = start;
		this.endIndex = end;
		this.map = map;
		this.featureType = featureType;
	}

	/**
	 * The first point is an offset from the base segment's last point, or from (0,0) when there is
	 * no base. Each later point is a delta from the previous one; for example, a base ending at
	 * (10,5) with a read offset of (2,-1) starts the path at (12,4).
	 */
	public final boolean parse(int tag, BitStream bs, MapLayer layer, TileRef base) {
		int[] last = new int[] { 0, 0 };
		if (base != null) {
			last = ((PathSegment) base).lastPoint();
		}
		// A 4-bit field gives the bit width of the point count. A count of zero is accepted as an
		// empty path, and nothing is added.
		int pathSegLength = bs.readBits(bs.readBits(4));
		if (pathSegLength == 0) {
			return true;
		}
		int len = bs.readBits(4);
		int x = bs.readSignedBits(len);
		int y = bs.readSignedBits(len);
		int deltaOffX = bs.readBits(4);
		int deltaOffY = bs.readBits(4);
		// Indices are taken from the shared vector's size before appending, so endIndex minus
		// startIndex equals the number of points added.
		points = layer.items;
		startIndex = points.size();
		endIndex = points.size() + pathSegLength;
		x += last[0];
		y += last[1];

		int[] oneNode = new int[] { x, y };
		points.addElement(oneNode);

		for (int i = 1; i < pathSegLength; i++) {
			int dx = x + bs.readSignedBits(deltaOffX);
			int dy = y + bs.readSignedBits(deltaOffY);

			x = dx;
			y = dy;
			oneNode = new int[] { dx, dy };
			points.addElement(oneNode);
		}
		layer.objects.addElement(new PathSegment(layer, startIndex, endIndex,
				tag));
		return true;
	}

	/**
	 * @return the last created point in the path segment
	 */
	private final int[] lastPoint() {
		return (int[]) points.lastElement();
	}

	/**
	 * @return the vector of coordinates of the nodes of this path segment
	 */
	public final Vector getPoints() {
		// Builds a fresh vector from the map's shared items on each call, using the half-open
		// range from startIndex to endIndex.
		Vector temp = new Vector();
		Vector vv = map.items;
		for (int i = startIndex; i < endIndex; i++) {
			temp.addElement(vv.elementAt(i));
		}
		return temp;
	}
}
