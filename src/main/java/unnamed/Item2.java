package unnamed;

/**
 * An item of a result list that is not a link entry.
 */
public interface Item2 extends ImageEntry {
}
