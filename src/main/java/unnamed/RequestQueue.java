package unnamed;

public final class RequestQueue {
    public final void markLoaded(String key, byte[] data, boolean fromFile) {
        // TODO: Map: tiles fetched from the server, parsed and drawn; offline map file
    }

    public final void requestAll(String[] keys) {
        // TODO: Map: tiles fetched from the server, parsed and drawn; offline map file
    }

    public final void wakeUp() {
        // TODO: Map: tiles fetched from the server, parsed and drawn; offline map file
    }

    public final void clear() {
        // TODO: Map: tiles fetched from the server, parsed and drawn; offline map file
    }
}
