/*
 * Save request: type picks the handler, and extra feeds its body.
 */
package unnamed;

public class CollectMessageEvent {

    public int type = 1;
    public ChatSession message;
    public String messageId;
    public Object extra = null;

}
