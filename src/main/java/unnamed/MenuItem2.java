package unnamed;

import java.util.LinkedList;

public class MenuItem2 {
    String key;
    String type;
    String content;
    /**
     * Stays null unless this item was built from a "menu" payload with non-null data.
     */
    LinkedList<MenuItem2> children;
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

    public LinkedList<MenuItem2> getChildren() {
        return children;
    }

    public void setChildren(LinkedList<MenuItem2> children) {
        this.children = children;
    }
}
