package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ResponseReader {
    public int status;
    public int errorCode;
    public String errorData;
    public int detailCode;

    public ResponseReader(InputStream in, int mode) throws ParseException, IOException {
        // TODO: Server requests: the request screen, sign-in at start, search, results, item details
    }
}
