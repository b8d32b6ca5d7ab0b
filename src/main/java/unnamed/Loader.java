package unnamed;

/**
 * Told how many bytes each read of a file chunk gave, -1 at its end.
 */
public interface Loader {
    void onData(int bytesRead);
}
