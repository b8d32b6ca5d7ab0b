/*
 * Forwards fetched data to the stored ResourceFetcher together with the stored context. update
 * reports it under the dispatcher's own name, and updateWith under a name given by the caller.
 */
package unnamed;

public final class Dispatcher {

	public ResourceFetcher fetcher;
	
	public PackedEncoder name;
	
	private Context context;

	public Dispatcher(PackedEncoder name, ResourceFetcher fetcher,
			boolean favorites, Context context) {
		this.name = name;
		this.fetcher = fetcher;
		this.context = context;
	}

	public final void update(BitStream data, ResourceLoader origin) {
		fetcher.onFetchResult(name, data, origin, context);
	}
	
	public final void updateWith(PackedEncoder name, BitStream data, ResourceLoader origin) {
		fetcher.onFetchResult(name, data, origin, context);
	}
}
