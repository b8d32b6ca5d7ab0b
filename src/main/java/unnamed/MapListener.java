package unnamed;

public final class MapListener {
    /**
     * Two routes are the same when both are missing, or both name the same place.
     */
    public static final boolean sameRoute(Descriptor a, Descriptor b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a == b || (a.getName().equals(b.getName()) && a.getDescription().equals(b.getDescription()));
    }
}
