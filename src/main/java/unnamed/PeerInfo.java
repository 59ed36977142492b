/*
 * Plain mutable record of a peer: app id, chat, message, type, name, avatar.
 */
package unnamed;

public class PeerInfo {
    public short peerAppid = 0;
    public long chatId = 0;
    public long msgId = 0;
    public int type = 0;
    public String name = "";
    public String avatar = "";
}
