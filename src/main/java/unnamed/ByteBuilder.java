/*
 * A ByteArrayOutputStream whose buffer starts with the given size in bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ByteBuilder extends ByteArrayOutputStream {
    public ByteBuilder(int size) {
        super(size);
    }
}
