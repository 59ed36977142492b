/*
 * Serializable pair of a ChatType and a long value named xId.
 */
package unnamed;

import java.io.Serializable;

public class ChatIdentity implements Serializable {
    public ChatType chatType;
    public long xId;
}
