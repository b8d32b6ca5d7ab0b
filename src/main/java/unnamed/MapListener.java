package unnamed;

public final class MapListener {
    /**
     * Two routes are the same when both name the same place; a missing one is never the same, so
     * the route screen asks for both ends instead.
     */
    public static final boolean sameRoute(Descriptor a, Descriptor b) {
        if (a == null || b == null) {
            return false;
        }
        return a == b || (a.getName().equals(b.getName()) && a.getDescription().equals(b.getDescription()));
    }
}
