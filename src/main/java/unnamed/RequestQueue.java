package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * The tile cache: map layers by name, read from a loaded map file that holds them, else fetched
 * from the server in batches by its TileMapUploader. Every layer is parsed against the descriptor
 * (TMFD), which is asked for first. A name maps to its MapLayer (or, for the descriptor, MapData)
 * once loaded, to its PackedEncoder while asked for, and to FALSE when the server has none.
 */
public final class RequestQueue implements ResourceFetcher, ResultCallback, Loader {
    public static final String TMFD = MapData.buildTag(1, "0", "", false);
    private final TileMapUploader uploader;
    private final Context context = new Context();
    private final Dispatcher dispatcher = new Dispatcher(null, this, false, context);
    private final Hashtable layers = new Hashtable();
    /** Layers that came before the descriptor, by name. */
    private Hashtable waiting = new Hashtable();
    /** Loaded map files, each {ResourceLoader, FileSource}. */
    public final java.util.Vector files = new java.util.Vector();
    /** Repainted when a batch has been answered. */
    public Canvas view;
    private boolean answered;

    public RequestQueue(String baseUrl) {
        uploader = new TileMapUploader(Persister.get(), null, baseUrl);
    }

    /** The descriptor, asked for when not yet loaded. */
    public final synchronized MapData getMap() {
        if (!layers.containsKey(TMFD)) {
            fetch(new PackedEncoder(TMFD));
        }
        return context.mapData;
    }

    /** The layer of the name, asked for when not yet loaded. */
    public final synchronized MapLayer getLayer(PackedEncoder name) {
        getMap();
        if (!layers.containsKey(name.getEncoded())) {
            fetch(name);
        }
        Object o = layers.get(name.getEncoded());
        return o instanceof MapLayer ? (MapLayer) o : null;
    }

    private void fetch(PackedEncoder name) {
        String key = name.getEncoded();
        layers.put(key, name);
        for (int i = 0; i < files.size(); i++) {
            Object[] f = (Object[]) files.elementAt(i);
            ResourceLoader map = (ResourceLoader) f[0];
            int cell = map.matches(name) ? map.indexOfMatch(name) : -1;
            if (cell >= 0) {
                // the grid cell holds the offset of the layer's record: a length, then the bytes
                FileSource file = (FileSource) f[1];
                byte[] b = new byte[4];
                file.readChunk(b, 4, this, cell);
                int at = new BitStream(b).readInt();
                file.readChunk(b, 4, this, at);
                byte[] data = new byte[new BitStream(b).readInt()];
                if (file.readChunk(data, data.length, this, at + 4) == data.length) {
                    markLoaded(key, data, true);
                    return;
                }
            }
        }
        uploader.enqueue(key, this);
    }

    public final void onData(int bytesRead) {
        // readChunk returns the count as well
    }

    public final synchronized void markLoaded(String key, byte[] data, boolean fromFile) {
        Object name = layers.get(key);
        if (name instanceof PackedEncoder) {
            if (!fromFile) {
                answered = true;
                uploader.resetDelay();
            }
            dispatcher.updateWith((PackedEncoder) name, new BitStream(data), null);
        }
    }

    public final void onFetchResult(PackedEncoder name, BitStream data, ResourceLoader origin, Context context) {
        String key = name.getEncoded();
        Object result = Boolean.FALSE;
        try {
            if (key.equals(TMFD)) {
                MapData map = new MapData();
                if (map.load(data, null)) {
                    layers.put(key, context.mapData = map);
                    Hashtable early = waiting;
                    waiting = new Hashtable();
                    for (java.util.Enumeration e = early.keys(); e.hasMoreElements();) {
                        String k = (String) e.nextElement();
                        dispatcher.updateWith((PackedEncoder) layers.get(k), (BitStream) early.get(k), origin);
                    }
                    return;
                }
            } else {
                MapLayer layer = parse(name, data, context.mapData);
                if (layer != null) {
                    result = layer;
                }
            }
        } catch (TmfdMissingException e) {
            waiting.put(key, data);
            return;
        }
        layers.put(key, result);
    }

    private static MapLayer parse(PackedEncoder name, BitStream data, MapData tmfd) throws TmfdMissingException {
        if (tmfd == null) {
            throw new TmfdMissingException();
        }
        MapLayer layer = new MapLayer();
        layer.layerInfo = name;
        return layer.load(data, tmfd, true) ? layer : null;
    }

    /**
     * Names the last batch did not bring: the server has none of them when it answered with
     * others, else they are asked for again after the uploader's delay.
     */
    public final void requestAll(String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (layers.get(keys[i]) instanceof PackedEncoder) {
                if (answered) {
                    layers.put(keys[i], Boolean.FALSE);
                } else {
                    uploader.enqueue(keys[i], this);
                }
            }
        }
    }

    public final void wakeUp() {
        answered = false;
        Canvas v = view;
        if (v != null) {
            v.repaint();
        }
    }

    public final synchronized void clear() {
        layers.clear();
        waiting.clear();
        context.mapData = null;
    }

    public final boolean isReady() {
        return !files.isEmpty();
    }

    /** A map file read at the start; kept when its header and body were read. */
    public final void onResult(ResourceLoader loader, FileSource file) {
        if (loader.isActive()) {
            files.addElement(new Object[] { loader, file });
        }
    }
}
