package unnamed;

public final class CharUtil {
    /**
     * Tile names ('G' or 'T' first) are special: they are found through the blocks of a map file.
     */
    public static final boolean isSpecial(String s) {
        return s.length() > 0 && (s.charAt(0) == 'G' || s.charAt(0) == 'T');
    }
}
