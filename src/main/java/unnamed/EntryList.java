/*
 * Keeps Record objects in a Vector ordered by Record.compareTo, mirrors each insertion and removal
 * into IndexManager, and reports position changes to an optional EntryListener. Operations from a
 * sync pass carry a generation number. advance() starts a newer generation and reports records by
 * state, while addEntry, removeMatching, reset and commit act only when their number equals the
 * current one. Local edits through createEntry and removeEntry also trigger a save through
 * Persister. Every method except append, removeAt and removeAndMark is synchronized on the list.
 */
package unnamed;

import java.util.Vector;

public class EntryList extends ListBase
{
    private IndexManager indexManager;
    private Persister saver = Persister.getInstance();
    public boolean dirty = false;
    public EntryListener listener;
	private int generation;
	private static EntryList instance;

	public EntryList(int size)
	{
		super(new Vector(size, 10), "Wayfinder", false);
        indexManager = IndexManager.getInstance();
	}

	public static final EntryList getInstance()
	{
		if (instance == null)
		{
            instance = IndexManager.getInstance().getEntryList();
			instance.refresh();
		}
		return instance;
	}

	// Falls back to the plain list when the optimized class cannot be loaded
	public static final EntryList create(int size)
	{
        EntryList list = null;
		try
		{
			list = new OptimizedCache(size);
		}
		catch(NoClassDefFoundError e)
		{            
			list = new EntryList(size);
		}
		return list;
	}

    public synchronized void refresh()
    {
        ViewUpdater.sort(instance.contents);
    }

    public final synchronized void reset(int gen)
    {
        if (generation == gen)
        {
            dirty = false;
        }
    }

	public final synchronized void addEntry(int gen, int id, String title, String subtitle, int x, int y, String[][] rows)
	{
		if (gen == generation)
		{
			insertSorted(new Record((byte) 1, id, title, subtitle, x, y, rows));
		}
	}

	public final synchronized Record createEntry(String title, String subtitle, int x, int y, String[][] extras)
	{
		Record record = new Record((byte) 0, 0, title, subtitle, x, y, extras);
		insertSorted(record);
		saver.save();
		return record;
	}

    public synchronized void insertSorted(Record item)
    {
        int slot;
        // A -1 from IndexManager rejects the record: it is neither stored nor reported to the
        // listener.
        if ((slot = indexManager.insert(item)) == -1)
        {
            return;
        }
        item.slot = slot;
        int i;
        // Walks back from the end past every element that sorts after the new one; e.g. inserting
        // 5 into [1,4,7,9] stops at 4 (index 1) and inserts at index 2, so equal elements keep
        // insertion order with the newest last.
        for (i = contents.size() - 1; i >= 0 && item.compareTo(contents.elementAt(i)) < 0; --i)
        {
        }
        ++i;
        contents.insertElementAt(item, i);
        if (listener != null)
        {
            listener.onInserted(i, item);
        }
    }

	public final synchronized boolean removeEntry(Record toRemove)
	{
		int pos;
		if ((pos = contents.indexOf(toRemove)) != -1)
		{
			removeAt(toRemove, pos);
			saver.save();
			return true;
		}
		return false;
	}

    public void removeAt(Record record, int pos)
    {
        contents.removeElementAt(pos);
        // IndexManager's return value becomes the record's state, which advance() and commit()
        // read later.
        record.state = indexManager.remove(record);
        if (listener != null)
        {
            listener.onRemoved(pos);
        }
    }

	public final synchronized boolean removeMatching(int gen, int id)
	{
		if (gen == generation)
		{
			for (int i = contents.size() - 1; i >= 0; --i)
			{
				Record record;
				if ((record = (Record)contents.elementAt(i)).id == id)
				{
					removeAndMark(record, i);
					return true;
				}
			}
		}
		return false;
	}

    public void removeAndMark(Record record, int i)
    {
        contents.removeElementAt(i);
        record.state = indexManager.markRemoved(record);
        if (listener != null)
        {
            listener.onRemoved(i);
        }
    }

    /**
     * Only a strictly newer generation is accepted, and it marks the list dirty until reset() is
     * called with the same number. Records in state 0 go to added, and records in state 1 have
     * their id sent to removed as text.
     */
    public final synchronized boolean advance(int gen, Sink output, Sink added, Sink removed)
    {
        if (gen > generation)
        {
            generation = gen;
            dirty = true;
            int count = contents.size();

            for (int i = 0; i < count; ++i)
            {
                if(((Record)contents.elementAt(i)).state == 0)
                {
                    added.accept(contents.elementAt(i));
                }
                else if(((Record)contents.elementAt(i)).state == 1)
                {
                   removed.accept(String.valueOf(((Record)contents.elementAt(i)).id));
                }
            }
            return indexManager.collectRemoved(output);
        }
        return false;
    }

	public final synchronized boolean commit(int gen)
	{
		if (gen == generation)
		{
			// Iterates from the end so that removing element i does not shift the indexes still to
			// be visited.
			for (int i = contents.size() - 1; i >= 0; --i)
			{
				Record record;
				if ((record = (Record)contents.elementAt(i)).state == 0)
				{
					removeAt(record, i);
				}
			}
			return indexManager.flush();
		}
		return false;
	}

    public final void append(Record o)
    {
        contents.addElement(o);
    }
}
