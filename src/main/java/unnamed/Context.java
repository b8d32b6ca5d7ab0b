package unnamed;

/**
 * What a fetched map resource is parsed against: the descriptor loaded so far.
 */
public final class Context {
    public MapData mapData;
}
