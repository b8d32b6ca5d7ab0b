/*
 * Maps a resource type number to a path in paths and opens it as a DataInputStream through
 * StringTable.open.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceStreams {

    /**
     * The type number is the position here, 0 to 10; any other number throws on the array lookup.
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

    public final DataInputStream openStream(int type) throws IOException {
        String resourcePath = paths[type];

        // the string table file name carries the language suffix
        if (type == 6) {
            resourcePath = resourcePath.concat(Persister.get().config.language);
        }

        return new DataInputStream(StringTable.open(resourcePath));
    }
}
