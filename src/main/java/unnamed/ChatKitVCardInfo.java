/*
 * Holds a long duration, a path and a URL for one vCard message.
 */
package unnamed;

public class ChatKitVCardInfo {
    public long duration;
    public String path;
    public String url;
}
