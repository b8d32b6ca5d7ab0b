package unnamed;

/**
 * The stored settings: the strings' language and the retry delay preset and mask.
 */
public final class Settings {
    public String language = "en";
    public int delayPreset;
    public int delayMask = 63;
}
