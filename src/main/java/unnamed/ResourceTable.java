package unnamed;

/**
 * The string table the application starts with.
 */
public final class ResourceTable extends StringTable {
}
