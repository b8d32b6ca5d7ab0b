/*
 * Keeps two item lists for each slot of the shared slot table: a primary list of Entry objects and
 * a secondary list of other items, each with its own recorded total count. A current slot chooses
 * which lists the getters without a slot argument read, and row, column and item selections sit
 * alongside it. setSlotItems fills or extends lists according to the type of the first incoming
 * element. Each list, slot and selection mutator bumps modCount through markChanged, so readers
 * can detect a change by comparing counts.
 */
package unnamed;

import java.util.Vector;

/**
 * Holds per-slot item lists, selection state and a change counter.
 */
public final class ItemSlots {
    public final String name;
    public final SlotType kind;
    public String label;
    public boolean enabled;
    public Vector slotItems[];
    public int currentSlot;
    /**
     * Counts passed in by setSlotItems, which can differ from the number of items actually held;
     * the getters report them only while the matching list is non-empty.
     */
    private int[] slotCounts;
    public int selectedRow = -1;
    public int selectedCol = -1;
    /**
     * Bumped by the selection, slot and list mutators; flag changes leave it alone.
     */
    public int modCount;
    private int[] flags;
    public boolean locked;
    private Vector secondaryItems[];
    public int selectedItem = -1;
    private int[] secondaryCounts;

    /**
     * All four per-slot arrays take their length from the slot table held by the Persister
     * singleton, so valid slot indexes run from 0 to that count minus one.
     */
    public ItemSlots(String name, SlotType type) {
        if (type == null)
            throw new IllegalArgumentException();
        this.name = name;
        kind = type;
        SlotTable s = Persister.getInstance().slotTable;
        int slots = s.getSlotCount();
        slotItems = new Vector[slots];
        secondaryItems = new Vector[slots];
        slotCounts = new int[slots];
        secondaryCounts = new int[slots];
    }

    /**
     * Leaves the slot arrays null, so the slot methods work only on objects made by the other
     * constructors.
     */
    public ItemSlots() {
        name = null;
        kind = null;
    }

    public ItemSlots(String label, String name, boolean enabled, boolean locked,
            SlotType type) {
        this(name, type);
        this.label = label;
        this.enabled = enabled;
        this.locked = locked;
    }

    /**
     * Returns the recorded total, not the list size: after setSlotItems(slot, 10, 50, items) with
     * ten entries, getCount gives 50 and getSize gives 10.
     */
    public final int getCount() {
        if (slotItems[currentSlot] == null
                || slotItems[currentSlot].size() == 0) {
            return 0;
        } else {
            return slotCounts[currentSlot];
        }
    }

    public final int getSize() {
        if (slotItems[currentSlot] == null)
            return 0;
        return slotItems[currentSlot].size();
    }

    public final synchronized void allocateFlags(int size) {
        flags = new int[size];
    }

    public final synchronized void setFlag(int index, int value) {
        flags[index] = value;
    }

    /**
     * Linear scan; a fresh array holds zeros, so hasFlag(0) is true while any allocated position
     * is left unset.
     */
    public final synchronized boolean hasFlag(int flag) {
        for (int i = 0; i < flags.length; i++) {
            if (flags[i] == flag) {
                return true;
            }
        }

        return false;
    }

    public final void clearSlot(int slot) {
        slotItems[slot] = null;
        markChanged();
    }

    /**
     * A non-positive count clears only the primary list, even when the items are secondary. With a
     * positive count, the first element picks the target: Entry items go to the primary list,
     * anything else to the secondary list, and num_items replaces that slot's recorded count. An
     * existing list is extended in place rather than replaced. An empty items vector changes no
     * list or count but still bumps modCount.
     */
    public final void setSlotItems(int slot, int count, int num_items, Vector items) {
        if (count > 0) {
            if (items.size() > 0) {
                Vector lists[];
                if (items.firstElement() instanceof Entry) {
                    slotCounts[slot] = num_items;
                    lists = slotItems;
                } else {
                    secondaryCounts[slot] = num_items;
                    lists = secondaryItems;
                }
                if (lists[slot] == null) {
                    lists[slot] = items;
                } else {
                    lists[slot].ensureCapacity(lists[slot].size() + count);
                    for (int i = 0; i < items.size(); i++)
                        lists[slot].addElement(items.elementAt(i));
                }
            }
            markChanged();
        } else {
            clearSlot(slot);
        }
    }

    public final boolean hasItems() {
        if (slotItems[currentSlot] == null
                || slotItems[currentSlot].size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Primary slots count only when the table gives them this object's kind id or -1; any
     * non-empty secondary slot counts whatever its kind.
     */
    public final boolean hasAnyItems() {
        SlotTable s = Persister.getInstance().slotTable;
        for (int i = 0; i < slotItems.length; i++) {
            if (slotItems[i] != null
                    && slotItems[i].size() > 0
                    && (s.getSlotKind(i) == kind.id || s.getSlotKind(i) == -1)) {
                return true;
            }
        }
        for (int i = 0; i < secondaryItems.length; i++) {
            if (secondaryItems[i] != null && secondaryItems[i].size() > 0) {
                return true;
            }
        }

        return false;
    }

    public final boolean hasItemsAt(int slot) {
        if (slotItems[slot] == null) {
            return false;
        } else if (slotItems[slot].size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public final void setCurrentSlot(int slot) {
        currentSlot = slot;
        markChanged();
    }

    public final Vector getCurrentItems() {
        return slotItems[currentSlot];
    }

    public final int getCountAt(int slot) {
        if (slotItems[slot] == null || slotItems[slot].size() == 0) {
            return 0;
        } else {
            return slotCounts[slot];
        }
    }

    public final void setSelectedRow(int row) {
        selectedRow = row;
        markChanged();
    }

    public final void setSelectedCol(int col) {
        selectedCol = col;
        markChanged();
    }

    /**
     * Choosing an item drops the current slot's primary list, so hasItems and getCount read empty
     * until it is filled again.
     */
    public final void selectItem(int idx) {
        selectedItem = idx;
        slotItems[currentSlot] = null;
        markChanged();
    }

    /**
     * selectedItem starts at -1, so selectItem must first set a valid index into the current
     * secondary list.
     */
    public final Item2 getSelectedItem() {
        return (Item2) secondaryItems[currentSlot].elementAt(selectedItem);
    }

    public final Vector getSecondaryItems() {
        return secondaryItems[currentSlot];
    }

    public final int getSecondaryCount(int slot) {
        if (secondaryItems[slot] == null || secondaryItems[slot].size() == 0) {
            return 0;
        } else {
            return secondaryCounts[slot];
        }
    }

    public final boolean hasSecondaryItems(int slot) {
        if (secondaryItems[slot] == null) {
            return false;
        } else if (secondaryItems[slot].size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    private void markChanged() {
        modCount++;
    }
}
