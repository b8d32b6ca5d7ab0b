/*
 * Holds one decoded map layer and turns its drawable objects into int-array render records. load
 * reads a layer from a BitStream, using MapData to check the layer type and to compute bounds and
 * scale. It then fills either a chained list of TileFeatures or a slot table with names.
 * buildRenderList walks objects, takes styling from the last TileFeature of each object's group,
 * and returns point and path records that it also keeps in lastResult until clearResult. The
 * release methods null the collections, after which load and buildRenderList can no longer use
 * them.
 */
package unnamed;

import java.util.Vector;

public final class MapLayer {

	/*
	 * The scale factor.
	 */
	public int scale;
	/**
	 * Two layer bounds filled by MapData.computeOffsets in load and then rounded toward zero to a
	 * multiple of scale by snap.
	 */
	public long[] bounds;

	public Vector items;
	private Vector sprites;

	/**
	 * Slot table from load mapping an index to a name index, with -1 for unset entries; it starts
	 * empty so feature-list layers see a length of zero.
	 */
	public int[] slots;
	/*
	 * The textual names
	 */
	public String[] names;

	public PackedEncoder layerInfo;

	public Vector objects;
	/**
	 * The system clock value in milliseconds at the time this layer was
	 * loaded.
	 */
	public long timestamp;

	/*
	 * Integer.MAX_VALUE when the layer does not specify it.
	 */
	public int expiry;
	public char kind;
	private Vector occupied;
	/**
	 * Number of loaded features for which findChild(1) returns non-null.
	 */
	private int count;
	public MapLayer() {
		sprites = new Vector();
		layerInfo = new PackedEncoder();
		bounds = new long[2];
		scale = 1;
		slots = new int[0];
		items = new Vector();
		objects = new Vector();
	}

	/**
	 * Returns false when tmfd does not know the layer type, when a feature cannot be created, or
	 * when a slot index is out of range.
	 */
	public final boolean load(BitStream stream, MapData tmfd,
			boolean wantImg) {
		timestamp = System.currentTimeMillis();
		TileFeature start = null;
		stream.reset();

		stream.align();

		stream.skipHeader();

		if (!tmfd.containsType(this.layerInfo.mode)) {
			System.out.println("error: No such LayerID in TMFD - layer "
					+ this.layerInfo.mode);
			return false;
		}

		// scale must come out nonzero here, since snap divides by it.
		scale = (int) (tmfd.computeOffsets(layerInfo.mode,
				layerInfo.count, layerInfo.xValue, layerInfo.yValue,
				bounds) * 107.17319F);
		snap(bounds);

		int contentMode;
		// Content kind 1 is a counted list of features, each parsed with the previous one passed
		// in; any other kind is a sparse slot table followed by names.
		if ((contentMode = layerInfo.kind) == 1) {
			int featureCount = stream.readBits(31);
			count = 0;

			TileFeature item;
			for (int i = 0; i < featureCount; ++i) {

				if ((item = TileFeature.createFromStream(stream, tmfd, this,
						start)) == null) {
					System.out.println(">>>>>> target \ufffdr null >>>>>");
					return false;
				}
				sprites.addElement(item);
				start = item;
				if (item.findChild(1) != null)
					count++;
			}
		} else {
			// Field widths are read first. kindSize bits are used for values and the name count;
			// idSize bits are used for indices, the capacity and the pair count. This local count
			// is separate from the field.
			int kindSize = stream.readBits(4);
			int idSize = stream.readBits(4);
			int capacity = stream.readBits(idSize);
			int count = stream.readBits(idSize);
			int nameLen = stream.readBits(kindSize);
			names = new String[nameLen];
			slots = new int[capacity];

			// Slots not named by any pair stay -1.
			for (int i = 0; i < slots.length; ++i) {
				slots[i] = -1;
			}

			for (int i = 0; i < count; ++i) {
				int index = stream.readBits(idSize);
				int value = stream.readBits(kindSize);
				if (index < 0 || index >= slots.length)
					return false;
				slots[index] = value;
			}

			// Names start on an aligned boundary after the bit-packed pairs.
			stream.align();
			for (int j = 0; j < nameLen; ++j)
				this.names[j] = stream.readString();
		}
		stream.align();
		// Expiry is read only when the layer has features or slots and at least 4 units remain.
		// kind is read only when 2 remain; otherwise it keeps its earlier value.
		expiry = Integer.MAX_VALUE;
		if ((sprites.size() >= 1 || slots.length >= 1)
				&& (stream.length() - stream.position()) >= 4) {
			expiry = (int) stream.readLong();
		}
		if ((stream.length() - stream.position()) >= 2) {
			this.kind = stream.readChar();
		}
		return true;
	}

	/**
	 * Returns null as soon as an object is an IntArrayAttribute, a BitmapLabel or an unknown type,
	 * discarding records built so far. Points give 13-int records marked -3 in slot 0; paths give
	 * 11 header ints followed by x,y pairs.
	 */
	public final Vector buildRenderList(MapData tmfd) {
		final Vector[] groups = tmfd.groups;
		Vector box = new Vector();
		int layerID = layerInfo.count;
		occupied = new Vector();
		for (int id = 0; id < objects.size(); id++) {
			Object cd = objects.elementAt(id);
			if (cd instanceof IntArrayAttribute) {
				System.out.println("simple - not ok yet");
				return null;

			} else if (cd instanceof TransformedPoint) {
				TransformedPoint p = (TransformedPoint) cd;

				int[] point = p.coordinates;
				int group = p.featureType;
				// Check whether this type is allowed for display.
				if (tmfd.isAllowed(group) == true) {
					int t;
					// For layer modes 2 and 3, points are decluttered. Each point is scaled by sf
					// and given a box reaching 23 in each direction, and it is dropped if that box
					// touches any box already accepted, edges included; for example (0,0,46,46)
					// and (46,10,92,56) overlap.
					if ((t = layerInfo.mode) == 2
							|| t == 3) {

						// skip points whose box overlaps an already placed one
						int mode = tmfd.indexOfType(t);
						int minSc = tmfd.getStepValue(mode, layerID);
						double sf = 0.009330692F / (minSc * 1.5384616F);
						int radarArea = 23;
						int[] nearBox = new int[] { (int) (point[0] * sf)
								- radarArea,
								(int) (point[1] * sf) - radarArea,
								(int) (point[0] * sf) + radarArea,
								(int) (point[1] * sf) + radarArea };
						boolean skip = false;
						if (occupied != null) {
							for (int q = 0; q < occupied.size(); q++) {
								int[] currentBox = (int[]) occupied
										.elementAt(q);
								if ((nearBox[2] >= currentBox[0]
										&& nearBox[0] <= currentBox[2]
										&& nearBox[3] >= currentBox[1] && nearBox[1] <= currentBox[3])) {
									skip = true;
									break;
								}
							}
							if (skip == true) {
								continue;
							} else {
								occupied.addElement(nearBox);
							}
						}

					}
					// Styling comes from the group's last TileFeature. Children that are not
					// BitmapLabel must be IntArrayAttribute, with key 3 giving the align and key 9
					// the background.
					TileFeature info = (TileFeature) groups[group].lastElement();
					Vector subtree = info.children;
					IntArrayAttribute alignAttr = null;
					IntArrayAttribute backgroundAttr = null;
					BitmapLabel image = null;
					for (int inner = 0; inner < subtree.size(); inner++) {
						if (subtree.elementAt(inner) instanceof BitmapLabel) {
							image = (BitmapLabel) subtree.elementAt(inner);
						} else {
							IntArrayAttribute attr = (IntArrayAttribute) subtree
									.elementAt(inner);
							if (attr.key == 3)
								alignAttr = attr;
							else if (attr.key == 9)
								backgroundAttr = attr;
						}
					}

					int align = 13;
					if (alignAttr != null) {
						align = alignAttr.getValue(layerID);
					}

					int background = -1;
					if (backgroundAttr != null) {
						background = backgroundAttr.getValue(layerID);
					}

					// Record layout: marker, image index, 0, group, align, object index,
					// background, min and max of x and y (all the point itself), then the point.
					int[] reference = new int[13];
					reference[0] = -3;
					reference[2] = 0;
					reference[3] = group;
					reference[4] = align;
					reference[5] = id;
					reference[6] = background;
					reference[7] = point[0];
					reference[8] = point[0];
					reference[9] = point[1];
					reference[10] = point[1];
					reference[11] = point[0];
					reference[12] = point[1];

					// The image index is looked up by the name "b" + image id + ".png", or is -1
					// when there is no image.
					if (image != null)
						reference[1] = DataSession
								.getImageIndex(new String("b"
										+ image.getImageId(layerID) + ".png"));
					else
						reference[1] = -1;
					box.addElement(reference);
				}

			} else if (cd instanceof PathSegment) {

				PathSegment para = (PathSegment) cd;
				Vector parameters = para.getPoints();
				int group = para.featureType;
				int numType = 0;

				TileFeature info = (TileFeature) groups[group].lastElement();
				Vector subTree = info.children;
				numType = info.featureType;
				int[] data = null;

				IntArrayAttribute linecolor = null;
				IntArrayAttribute linewidth = null;
				IntArrayAttribute areacolor = null;
				IntArrayAttribute r3 = null;
				IntArrayAttribute r10 = null;
				// Every child here must be an IntArrayAttribute; keys 7, 13, 15, 3 and 10 select
				// line color, line width, area color, align and slot 3.
				for (int inner = 0; inner < subTree.size(); inner++) {
					IntArrayAttribute attr;

					attr = (IntArrayAttribute) subTree.elementAt(inner);

					if (attr.key == 7)
						linecolor = attr;
					else if (attr.key == 13)
						linewidth = attr;
					else if (attr.key == 15)
						areacolor = attr;
					else if (attr.key == 3)
						r3 = attr;
					else if (attr.key == 10)
						r10 = attr;

				}

				int align = 13;
				if (r3 != null) {
					align = r3.getValue(layerID);
				}
				data = new int[11 + 2 * parameters.size()];
				data[0] = numType;
				// Slot 1 holds the negated area color when one is set and is not 0xFF, otherwise
				// the line width, otherwise 0, so a negative slot 1 comes from a positive area
				// color.
				if (areacolor != null
						&& areacolor.getValue(layerID) != 0xFF)
					data[1] = -areacolor.getValue(layerID);
				else if (linewidth != null)
					data[1] = linewidth.getValue(layerID);
				else
					data[1] = 0;
				if (linecolor != null)
					data[2] = linecolor.getValue(layerID);
				if (r10 != null) {
					data[3] = r10.getValue(layerID);
				} else {
					// Without attribute 10, slot 3 defaults to 16777216, one more than 0xFFFFFF.
					data[3] = 16777216;
				}
				data[4] = align;
				data[5] = id;
				data[6] = group;
				Object temp;

				int xc, yc;
				int arrVal = 11;
				// bounding box
				int[] pointBnd = (int[]) parameters.elementAt(0);
				int minX = pointBnd[0];
				int maxX = pointBnd[0];
				int minY = pointBnd[1];
				int maxY = pointBnd[1];

				for (int k = 0; k < parameters.size(); k++) {
					temp = parameters.elementAt(k);

					int[] tmp = (int[]) temp;
					xc = tmp[0];
					data[arrVal] = xc;
					if (xc > maxX) {
						maxX = xc;
					}
					if (xc < minX) {
						minX = xc;
					}
					arrVal++;

					yc = tmp[1];
					data[arrVal] = yc;
					if (yc > maxY) {
						maxY = yc;
					}
					if (yc < minY) {
						minY = yc;
					}
					arrVal++;
				}

				data[7] = minX;
				data[8] = maxX;
				data[9] = minY;
				data[10] = maxY;
				box.addElement(data);
				// For paths of feature type -1 with at least two points (length 15 or more), the
				// default align 13 becomes 8, and three specific line colors add 1, 2 or 3; for
				// example, line color 14798190 gives 10. The record is already in box, so these
				// changes show there.
				if (data[0] == -1) {
					if (data.length >= 15) {
						if (data[4] == 13) {
							data[4] = 8;
						}
						if (data[2] == 16316621) {
							data[4]++;
						}
						if (data[2] == 14798190) {
							data[4] += 2;
						}
						if (data[2] == 15774770) {
							data[4] += 3;
						}
					}
				}
			} else if (cd instanceof BitmapLabel) {
				System.out.println("string - not ok yet");
				return null;
			} else {
				System.out.println("illegal type--------------------------------------");
				return null;
			}

		}

		// The returned Vector is kept so that clearResult can later empty it, which the caller
		// sees too because it is the same object.
		lastResult = box;
		return box;
	}

	public final String getLayerName() {
		return layerInfo.getEncoded();
	}

	/**
	 * Rounds both bounds toward zero to a multiple of scale with long division; for example, scale
	 * 100 turns 250 into 200 and -250 into -200.
	 */
	private void snap(long A[]) {
		long scaleF = scale;
		A[0] = (scaleF * (A[0] / scaleF));
		A[1] = (scaleF * (A[1] / scaleF));
	}

	public Vector lastResult;

	/**
	 * After this, load and buildRenderList would fail on the null collections until they are
	 * replaced.
	 */
	public final void releaseItems() {
		items = null;
		sprites = null;
		objects = null;
	}

	/**
	 * Empties the list before dropping it, so a caller still holding the list from buildRenderList
	 * sees it empty.
	 */
	public final void clearResult() {
		if (lastResult != null) {
			lastResult.removeAllElements();
			lastResult = null;
		}
	}

	/**
	 * After this, loading a feature-list layer would fail on slots.length, since only table layers
	 * reallocate slots.
	 */
	public final void releaseNames() {
		slots = null;
		names = null;
	}
}
