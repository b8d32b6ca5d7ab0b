/*
 * RequestQueue implements this to receive a named resource's fetched data.
 */
package unnamed;

public interface ResourceFetcher {
    void onFetchResult(PackedEncoder name, BitStream data, ResourceLoader origin, Context context);
}
