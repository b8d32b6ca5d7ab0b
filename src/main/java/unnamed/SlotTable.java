package unnamed;

/**
 * The result slots the server fills and the kind of each; -1 takes any kind.
 */
public final class SlotTable {
    private final int[] kinds;

    public SlotTable(int[] kinds) {
        this.kinds = kinds;
    }

    public final int getSlotCount() {
        return kinds.length;
    }

    public final int getSlotKind(int slot) {
        return kinds[slot];
    }
}
