/*
 * Pairs a name with a ChatType, and the only constructor sets both.
 */
package unnamed;

public class CancelDownloadRequest {
    public String name;
    public ChatType chatType;

    public CancelDownloadRequest(String name, ChatType chatType) {
        this.name = name;
        this.chatType = chatType;
    }
}
