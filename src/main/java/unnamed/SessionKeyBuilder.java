/*
 * Builds a string key for a chat session from its ids.
 */
package unnamed;

public class SessionKeyBuilder
{
  public String buildSessionKey(ChatSession session)
  {
    String key = "";
    if (session == null) {
      return key;
    }
    // Null sessions and other chat types give an empty string; a pubchat with chat id 12 and sub
    // id 3 gives "123".
    if ((session.getChatType() == ChatType.chat) || (session.getChatType() == ChatType.groupchat)) {
      key = String.valueOf(session.getChatId());
    } else if (session.getChatType() == ChatType.pubchat) {
      key = String.valueOf(session.getChatId()) + String.valueOf(session.getSubId());
    }
    return key;
  }
}
