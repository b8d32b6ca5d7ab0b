package unnamed;

public final class Dispatcher {

	public ResourceFetcher renderer;
	
	public PackedEncoder world;
	
	private Context context;

	public Dispatcher(PackedEncoder world, ResourceFetcher renderer,
			boolean favorites, Context context) {
		this.world = world;
		this.renderer = renderer;
		this.context = context;
	}

	public final void update(BitStream bs, ResourceLoader origin) {
		PackedEncoder worldC = world;
		renderer.onFetchResult(worldC, bs, origin, context);
	}
	
	public final void updateWith(PackedEncoder worldC, BitStream bs, ResourceLoader origin) {
		renderer.onFetchResult(worldC, bs, origin, context);
	}
}
