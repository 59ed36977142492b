package unnamed;

import com.sankuai.xmpp.views.StringPredicate;

/**
 * Unlike UrlActionHandler.handleUrl, this handleUrl reports no handled flag.
 */
public interface MeetingChatUrlHandler extends StringPredicate{

    void handleUrl(String url);
}
