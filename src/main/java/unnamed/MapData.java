/*
 * Parses a map description from a BitStream in load() and then answers lookups from the parsed
 * tables. Each entry has a type id in typeIds, a step table of interleaved (tile dimension, scale
 * threshold) pairs, and a SpanIndex, all sharing one entry index. indexOfType() finds that index
 * by linear search, and most queries start with that lookup. Layer TileRefs, feature groups,
 * filters and TableRow records come from later sections, several of them optional. The static
 * methods build tag strings from an id, a gzip field and a name.
 */
package unnamed;

import java.util.Vector;

public final class MapData
{
    public short entryCount;
    public int fillValue;

    private Vector records;
    
    private int[] typeIds;
    /**
     * Holds interleaved pairs: slot 2i holds entry i's key as an Integer and slot 2i+1 holds its
     * string, e.g. entry 3 uses slots 6 and 7.
     */
    private Vector keys;
    private Vector tileItems[];
    private int layerCount;
    private SpanIndex[] indexes;
    private Vector[] steps;
    private Filter[] filters;
    public int majorVersion;
    public int minorVersion;
    private Vector timestamps;
    private long timeOffset;
    private long extent;
    public String title;
    public Vector groups[];
    private ArgContainer lookup;
    private int[] ids;

    public MapData()
    {
        timestamps = new Vector(10);
        lookup = new ArgContainer();
        keys = new Vector();
        title = "";
        fillValue = 0xffff;
        entryCount = -1;
        filters = new Filter[0];
    }

    public static final String buildTag(int mapId, String gzip, String mapName, boolean isLocal)
    {
        StringBuffer buffer = new StringBuffer(1024);
        String mapPrefix = StringCodes.encode(mapId);

        int separator;
        // A non-empty name is joined with a hyphen; an empty one gets a space that trim() then
        // removes, e.g. gzip "z" with no name yields a tag ending in "-z".
        if (!mapName.equals(""))
        {
            separator = '-'; //45
        }
        else
        {
            separator = ' ';
        }

        if(!isLocal)
        {
            buffer.append("DX").append("-").append(mapPrefix).append("-").append(gzip).append((char)separator).append(mapName);
        }
        else
        {
            buffer.append("DYYY");
        }

        String entryTag = buffer.toString().trim();
        return entryTag;
    }

    public static final String buildAltTag(int typ, String gzip, String mapName)
    {
        StringBuffer buffer = new StringBuffer(1024);
        String prefix = StringCodes.encode(typ);

        int separator;
        if (!mapName.equals(""))
        {
            separator = 0x2d;
        }
        else
        {
            separator = ' ';
        }

        buffer.append("dX").append("-").append(prefix).append("-").append(gzip).append((char)separator).append(mapName);

        String entryTag = buffer.toString().trim();

        return entryTag;
    }

    /**
     * Returns false when a count or reference read from the stream is out of range, and true when
     * the stream runs short before an optional section. Fields assigned before a false return keep
     * their partial contents, and an IllegalArgumentException from loadFilters passes out of this
     * method.
     */
    public final boolean load(BitStream stream, MapData mapData)
    {
        stream.align();
        fillValue = Integer.parseInt(stream.readString());

        entryCount = stream.readShort();
        if (entryCount < 0)
        {
            return false;
        }

		// Two slots per entry, so 5 entries size keys to 10.
		keys.setSize(entryCount << 1);

		steps = new Vector[entryCount];
		typeIds = new int[entryCount];
		indexes = new SpanIndex[entryCount];

        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++)
        {
			// Java evaluates arguments left to right, so the stream is consumed in the order
			// written: three chars, two longs divided by 1000, then the step count, all before the
			// key.
			buildSteps(entryIndex, stream.readChar(), stream.readChar(), stream.readChar(),
				(float)stream.readLong() / 1000.0F, (float)stream.readLong() / 1000.0F, stream.readShort());

			short key = stream.readShort();
			typeIds[entryIndex] = key;
			keys.setElementAt(new Integer(key), entryIndex << 1);
			keys.setElementAt(stream.readString(), (entryIndex << 1) + 1);
			indexes[entryIndex] = new SpanIndex();
			indexes[entryIndex].load(stream);
		}

        int size;
        records = new Vector();
        records.setSize((size = keys.size() >> 1));

        char layers = stream.readChar();
		tileItems = new Vector[layers];
        layerCount = layers;
        int count;
        int i;
        for (i = 0; i < layerCount; i++)
        {
            tileItems[i] = new Vector();
        }

		int item;

        for (item = 0; item < layerCount; item++)
        {
			stream.readChar();
			count = stream.readShort();

            for (i = 0; i < count; i++)
            {
                TileRef tileRef;

                tileRef = TileRef.read(stream);
                tileItems[item].addElement(tileRef);
            }
			stream.align();
		}

		count = stream.readShort();
        for (i = 0; i < count; i++)
        {
			long ts = stream.readLong();
			timestamps.addElement(new Long(ts));
		}

        lookup.read(stream);
		stream.align();

		char groupCount = stream.readChar();
		groups = new Vector[groupCount];
        for (item = 0; item < groupCount; item++)
        {
            // Groups are stored at the index read from the stream, not in reading order, and an
            // index past the array aborts the load.
            char index = stream.readChar();
            if (index >= groupCount)
            {
                return false;
            }
			int featureCount = stream.readShort();
            TileFeature feature;
            Vector features = new Vector();

            for (i = 0; i < featureCount; i++)
            {
				int data = stream.readBits(16);
                feature = new TileFeature(data);
                int idx_count = stream.readShort();

				Vector refs = new Vector();
                int m;
                for (m = 0; m < idx_count; m++)
                {
                    char refIndex = stream.readChar();

                    TileRef ref;
                    // Each child reference must resolve through lookup, which was read earlier in
                    // this method, or the whole load fails.
                    if ((ref = lookup.getArg(refIndex)) == null)
                    {
						return false;
					}
					refs.addElement(ref);
				}
				feature.children = refs;
				features.addElement(feature);
				stream.align();
			}
			groups[index] = features;
		}

		char l3_count = stream.readChar();

        // This block is read only to advance the stream; its values are discarded.
        for (item = 0; item < l3_count; item++)
        {
			stream.readChar();
			char l4_count = stream.readChar();

            for (i = 0; i < l4_count; i++)
            {
                stream.readShort();
                stream.readChar();
                stream.readShort();
            }
        }
		extent = (long)stream.readLong();

        // From here on, each section is read only if remaining() is large enough, and a stream too
        // short for the next section returns true with defaults, such as the version pair 6 and 3
        // here.
        if(stream.remaining() < 8)
        {
            majorVersion = 6;
            minorVersion = 3;
            return true;
        }
        {
            majorVersion = (int)stream.readLong();
            minorVersion = (int)stream.readLong();
        }
        if(stream.remaining() < 12)
        {
            return true;
        }
        else
        {
            stream.readLong();
        }
        loadFilters(stream, mapData);

        if(stream.remaining() < 8)
        {
            return true;
        }
        else
        {
            stream.readLong();
            stream.readLong();
        }

		if (stream.remaining() > 0)
        {
			try
            {
                // If present, these tables replace the ones built by buildSteps, using the same
                // layout of a Long followed by an Integer per step; a zero step count fails the
                // load.
                for (int index = 0; index < entryCount; index++)
                {
					Vector stepTable = new Vector();
                    int long_count;

                    if ((long_count = stream.readShort()) == 0)
                    {
						System.out.println("Index: -1 (Unknown error in parsing TMFD)");
						return false;
					}

                    for (i = 0; i < long_count; i++)
                    {
                        long k = stream.readLong();
                        int v = stream.readChar();
                        stepTable.addElement(new Long(k));
                        stepTable.addElement(new Integer(v));
                    }
                    steps[index] = stepTable;
				}
			}
            catch (Exception e)
            {
				e.printStackTrace();
				return false;
			}
        }

        if(stream.remaining() > 0)
        {
            stream.skip();
        }

        if (title.equals(""))
        {
            title = "";
        }

        if(stream.remaining() < 8)
        {
            return true;
        }

        loadFilters(stream, mapData);

        if(stream.remaining() < 8)
        {
            return true;
        }
        stream.align();

        stream.readLong();

        long recordCount = stream.readLong();
        // The count is checked against remaining() before it sizes the Vector, so a bad value
        // cannot allocate more slots than the stream could fill.
        if (recordCount < 0 || recordCount > stream.remaining())
        {
            return false;
        }
        size = (int)recordCount;
        records = new Vector();
        records.setSize(size);
		ids = new int[size];

        for (i = 0; i < size; i++)
        {
            TableRow record;
			(record = new TableRow()).read(stream);
            // Each row goes to the entry index of its key type rather than to its read position,
            // and ids is filled at the same slot; a slot outside 0 to size - 1 fails the load.
            int slot = indexOfType(record.key);
            if (slot < 0 || slot >= size)
            {
                return false;
            }
            records.setElementAt(record, slot);
			ids[slot] = record.id;
        }

        timeOffset = 0;
        if(stream.remaining() < 8)
        {
            return true;
        }

        timeOffset = stream.readLong();
        stream.readLong();
        if(stream.remaining() < 4)
        {
            return true;
        }
        stream.readLong();
        return true;
	}

    public final void loadFilters(BitStream stream, MapData mapData)
    {
        long filtersLen = stream.readLong();
        long valuesLen = stream.readLong();

        if (filtersLen < 0 || filtersLen > stream.remaining() || valuesLen < 0 || valuesLen > stream.remaining())
        {
            throw new IllegalArgumentException("Invalid filter count");
        }

        // Both counts were checked against remaining() above, so these allocations are bounded by
        // the stream's size.
        filters = new Filter[(int)filtersLen];
        int[] values = new int[(int)valuesLen];

        for(int i = 0; i < filtersLen; i++)
        {
            stream.skip();
            stream.readChar();
            short key = (short)stream.readShort();

            int numValues = (int)stream.readLong();
            // Each filter's values are written from index 0 of the one values array that is passed
            // to every Filter, so numValues cannot exceed valuesLen.
            if (numValues < 0 || numValues > values.length)
            {
                throw new IllegalArgumentException("Invalid filter value count");
            }
            for(int j = 0; j < numValues; j++)
            {
                values[j] = (int)stream.readLong();
            }

            Filter filter = new Filter(key, numValues, values);
            filters[i] = filter;
        }
    }

	public final int getExtent()
	{
		return (int)extent;
	}

	public final boolean containsType(int typeId)
    {
        for (int i = 0; i < typeIds.length; i++)
        {
            if (typeIds[i] == typeId)
            {
                return true;
            }
        }
		return false;
	}

	/**
	 * Adds the layer's non-null TileRefs to v. The result reflects v's whole size, so elements
	 * already in v count, and an index of layerCount or more adds nothing.
	 */
	public final boolean collect(int index, Vector v)
	{
        if (index < layerCount)
        {

            Vector tileItem = tileItems[index];
            for (int i = 0; i < tileItem.size(); i++)
            {
                TileRef tileRef = (TileRef) tileItem.elementAt(i);
                if (tileRef != null) {
                    v.addElement(tileRef);
                }
            }
        }
        if (v.size() < 1)
			{
				return false;
			}
			return true;
		}

    public final boolean isAllowed(int val)
    {

        // The first filter whose matches() accepts the value decides; with no filters or no match,
        // the value is allowed.
        for (int i = 0; i < filters.length; i++)
            if(filters[i].matches(val))
            {
                return filters[i].isEnabled();
            }

        return true;
    }

	public final int getStepValue(int index, int step)
	{
		return ((Integer)steps[index].elementAt((step << 1) + 1)).intValue();
	}

	/**
	 * Finds the first threshold at or above scale and returns the step before it, with a floor of
	 * 0. With thresholds 37, 75 and 150, scale 60 first fits step 1 and returns 0, scale 10
	 * returns 0, and scale 200 fits none and returns the last step, 2.
	 */
	public final int findStep(int index, int scale)
	{
		Vector stepList = steps[index];

		for (int i = 0; i < stepList.size() - 1; i += 2)
		{
			if (scale <= ((Integer)stepList.elementAt(i + 1)).intValue())
			{
				return Math.max((i >> 1) - 1, 0);
			}
		}
		return (stepList.size() >> 1) - 1;
	}

    /**
     * typeId must be in typeIds, since indexOfType's -1 would index the array. The match number is
     * y and the delay key is x.
     */
    public final NetworkStats getCell(int typeId, int x, int y)
    {
        return indexes[indexOfType(typeId)].getNth(y, x);
    }

    public final int getCellValue(int x, int y, int typeIdAsIndex)
    {
        return indexes[indexOfType(typeIdAsIndex)].countMatching(x, y);
    }

	/**
	 * Stores the step's tile dimension times each full resolution in dest[0] and dest[1] and
	 * returns that step's scale threshold; e.g. dimension 1000 with resolutions 3 and 4 gives 3000
	 * and 4000.
	 */
	public final int computeOffsets(int key, int scale, int fullResX, int fullResY, long[] dest)
	{
		int typeIndex = indexOfType(key);
        long step = ((Long)steps[typeIndex].elementAt(scale << 1)).longValue();
        long resultX = step * fullResX;
        long resultY = step * fullResY;
		dest[0] = resultX;
		dest[1] = resultY;
        int stepOffset = getStepValue(typeIndex, scale);
        return stepOffset;
	}

	public final int indexOfType(int typeId)
	{
		int index = typeIds.length;

        for (int i = 0; i < index; i++)
        {
            if (typeIds[i] == typeId)
			{
				return i;
			}
		}
		return -1;
	}

    public final int typeIdAt(int index)
    {
        return typeIds[index];
    }

    public final int[] computeDeltas(int[] prev, int typeId, int scale)
    {
        int[] r = new int[4];
        computeDeltasInto(prev, typeId, scale, r);
        return r;
    }

    /**
     * Converts all four values of prev to step units with floor division, using r as scratch:
     * after the two fillDivided calls and the swaps, r[i] is floor(prev[i] / step). With step 10
     * and prev {-5, 25, 14, 30}, the result is {-1, 2, 1, 3}.
     */
    public final void computeDeltasInto(int[] prev, int typeId, int scale, int[] r)
    {
		int typeIndex = indexOfType(typeId);
		fillDivided(typeIndex, scale, prev[2], prev[0], r);

		int minX = r[0];
		int maxX = r[1];

		fillDivided(typeIndex, scale, prev[3], prev[1], r);

		r[3] = r[1];
		r[1] = r[0];
		r[0] = minX;
		r[2] = maxX;
	}

	public final void fillDivided(int typeIndex, int scale, int a, int b, int[] out)
	{
		Vector stepList = steps[typeIndex];
        long step = ((Long)stepList.elementAt(scale + scale)).longValue();
        // Java division truncates toward zero, so a negative value with a remainder is lowered by
        // one to get the floor; e.g. -5 / 2 gives -2, adjusted to -3, while -4 / 2 stays -2.
        out[1] = (int)((long)a / step);
        if (a < 0 && (long)a % step != 0)
			--out[1];

        out[0] = (int)((long)b / step);
        if (b < 0 && (long)b % step != 0)
			--out[0];
	}

	public final boolean isEnabledAt(int index)
	{
		return ((TableRow)records.elementAt(indexOfType(index))).enabled;
	}

	public final boolean isLocked(int index)
	{
		return ((TableRow)records.elementAt(indexOfType(index))).locked;
	}

	public final int getIdAt(int typeId)
	{
		return ids[indexOfType(typeId)];
    }

    public final int getTimeOffset()
    {
        return (int)timeOffset;
    }

	/**
	 * Appends count pairs for the entry. Each step multiplies the previous scale and tile
	 * dimension by factor, and its threshold lies blend of the way from the step's low scale to
	 * its high scale. With baseScale 100, divisor 4, factor 2 and blend 0.5, the low scale runs
	 * 25, 50, 100 and the thresholds are 37 and then 75.
	 */
	private void buildSteps(int index, int baseScale, int divisor, int unused, float factor, float blend, int count)
	{
		steps[index] = new Vector();
		Vector result = steps[index];
		float lowScale = (float)baseScale / divisor;
        int tileSize = (int)(baseScale * 107.17319F);

        for (int i = 0; i < count; i++)
		{
			float highScale = lowScale * factor;
			float newDimension;
			// A product beyond the int range is replaced by the negative bound instead of
			// wrapping.
			if ((newDimension = (float)((int)(tileSize * factor))) < -2.1474836E09F || newDimension > 2.1474836E09F)
            {
				newDimension = -2.1474836E09F;
            }

            tileSize = (int)newDimension;
            result.addElement(new Long((long)newDimension));
            result.addElement(new Integer((int)(lowScale + (highScale - lowScale) * blend)));
            lowScale = highScale;
		}
	}
}
