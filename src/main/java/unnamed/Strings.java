/*
 * Looks up a text by id in the shared application string table.
 */
package unnamed;

public final class Strings {
    public static final String getString(short id) {
        return Persister.get().strings.get(id);
    }
}
