/*
 * A LinkClickHandler that also accepts a URL string to handle in meeting chat.
 */
package unnamed;

import com.sankuai.xmpp.views.LinkClickHandler;

public interface MeetingChatUrlHandler extends LinkClickHandler{

    void handleUrl(String url);
}
