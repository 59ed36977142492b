/*
 * Holds two public int flags, notifyEnabled and pinned, which setFlags overwrites together.
 */
package unnamed;

public class ChatListFlags {
    public int notifyEnabled;
    public int pinned;

    public void setFlags(int notifyEnabled, int pinned) {
        this.notifyEnabled = notifyEnabled;
        this.pinned = pinned;
    }
}
