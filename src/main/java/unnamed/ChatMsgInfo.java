/*
 * Holds one chat message. Times and status start at 0, text and extra start as empty strings
 * rather than null, and payload starts as null.
 */
package unnamed;

public class ChatMsgInfo {
    public long createTime = 0;
    public long updateTime = 0;
    public int status = 0;
    public String sender;
    public String text = "";
    public String extra = "";
    public Object payload = null;
}
