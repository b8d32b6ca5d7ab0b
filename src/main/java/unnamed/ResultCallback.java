/*
 * Callback that is polled with isReady and then given a loader and file.
 */
package unnamed;

public interface ResultCallback {

    boolean isReady();

    void onResult(ResourceLoader loader, FileSource file);
}
