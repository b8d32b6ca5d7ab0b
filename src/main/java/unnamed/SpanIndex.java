/*
 * Holds records read from a BitStream as pairs in one Vector: an int[] with the record's ping,
 * then the NetworkStats itself. Both queries walk the pairs backward from the last one. A record
 * matches a key when its delay equals the key or its time equals 4294967295L. countMatching also
 * stops at the first ping below its lower bound.
 */
package unnamed;

import java.util.Vector;

public final class SpanIndex
{
	private Vector entries;

    public SpanIndex()
    {
        entries = new Vector();
    }

    private void clearEntries()
    {
        entries = new Vector();
    }

	public final void load(BitStream stream)
    {
        clearEntries();
        char count = stream.readChar();

		for (char index = 0; index < count; ++index)
		{
			NetworkStats stats;
			(stats = new NetworkStats()).read(stream);
			// each record is stored as its key array followed by the record itself
			entries.addElement(new int[]{stats.ping});
			entries.addElement(stats);
		}
		buildIndex();

	}

    public final int countMatching(int inPing, int inTime)
    {
        int count = 0;
        // Index of the last pair's key; with 3 records the Vector has 6 elements and the walk
        // visits 4, 2, 0.
        final int n2 = this.entries.size() - 2;
        for (int pos = n2; pos >= 0; pos -= 2)
        {
            if (((int[])(int[])this.entries.elementAt(pos))[0] < inPing)
			{
				return count;
			}
            // a time of 0xFFFFFFFF matches every key
            if (((NetworkStats)this.entries.elementAt(pos + 1)).delay == inTime || ((NetworkStats)this.entries.elementAt(pos + 1)).time == 4294967295L)
			{
				++count;
			}
		}
		return count;
	}

    /**
     * nth counts matches from the end, so nth 0 returns the last matching record, and null comes
     * back when there are fewer than nth + 1 matches.
     */
    public final NetworkStats getNth(int nth, int key)
    {
        int found = -1;
        for (int pos = this.entries.size() - 2; pos >= 0; pos -= 2)
        {
            if (((NetworkStats)this.entries.elementAt(pos + 1)).delay == key || ((NetworkStats)this.entries.elementAt(pos + 1)).time == 4294967295L)
            {
                if (++found == nth)
                {
                    return (NetworkStats)this.entries.elementAt(pos + 1);
                }
            }
		}
		return null;
	}

    private void buildIndex()
    {
        if (this.entries.size() == 0)
        {
            return;
        }

        // The group count comes from the last record's delay; e.g. a delay of 3 gives groups 0 to
        // 3.
        int groupCount = (int)((NetworkStats)this.entries.lastElement()).delay + 1;
		NetworkStats[][] table = new NetworkStats[groupCount][];

        int i;
		for (i = 0; i < groupCount; ++i)
		{
			int matchCount;
			NetworkStats[] group = new NetworkStats[matchCount = this.countMatching(0, i)];
			table[i] = group;
			for (int k = 0; k < matchCount; ++k)
			{
                group[k] = this.getNth(k, i);
			}
		}
	}
}
