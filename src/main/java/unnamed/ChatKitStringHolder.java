/*
 * Holds title, subtitle, link and summary strings behind getters and setters. Link has a setter
 * but no getter, and the fields are package-private, so only code in this package can read link
 * back.
 */
package unnamed;

public class ChatKitStringHolder {

    /**
     * 标题
     */
    String title;
    /**
     * 小标题
     */
    String subtitle;
    /**
     * 连接
     */
    String link;
    /**
     * 摘要
     */
    String summary;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
