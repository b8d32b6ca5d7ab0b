package unnamed;

import java.io.IOException;

/**
 * A request sent and answered in one go on the caller's thread.
 */
public final class SyncPostRequest extends XmlPostRequest {
    /** The reply, once read. */
    public ResponseReader reader;

    public SyncPostRequest(ErrorCodes session) {
        super(session);
    }

    /**
     * Sends what was written, reads the reply of a 200 answer, and tells whether to send again;
     * errorCode then holds the outcome.
     */
    public final boolean exchange() throws IOException, ParseException {
        if (send()) {
            reader = openReader();
        }
        return handleResponse();
    }
}
