package unnamed;

public interface ResourceFetcher {
    void onFetchResult(PackedEncoder name, BitStream data, ResourceLoader2 origin, Context context);
}
