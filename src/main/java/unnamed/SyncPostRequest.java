package unnamed;

public final class SyncPostRequest extends XmlPostRequest {
    public SyncPostRequest(ErrorCodes session) {
        super(session);
    }
}
