/*
 * Serializable holder for a card's title, content, link and image URL, with a constant key string
 * named KEY_RICHCARD.
 */
package com.sankuai.xmpp;

import java.io.Serializable;

public class RichCardInfo implements Serializable {

    public static final String KEY_RICHCARD = "richcard";

    private String title;
    private String content;
    private String link;
    /**
     * Starts with a preset image URL, so getImageUrl is non-null until setImageUrl overwrites it.
     * Title, content and link start null.
     */
    private String imageUrl = "http://images.example/mmc/__28451321__4189086.jpg";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
