/*
 * Converts push JSON into a PushPayload and builds the chat id strings that key PushNotifier's
 * pending entries, either the bare chat id or "pubId@chatId".
 */
package com.sankuai.xmpp.push;

import android.text.TextUtils;

import com.sankuai.xmpp.utils.DxUriUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatType;
import unnamed.ChatSession;

public class PushPayloadParser {

    /**
     * Returns null for null input, a missing message, type, sourceType or msgCategory key, or an
     * unknown source or category; errors are printed, not thrown. The timestamp is the parse time,
     * not a JSON value.
     */
    public static PushPayload parse(String originJson){
        if (originJson!=null){
            PushPayload payload = new PushPayload();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(originJson);
                if (jsonObject.has("msgTitle")){
                    payload.title = jsonObject.getString("msgTitle");
                }
                // A missing or empty title becomes a fixed default title.
                if (TextUtils.isEmpty(payload.title)){
                    payload.title="新消息";
                }
                payload.content = jsonObject.getString("message");
                payload.timestamp = System.currentTimeMillis();
                payload.type = jsonObject.getInt("type");
                long chatId = 0;
                long pubId = 0;
                ChatType chatType=null;
                int sourceType = jsonObject.getInt("sourceType");
                int msgCategory = jsonObject.getInt("msgCategory");
                // sourceType 1: chat or group chat, 2: public account
                if (sourceType==1){
                    chatId = jsonObject.getLong("peerUid");
                    // msgCategory 4 is a one-to-one chat and 5 a group chat; any other value
                    // leaves chatType null and the payload is rejected below.
                    if (msgCategory==4){
                        chatType=ChatType.chat;
                    }else if (msgCategory==5){
                        chatType=ChatType.groupchat;
                    }
                } else if (sourceType==2){
                    chatType=ChatType.pubchat;
                    chatId = jsonObject.getLong("pubUid");
                    pubId = jsonObject.getLong("peerUid");
                }
                if (chatType==null || chatId==0){
                    throw new IllegalStateException("chatType is null or chatId is zero");
                }

                payload.uri=DxUriUtils.buildUri(chatType,chatId,pubId);

                // Example: sourceType 2 with pubUid 900 and peerUid 12 gives chatId "12@900".
                payload.chatId=buildChatId(chatId,pubId);
                return payload;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A zero pubId means no pub part: (42, 0) gives "42", (900, 12) gives "12@900".
     */
    public static String buildChatId(long chatId, long pubId) {
        return pubId==0?String.valueOf(chatId):String.valueOf(pubId+"@"+chatId);
    }

    /**
     * Pubchat subtype 1 gives "peerUid@chatId", every other session the bare chat id, matching
     * buildChatId's form.
     */
    public static String chatIdOf(ChatSession chatSession){
        return chatSession.getType()==ChatType.pubchat&& chatSession.getSubType()==1?String.valueOf(chatSession.getPeerUid()+"@"+chatSession.getChatId()):String.valueOf(chatSession.getChatId());
    }
}
