/*
 * Contract for types that encode to bytes and decode from bytes or a ByteBuffer.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface Packable {
    byte[] marshall();
    void unmarshall(ByteBuffer bytes);

    void unmarshall(byte[] bytes);
}
