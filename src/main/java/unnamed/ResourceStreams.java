package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceStreams {

    /**
     * openStream indexes this array by type, so the order is fixed. Index 6 must stay the string
     * table prefix.
     */
    public static String[] paths = {
        "/iconimages",
        "/mapimages",
        "/mapitiimages",
        "/guideimages",
        "/small_guideimages",
        "/itiimages",
        "/strings_",
        "/ne",
        "/nw",
        "/se",
        "/sw"
    };

    /**
     * Types outside 0..10 throw ArrayIndexOutOfBoundsException.
     */
    public final DataInputStream openStream(int imageType) throws IOException {
        String resourcePath = paths[imageType];
        String suffix = null;

        // the string table file name carries the language suffix
        if (imageType == 6) {
            suffix = Persister.get().config.language;
            resourcePath = resourcePath.concat(suffix);
        }

        InputStream rawStream = StringTable.open(resourcePath);
        return new DataInputStream(rawStream);
    }
}
