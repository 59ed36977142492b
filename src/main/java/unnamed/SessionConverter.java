package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds RecentChat entries from ImMessageInfo and ChatChange records. Each type 8 message whose
 * extension has the "text" style gets a plain TextSpan payload.
 */
public class SessionConverter
{

  /**
   * Returns null, not an empty list, when the input is null. Otherwise there is one entry per
   * record, in input order.
   */
  public static List<RecentChat> toMessageList(ArrayList<ImMessageInfo> messageInfos)
  {
    List<RecentChat> messages = null;
    if (messageInfos != null)
    {
      messages = new ArrayList<RecentChat>();
      for (ImMessageInfo messageInfo : messageInfos)
      {
        messages.add(toMessage(messageInfo));
      }
    }
    return messages;
  }

  /**
   * Same null contract as toMessageList, for ChatChange records.
   */
  public static List<RecentChat> toPublicMessageList(ArrayList<ChatChange> messageInfos)
  {
    List<RecentChat> messages = null;
    if (messageInfos != null)
    {
      messages = new ArrayList<RecentChat>();
      for (ChatChange messageInfo : messageInfos)
      {
        messages.add(toPublicMessage(messageInfo));
      }
    }
    return messages;
  }

  /**
   * Group messages carry the group name as extra, and one-to-one messages leave it unset. The
   * session timestamp here is always 0.
   */
  public static RecentChat toMessage(ImMessageInfo messageInfo)
  {
    RecentChat message = new RecentChat();
    ChatSession session;
    if (messageInfo.isGroup)
    {
      session = new ChatSession(messageInfo.chatId, messageInfo.sender, 0, ChatType.groupchat, messageInfo.peerAppId);
      message.setSessionKey(session);
      message.setExtra(messageInfo.groupName);
    } else
    {
      session = new ChatSession(messageInfo.chatId, messageInfo.sender, 0, ChatType.chat, messageInfo.peerAppId);
      message.setSessionKey(session);
    }

    message.setPayload(MessageBodyConverter.fromProto(messageInfo.body, messageInfo.msgType));
    // The message type starts from normalizeCodeStrict. The type 8 branch below may replace it with 1.
    message.setMsgType(CodeMapper.normalizeCodeStrict(messageInfo.msgType));
    message.setDisplayName(messageInfo.fromNick);
    message.setState(MessageStateMapper.toMessageState(messageInfo.msgStatus));
    message.setText(messageInfo.msgUuid);
    message.setTimestamp(messageInfo.stamp);
    message.setMsgCount(messageInfo.statusCode);
    // a type 8 message whose extension has the "text" style is shown as plain text
    if (messageInfo.msgType == 8 && !TextUtils.isEmpty(messageInfo.extension))
    {
      // Bad JSON or a missing key throws JSONException, which is swallowed. If only "description"
      // is missing, the type is already 1 but the fromProto payload stays.
      try
      {
        final JSONObject extraJson = new JSONObject(messageInfo.extension);
        final String style = extraJson.getString("style");
        if ("text".equals(style))
        {
          message.setMsgType(1);
          TextSpan textSpan = new TextSpan();
          textSpan.setText(extraJson.getString("description"));
          message.setPayload(textSpan);
        }
      } catch (JSONException e)
      {
      }
    }

    return message;
  }

  /**
   * Public messages always use pubchat and peer app id 0. The session timestamp comes from the
   * record, and the body is decoded with fromProtoV2.
   */
  public static RecentChat toPublicMessage(ChatChange messageInfo)
  {
    RecentChat message = new RecentChat();
    ChatSession session = new ChatSession(messageInfo.pubUid, messageInfo.fromUid, messageInfo.peerUid, ChatType.pubchat, (short)0);
    message.setSessionKey(session);
    message.setPayload(MessageBodyConverter.fromProtoV2(messageInfo.body, messageInfo.msgType));
    message.setDisplayName(messageInfo.fromName);
    message.setState(MessageStateMapper.toMessageState(messageInfo.status));
    message.setUnreadCount(messageInfo.unread);
    message.setMsgType(CodeMapper.normalizeCode(messageInfo.msgType));
    message.setTimestamp(messageInfo.cts);
    message.setText(messageInfo.msgUuid);
    // a type 8 message whose extension has the "text" style is shown as plain text
    if (messageInfo.msgType == 8 && !TextUtils.isEmpty(messageInfo.extension))
    {
      // Same rule as in toMessage: a missing "description" leaves type 1 with the original
      // payload.
      try
      {
        final JSONObject extraJson = new JSONObject(messageInfo.extension);
        final String style = extraJson.getString("style");
        if ("text".equals(style))
        {
          message.setMsgType(1);
          TextSpan textSpan = new TextSpan();
          textSpan.setText(extraJson.getString("description"));
          message.setPayload(textSpan);
        }
      } catch (JSONException e)
      {
      }
    }

    return message;
  }

}
