/*
 * Holds one menu node with a key, a type, content and an optional child list, as filled by
 * MenuItemConverter. Parents carry children and leaves carry content.
 */
package unnamed;

import java.util.LinkedList;

public class PubMenuItem {
    String key;
    String type;
    String content;
    /**
     * Stays null unless set, and the converter sets it only for menu entries whose payload list is
     * non-null.
     */
    LinkedList<PubMenuItem> children;
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public LinkedList<PubMenuItem> getChildren() {
        return children;
    }

    public void setChildren(LinkedList<PubMenuItem> children) {
        this.children = children;
    }
}
