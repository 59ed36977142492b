/*
 * Converts IMMessage records from private or group chats and PubMessage records from
 * public-account chats into ChatMessage objects, one at a time or as lists. Each converter builds
 * a ChatSession id, copies the record's fields, maps status codes through MessageStateMapper and
 * decodes the body through MessageBodyConverter. The variants without the WithoutStyle suffix then
 * run applyStyledText, which may replace a type 8 body with a TextSpan and rewrite the sessionId
 * JSON. The list methods call the styled single converters.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageConverter {
  public static ChatMessage fromRawMessage(IMMessage m) {
    if (m == null) {
      return null;
    }
    ChatMessage chatMessage = new ChatMessage();
    // Defaults to a one-to-one chat; only isGroup switches the type and fills extra.
    ChatType chatType = ChatType.chat;
    if (m.isGroup) {
      chatType = ChatType.groupchat;
      // for group, extra field means the group name.
      chatMessage.setExtra(m.groupName);
    }

    // The session id takes chatId, sender, a third argument of 0, the chat type chosen above and
    // the peer app id.
    chatMessage.setId(new ChatSession(m.chatId, m.sender, 0, chatType, m.peerAppId));
    chatMessage.setSequence(m.stamp);
    chatMessage.setText(m.fromNick);

    // IM records use normalizeCodeStrict, while public messages use normalizeCode.
    chatMessage.setDirection(CodeMapper.normalizeCodeStrict(m.msgType));

    chatMessage.setUuid(m.msgUuid);
    chatMessage.setSessionId(m.extension);
    chatMessage.setTimestamp(m.msgId);
    chatMessage.setCreateTime(m.sender);
    chatMessage.setTransferState(MessageStateMapper.toTransferState(m.fileStatus));
    chatMessage.setState(MessageStateMapper.toMessageState(m.msgStatus));
    MessageBody2 body = MessageBodyConverter.fromProto(m.body, m.msgType);
    chatMessage.setBody(body);
    // Must run after setBody, because a styled text overwrites the decoded body, the direction and
    // the sessionId.
    applyStyledText(m, chatMessage);
    return chatMessage;
  }

  /**
   * Same mapping as fromRawMessage but stops before applyStyledText, so a type 8 message keeps its
   * decoded body and its raw extension string.
   */
  public static ChatMessage fromRawMessageWithoutStyle(IMMessage m) {
    if (m == null) {
      return null;
    }

    ChatMessage chatMessage = new ChatMessage();
    ChatType chatType = ChatType.chat;
    if (m.isGroup) {
      chatType = ChatType.groupchat;
      // for group, extra field means the group name.
      chatMessage.setExtra(m.groupName);
    }

    chatMessage.setId(new ChatSession(m.chatId, m.sender, 0, chatType, m.peerAppId));
    chatMessage.setSequence(m.stamp);
    chatMessage.setText(m.fromNick);

    chatMessage.setDirection(CodeMapper.normalizeCodeStrict(m.msgType));

    chatMessage.setUuid(m.msgUuid);
    chatMessage.setSessionId(m.extension);
    chatMessage.setTimestamp(m.msgId);
    chatMessage.setCreateTime(m.sender);
    chatMessage.setTransferState(MessageStateMapper.toTransferState(m.fileStatus));
    chatMessage.setState(MessageStateMapper.toMessageState(m.msgStatus));
    MessageBody2 body = MessageBodyConverter.fromProto(m.body, m.msgType);
    chatMessage.setBody(body);
    return chatMessage;
  }

  // Turns a truncated styled text (type 8) into a plain text body with a link to the full content.
  private static void applyStyledText(IMMessage m, ChatMessage chatMessage) {
    // Only message type 8 is rewritten; any other type leaves chatMessage as it is.
    if (m.msgType != 8) {
      return;
    }
    // A null or empty extension leaves the decoded message untouched.
    if (!TextUtils.isEmpty(m.extension)) {
      try {
        // All reads of style, description and length come before any setter, so a JSONException
        // from bad JSON or a missing key leaves chatMessage exactly as decoded.
        JSONObject extension = new JSONObject(m.extension);
        if ("text".equals(extension.getString("style"))) {
          // Precondition: a type 8 IM body must be an ImFileInfo; any other body type throws
          // ClassCastException, which the JSONException catch does not cover.
          ImFileInfo attachmentBody = (ImFileInfo) m.body;
          String description = extension.getString("description");
          /**
           * 描述的文本最后没有点号的话 这里会自动补上...
           */
          if (!description.endsWith("...")) {
            // For example "Hello" becomes "Hello..." while "Hello..." stays unchanged.
            description += "...";
          }
          // Puts the description, a blank line, the hidden character count from length, and a link
          // whose neturl is attachmentBody.type, or empty when it is null; a length of 120 fills
          // %2$d with 120.
          final String text =
              String.format("%1$s\n\n还有%2$d个字没有显示:\n" +
                            "[点击查看全部内容|imapp://files.example/file?neturl=%3$s]", description,
                  extension.getInt("length"), (attachmentBody.type != null ? attachmentBody.type : ""));
          TextSpan textSpan = new TextSpan();
          textSpan.setText(text);
          chatMessage.setBody(textSpan);
          chatMessage.setDirection(1);
          // The JSON is written back into sessionId with path taken from the attachment's url and
          // url from its type, next to the original style, description and length keys.
          extension.put("path", attachmentBody.url);
          extension.put("url", attachmentBody.type);
          chatMessage.setSessionId(extension.toString());
        }
      } catch (JSONException e) {

      }
    }
  }

  /**
   * Returns null for a null list, otherwise a new list in input order; null elements are dropped,
   * so an empty or all-null input gives an empty list.
   */
  public static List<ChatMessage> fromRawMessages(List<IMMessage> list) {
    List<ChatMessage> chatMessages = null;

    if (list != null) {
      chatMessages = new ArrayList<ChatMessage>();
      for (IMMessage m : list) {
        ChatMessage chatMessage = fromRawMessage(m);
        if (chatMessage != null) {
          chatMessages.add(chatMessage);
        }
      }
    }

    return chatMessages;
  }

  public static ChatMessage fromPubMessage(PubMessage m) {
    if (m == null) {
      return null;
    }

    ChatMessage chatMessage = new ChatMessage();
    ChatType chatType = ChatType.pubchat;
    // A public session is keyed by pubUid, fromUid and cts with app id 0; cts also fills sequence
    // and createTime below.
    ChatSession chatSession = new ChatSession(m.pubUid, m.fromUid, m.cts, chatType, (short) 0);
    chatSession.setPeerId(m.peerUid);
    // the chat screens read a public message's side from its pub uid: the account's or mine
    chatSession.setPubId(m.fromUid);
    chatMessage.setId(chatSession);
    chatMessage.setSequence(m.cts);

    chatMessage.setExtra(m.extra);
    chatMessage.setText(m.fromNick);
    chatMessage.setDirection(CodeMapper.normalizeCode(m.msgType));
    chatMessage.setUuid(m.msgUuid);
    chatMessage.setSessionId(m.extension);
    chatMessage.setTimestamp(m.msgId);
    chatMessage.setCreateTime(m.cts);

    chatMessage.setTransferState(MessageStateMapper.toPubTransferState(m.fileStatus));
    chatMessage.setState(MessageStateMapper.toPubMessageState(m.msgStatus));
    // Public messages decode through fromProtoV2, not fromProto.
    MessageBody2 body = MessageBodyConverter.fromProtoV2(m.body, m.msgType);
    chatMessage.setBody(body);
    applyStyledText(m, chatMessage);
    return chatMessage;
  }

  /**
   * Same mapping as fromPubMessage without applyStyledText, so type 8 keeps its decoded body and
   * raw extension.
   */
  public static ChatMessage fromPubMessageWithoutStyle(PubMessage m) {
    if (m == null) {
      return null;
    }

    ChatMessage chatMessage = new ChatMessage();
    ChatType chatType = ChatType.pubchat;
    ChatSession chatSession = new ChatSession(m.pubUid, m.fromUid, m.cts, chatType, (short) 0);
    chatSession.setPeerId(m.peerUid);
    // the chat screens read a public message's side from its pub uid: the account's or mine
    chatSession.setPubId(m.fromUid);
    chatMessage.setId(chatSession);
    chatMessage.setSequence(m.cts);

    chatMessage.setExtra(m.extra);
    chatMessage.setText(m.fromNick);
    chatMessage.setDirection(CodeMapper.normalizeCode(m.msgType));
    chatMessage.setUuid(m.msgUuid);
    chatMessage.setSessionId(m.extension);
    chatMessage.setTimestamp(m.msgId);
    chatMessage.setCreateTime(m.cts);

    chatMessage.setTransferState(MessageStateMapper.toPubTransferState(m.fileStatus));
    chatMessage.setState(MessageStateMapper.toPubMessageState(m.msgStatus));
    MessageBody2 body = MessageBodyConverter.fromProtoV2(m.body, m.msgType);
    chatMessage.setBody(body);
    return chatMessage;
  }

  private static void applyStyledText(PubMessage m, ChatMessage chatMessage) {
    if (m.msgType != 8) {
      return;
    }
    if (!TextUtils.isEmpty(m.extension)) {
      try {
        JSONObject extension = new JSONObject(m.extension);
        if ("text".equals(extension.getString("style"))) {
          // Precondition: a type 8 public body must be a FileMsgArgs, or a ClassCastException
          // escapes the catch.
          FileMsgArgs attachmentBody = (FileMsgArgs) m.body;
          String description = extension.getString("description");
          /**
           * 描述的文本最后没有点号的话 这里会自动补上...
           */
          if (!description.endsWith("...")) {
            description += "...";
          }
          final String text =
              String.format("%1$s\n\n还有%2$d个字没有显示:\n" +
                            "[点击查看全部内容|imapp://files.example/file?neturl=%3$s]", description,
                  extension.getInt("length"), (attachmentBody.url != null ? attachmentBody.url : ""));
          TextSpan textSpan = new TextSpan();
          textSpan.setText(text);
          chatMessage.setBody(textSpan);
          chatMessage.setDirection(1);
          extension.put("path", attachmentBody.path);
          extension.put("url", attachmentBody.url);
          chatMessage.setSessionId(extension.toString());
        }
      } catch (JSONException e) {

      }
    }

  }

  public static List<ChatMessage> fromPubMessages(List<PubMessage> list) {
    List<ChatMessage> chatMessages = null;
    if (list != null) {
      // Presized to the input length; null elements are skipped, so the result can be shorter.
      chatMessages = new ArrayList<ChatMessage>(list.size());
      for (PubMessage pubMsg : list) {
        ChatMessage chatMessage = fromPubMessage(pubMsg);
        if (chatMessage != null) {
          chatMessages.add(chatMessage);
        }
      }
    }
    return chatMessages;
  }
}
