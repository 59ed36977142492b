/*
 * Connects the app's event buses to the messaging SDK. Its @Subscribe handlers take request events
 * (sending, history and search queries, voice recording and playback, downloads, mention
 * bookkeeping) and pass them to sdkManager's chat or public-chat controller, chosen by ChatType.
 * The SDK reports back through the overridden listener callbacks, which the constructor registers
 * on this object. Results go out mostly on mainBus, while schedule records, mention events and
 * calendar notice lists go on eventBus. Two pieces of state span calls: PendingCalendars, filled
 * by onMessageReceived and drained on ACK in onMessageStateChanged, and downloadingFiles, which
 * holds urls from downLoadFile until onTextPairResult.
 */
package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.db.AtMsgColumns;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.FileUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;
import com.sankuai.xmpp.utils.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * 消息相关Actor，收发消息、级联查询等
 *
 */
@Singleton
public class ChatMessageController extends BaseController implements SendResultListener, FileListener, VoicePlayListener {

    /**
     * Guice injects this field after the constructor returns, so it is not set during
     * construction. onMessagesReceived uses it to test group text for mentions of the current user
     * or of everyone.
     */
    @Inject
    private RecentChatController recentController;

    @Inject
    public ChatMessageController(Context context, MainThreadEventBus eventBus, AsyncEventBus asyncEventBus, SdkManager manager, VcardManager vcardManager) {
        super(context, eventBus, asyncEventBus, manager);
        this.vcardManager = vcardManager;
        manager.setSendResultListener(this);
        manager.setVoicePlayListener(this);
        manager.setFileListener(this);
        eventBus.register(this);
    }

    // 查找该id的消息
    public ChatMessage findMessage(String id, ChatType chatType) {
        // Public-chat ids go to the public controller's getMessage and one-to-one ids to
        // getMsgByUuid. Every other type, groupchat included, is looked up with getGroupMsgByUuid.
        // The result is converted without style, unlike findMessageById.
        if (chatType == ChatType.pubchat) {
            return ChatMessageConverter.fromPubMessageWithoutStyle(sdkManager.getPublicChatController().getMessage(id));
        }
        if (chatType == ChatType.chat) {
            return ChatMessageConverter.fromRawMessageWithoutStyle(sdkManager.getChatController().getMsgByUuid(id));
        }
        return ChatMessageConverter.fromRawMessageWithoutStyle(sdkManager.getChatController().getGroupMsgByUuid(id));
    }

    /**
     * Uses the same three-way lookup as findMessage, but converts with fromRawMessage and
     * fromPubMessage, the converters without the WithoutStyle suffix.
     */
    public ChatMessage findMessageById(String id, ChatType chatType) {
        if (chatType == ChatType.pubchat) {
            return ChatMessageConverter.fromPubMessage(sdkManager.getPublicChatController().getMessage(id));
        }
        if (chatType == ChatType.chat) {
            return ChatMessageConverter.fromRawMessage(sdkManager.getChatController().getMsgByUuid(id));
        }
        return ChatMessageConverter.fromRawMessage(sdkManager.getChatController().getGroupMsgByUuid(id));
    }

    /**
     * Accepts every session as written. Both the single-message sendMessage and sendImageMessage
     * consult it first, and on refusal they report result code 994 through onSendMessageResult
     * instead of sending.
     */
    private boolean isAllowed(ChatSession session) {
        return true;
    }

    /**
     * 发单条消息
     *
     * @param item
     */
    @Subscribe
    public void sendMessage(ItemByTime item) {
        // Unwraps the message and hands its id, body, direction code, session id and extra to
        // sdkManager; the direction value doubles as the message kind. A return value of 2 from
        // sdkManager sends the same message again through sendLongText, which turns it into a text
        // file.
        ChatMessage msg = item.entry;
        if (!isAllowed(msg.getId())) {
            onSendMessageResult(msg.getDirection(), 994, false);
            return;
        }

        int ret = sdkManager.sendMessage(msg.getId(), msg.getBody(), msg.getDirection(), msg.getSessionId(), msg.getExtra());
        if (ret == 2) {
            sendLongText(msg);
        }
    }

    /**
     * 发多条消息
     */
    @Subscribe
    public void sendMessage(final ItemList items) {
        // Sorts the batch in place by ItemByTime's natural order, so messages go out in that
        // order. It then sends them one at a time on a new background thread, so this handler
        // returns before anything is sent.
        ArrayList<ItemByTime> list = items._items;
        Collections.sort(list);

        new Thread() {
            @Override
            public void run() {
                // Only direction codes 8, 1, 11 and non-gif 4 are sent. Any other item, a gif
                // image included, is skipped with no pause after it.
                for (ItemByTime item : list) {
                    ChatMessage msg = item.entry;
                    int direction = msg.getDirection();
                    boolean sentGif = false;
                    if (direction == 4) {
                        ImageBody2 body = (ImageBody2) msg.getBody();
                        // An image counts as a gif when its type, lower-cased, equals "gif"; an
                        // empty or null type means not a gif. Example: type "GIF" is a gif and is
                        // skipped.
                        sentGif = (!TextUtils.isEmpty(body.type)) && (TextUtils.equals(body.type.toLowerCase(), "gif"));
                    }
                    // gif images are not sent in a batch
                    if (direction == 8 || direction == 1 || direction == 11 || (direction == 4 && !sentGif)) {
                        // Calls the single-message handler directly on this background thread, so
                        // isAllowed and the long-text fallback apply to each item.
                        sendMessage(item);
                        DxLog.logForObject(this, "sendMessage:"
                                + item.entry.getTimestamp() + "==getStamp:" + item.entry.getSequence());
                    } else {
                        continue;
                    }
                    try {
                        // Paces the sends: 500 ms after an image and 200 ms after any other sent
                        // item. A batch of three texts and two images waits 3*200 + 2*500 = 1600
                        // ms in total. An interrupt only cuts the current pause short, and the
                        // loop goes on.
                        if (direction == 4) {
                            Thread.sleep(500);
                        } else {
                            Thread.sleep(200);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                super.run();
            }
        }.start();
    }

    /**
     * Turns an over-long text message into a file message under the same id. The text is written
     * to a .txt file, the body is replaced by a FileBody pointing at that file, the direction
     * becomes 8, and a JSON summary goes into the session id field before sending. It casts the
     * body to TextSpan, so it expects a text message.
     */
    private void sendLongText(ChatMessage msg) {
        // too long message, convert to a text file
        TextSpan textSpan = (TextSpan) msg.getBody();

        msg.setDirection(8);

        FileBody body = new FileBody();
        body.setFormat("text/plain");
        // Files go into the "files" storage directory when it exists, otherwise into the app cache
        // directory.
        File dir = new File(StoragePaths.getDir("files"));
        if (dir == null || !dir.exists()) {
            dir = context.getCacheDir();
        }
        // The local file is named after the text's hashCode, so the same text always maps to the
        // same local file name.
        File file = new File(dir, textSpan.getText().hashCode() + ".txt");
        FileUtils.writeStringToFile(file, textSpan.getText(), false);
        body.setPath(file.getPath());
        // get the first 10 characters of the sentence as the file name
        body.setName(FileUtils.sanitizeFileName(textSpan.getText().substring(0, 10)) + "_" + DxContext.getInstance().getUid() + "_" + System.currentTimeMillis() + ".txt");
        // Size is the written file's length in bytes, narrowed to int.
        body.setSize((int) file.length());
        msg.setBody(body);

        // The summary holds the first 200 characters plus "...", the count of characters left out,
        // and style "text". For a 1,000-character text the count is 1000 - 200 = "800".
        Map<String, String> extra = new HashMap<>();
        extra.put("description", textSpan.getText().substring(0, 200) + "...");
        extra.put("length", String.valueOf(textSpan.getText().length() - 200));
        extra.put("style", "text");
        JSONObject jsonObject = new JSONObject(extra);

        // The JSON replaces the session id, which sdkManager.sendMessage receives as its fourth
        // argument below.
        msg.setSessionId(jsonObject.toString());

        // Sent straight through sdkManager rather than through sendMessage, so the return value is
        // not checked again and the file message does not come back here.
        sdkManager.sendMessage(msg.getId(), msg.getBody(), msg.getDirection(), msg.getSessionId(), msg.getExtra());
    }

    /**
     * 发多张图片
     */
    @Subscribe
    public void sendImageMessage(final SendImagesRequest request) {
        // Checks the target once for the whole request. A refusal reports direction 4 with code
        // 994.
        if (!isAllowed(request.account)) {
            onSendMessageResult(4, 994, false);
            return;
        }

        // Each image is sent on a background thread with a 500 ms pause after every send, the last
        // included. Each image's group name is passed as the extra argument, and the session id
        // argument is null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ImageBody2 item : request.attendees) {
                    sdkManager.sendMessage(request.account, item, 4, null, item.getGroupName());
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 级联查询本地历史消息
     *
     * @param historyQuery
     */
    @Subscribe
    public void queryHistoryMessage(final HistoryQuery historyQuery) {
        // Answers a history request by chat type. With reacquire set, it only asks the SDK to pull
        // from the server and posts nothing itself. Otherwise, direction -1 reads local messages
        // through the query call that fills msgList, and any other direction calls the list
        // variant with the timestamp, -1 and the limit. A local result is posted as a ListResult.
        DxLog.logForObject(this, "queryHistoryMessage " + historyQuery.toString());

        if (historyQuery.dxId.getType() == ChatType.chat) {
            if (historyQuery.reacquire) {
                // force reload message, just call sdk with a limit
                sdkManager.getChatController().pullHistoryReverse(historyQuery.dxId.getChannel(), historyQuery.dxId.getChatId(),
                        historyQuery.timestamp, historyQuery.limit);
            } else {
                boolean isEnd = false;
                ArrayList<IMMessage> msgList = new ArrayList<>();
                if (historyQuery.direction == -1) {
                    sdkManager.getChatController().queryItems(historyQuery.dxId.getChannel(), historyQuery.dxId.getChatId(),
                            historyQuery.timestamp, historyQuery.limit, msgList);
                } else {
                    List<IMMessage> oldmsgList = sdkManager.getChatController().listItems(historyQuery.dxId.getChannel(),
                            historyQuery.dxId.getChatId(), historyQuery.timestamp, -1L, historyQuery.limit);
                    // A full page means more messages exist. With limit 20 and 20 returned, the
                    // last is dropped, 19 are posted and hasMore is set true from isEnd. Fewer
                    // than the limit leaves hasMore false.
                    if (oldmsgList != null && oldmsgList.size() == historyQuery.limit) {
                        oldmsgList.remove(oldmsgList.size() - 1);
                        isEnd = true;
                    }
                    msgList.addAll(oldmsgList);
                }
                // Only a direction -1 read that finds nothing local goes to the server, keyed by
                // msgId. For other directions an empty local list is still posted, as an empty
                // ListResult.
                if (historyQuery.direction == -1 && (msgList == null || msgList.size() == 0)) {
                    DxLog.logForObject(this, "queryHistoryMessage query from server");

                    sdkManager.getChatController().pullHistory(historyQuery.dxId.getChannel(), historyQuery.dxId.getChatId(), historyQuery.msgId, historyQuery.limit);
                } else {
                    ListResult result = new ListResult();
                    result.hasMore = isEnd;
                    result.messages = ChatMessageConverter.fromRawMessages(msgList);
                    mainBus.post(result);
                }
            }
        } else if (historyQuery.dxId.getType() == ChatType.groupchat) {
            // Group history follows the one-to-one branch, using key-based local calls on the chat
            // id alone and pullGrpRoam or pullGrpHistory for the server.
            if (historyQuery.reacquire) {
                sdkManager.getChatController().pullGrpRoam(historyQuery.dxId.getChatId(), historyQuery.timestamp, historyQuery.limit);
            } else {
                boolean isEnd = false;
                ArrayList<IMMessage> msgList = new ArrayList<>();
                if (historyQuery.direction == -1) {
                    sdkManager.getChatController().queryItemsByKey(historyQuery.dxId.getChatId(), historyQuery.timestamp, historyQuery.limit, msgList);
                } else {
                    List<IMMessage> oldmsgList = sdkManager.getChatController().listItemsByKey(historyQuery.dxId.getChatId(),
                            historyQuery.timestamp, -1L, historyQuery.limit);
                    // Same full-page rule as the one-to-one branch: a page equal to the limit
                    // loses its last item and sets hasMore.
                    if (oldmsgList != null && oldmsgList.size() == historyQuery.limit) {
                        oldmsgList.remove(oldmsgList.size() - 1);
                        isEnd = true;
                    }
                    msgList.addAll(oldmsgList);
                }
                if (historyQuery.direction == -1 && (msgList == null || msgList.size() == 0)) {
                    DxLog.logForObject(this, "queryHistoryMessage query from server");


                    sdkManager.getChatController().pullGrpHistory(historyQuery.dxId.getChatId(), historyQuery.msgId, historyQuery.limit);
                } else {
                    ListResult result = new ListResult();
                    result.hasMore = isEnd;
                    result.messages = ChatMessageConverter.fromRawMessages(msgList);
                    mainBus.post(result);
                }
            }
        } else if (historyQuery.dxId.getType() == ChatType.pubchat) {
            // Public-chat history passes the peer uid along with the chat id. Reacquire maps to
            // loadMessages and the empty-read fallback to fetchHistory, and messages are converted
            // with fromPubMessages.
            if (historyQuery.reacquire) {
                sdkManager.getPublicChatController().loadMessages(historyQuery.dxId.getChatId(), historyQuery.dxId.getPeerUid(), historyQuery.timestamp, historyQuery.limit);
            } else {
                boolean isEnd = false;
                ArrayList<PubMessage> msgList = new ArrayList<>();
                if (historyQuery.direction == -1) {
                    sdkManager.getPublicChatController().getMessages(historyQuery.dxId.getChatId(), historyQuery.dxId.getPeerUid(),
                            historyQuery.timestamp, historyQuery.limit, msgList);
                } else {
                    List<PubMessage> oldmsgList = sdkManager.getPublicChatController().queryMessages(historyQuery.dxId.getChatId(),
                            historyQuery.dxId.getPeerUid(), historyQuery.timestamp, -1L, historyQuery.limit);
                    // The page is trimmed and hasMore set by the same rule as in the other two
                    // branches.
                    if (oldmsgList != null && oldmsgList.size() == historyQuery.limit) {
                        oldmsgList.remove(oldmsgList.size() - 1);
                        isEnd = true;
                    }
                    msgList.addAll(oldmsgList);
                }
                if (historyQuery.direction == -1 && (msgList == null || msgList.size() == 0)) {
                    DxLog.logForObject(this, "queryHistoryMessage query from server");


                    sdkManager.getPublicChatController().fetchHistory(historyQuery.dxId.getChatId(), historyQuery.dxId.getPeerUid(), historyQuery.msgId, historyQuery.limit);
                } else {
                    ListResult result = new ListResult();
                    result.hasMore = isEnd;
                    result.messages = ChatMessageConverter.fromPubMessages(msgList);
                    mainBus.post(result);
                }
            }
        }
    }


    /**
     * 根据时间戳级联查询
     */
    @Subscribe
    public void queryMessages(final QueryMessagesRequest updatedEvent) {
        // Loads by timestamp and prefers local data. If local messages exist and enabled is false,
        // they are posted as a QueryMessagesResult for this dxId. If they exist and enabled is
        // true, or none exist, the SDK loads from the server instead and nothing is posted here.
        // An unknown chat type does nothing.
        DxLog.logForObject(this, "queryMessages, reacquire : " + updatedEvent.enabled + ","
                + "dxId : " + updatedEvent.dxId + ", limit : " + updatedEvent.count + ", ts:" + updatedEvent.timestamp);
        if (updatedEvent.dxId.getType() == ChatType.chat) {
            ArrayList<IMMessage> msgList = new ArrayList<>();
            sdkManager.getChatController().queryItems(updatedEvent.dxId.getChannel(), updatedEvent.dxId.getChatId(), updatedEvent.timestamp, updatedEvent.count, msgList);
            DxLog.logForObject(this, "queryMessages, chat, getMessageList size:" + msgList.size());
            List<ChatMessage> localMessages = ChatMessageConverter.fromRawMessages(msgList);
            if (localMessages != null && localMessages.size() > 0) {
                if (updatedEvent.enabled) {
                    // force reload
                    sdkManager.getChatController().pullHistoryReverse(updatedEvent.dxId.getChannel(), updatedEvent.dxId.getChatId(), updatedEvent.timestamp, updatedEvent.count);
                } else {
                    // return local message
                    QueryMessagesResult queryResult = new QueryMessagesResult();
                    queryResult.dxId = updatedEvent.dxId;
                    queryResult.messages = localMessages;
                    mainBus.post(queryResult);
                }
            } else {
                sdkManager.getChatController().pullHistoryReverse(updatedEvent.dxId.getChannel(), updatedEvent.dxId.getChatId(), updatedEvent.timestamp, updatedEvent.count);
            }
        } else if (updatedEvent.dxId.getType() == ChatType.groupchat) {
            // Group branch: the same decision, using queryItemsByKey for the local read and
            // pullGrpRoam for both the forced and the empty case.
            ArrayList<IMMessage> msgList = new ArrayList<>();
            sdkManager.getChatController().queryItemsByKey(updatedEvent.dxId.getChatId(), updatedEvent.timestamp, updatedEvent.count, msgList);
            DxLog.logForObject(this, "queryMessages, groupChat, getMessageList size:" + msgList.size());
            List<ChatMessage> localMessages = ChatMessageConverter.fromRawMessages(msgList);
            if (localMessages != null && localMessages.size() > 0) {
                if (updatedEvent.enabled) {
                    // force reload message, just call sdk with a limit
                    sdkManager.getChatController().pullGrpRoam(updatedEvent.dxId.getChatId(), updatedEvent.timestamp, updatedEvent.count);
                } else {
                    // return local message
                    QueryMessagesResult queryResult = new QueryMessagesResult();
                    queryResult.dxId = updatedEvent.dxId;
                    queryResult.messages = localMessages;
                    mainBus.post(queryResult);
                }
            } else {
                sdkManager.getChatController().pullGrpRoam(updatedEvent.dxId.getChatId(), updatedEvent.timestamp, updatedEvent.count);
            }
        } else if (updatedEvent.dxId.getType() == ChatType.pubchat) {
            // Public-chat branch: the local read goes through getMessages with the peer uid, and
            // loadMessages serves both the forced and the empty case.
            ArrayList<PubMessage> msgList = new ArrayList<>();
            sdkManager.getPublicChatController().getMessages(updatedEvent.dxId.getChatId(), updatedEvent.dxId.getPeerUid(), updatedEvent.timestamp, updatedEvent.count, msgList);
            List<ChatMessage> localMessages = ChatMessageConverter.fromPubMessages(msgList);
            DxLog.logForObject(this, "queryMessages, pubChat, getMessageList size:" + msgList.size());
            if (localMessages != null && localMessages.size() > 0) {
                if (updatedEvent.enabled) {
                    // force reload message, just call sdk with a limit
                    sdkManager.getPublicChatController().loadMessages(updatedEvent.dxId.getChatId(), updatedEvent.dxId.getPeerUid(), updatedEvent.timestamp, updatedEvent.count);
                } else {
                    // return local message
                    QueryMessagesResult queryResult = new QueryMessagesResult();
                    queryResult.dxId = updatedEvent.dxId;
                    queryResult.messages = localMessages;
                    mainBus.post(queryResult);
                }
            } else {
                sdkManager.getPublicChatController().loadMessages(updatedEvent.dxId.getChatId(), updatedEvent.dxId.getPeerUid(), updatedEvent.timestamp, updatedEvent.count);
            }
        }
    }


    /**
     * 根据限制时间查询聊天记录数
     */
    @Subscribe
    public void queryHistoryMessagesCount(TimeRange data) {
        // Posts how many items listItems returns for the range fields, with (short) 1 as the first
        // argument and a limit of 500, so the count tops out at 500. A null list posts nothing.
        // The posted timestamp is data.start.
        List<IMMessage> list = sdkManager.getChatController().listItems((short) 1,
                data.start, data.end, -1L, 500);
        if (list != null) {
            HistoryCountResult msg = new HistoryCountResult();
            msg.timestamp = data.start;
            msg.count = list.size();
            mainBus.post(msg);
        }
    }

    /**
     * 根据时间戳查询下一页数据
     *
     * @param request
     */
    @Subscribe
    public void querySearchedMessages(QuerySearchedMessagesRequest request) {
        // Loads the next page of up to 29 messages for a search view. A timestamp of zero or below
        // stops with a log line and posts no event.
        if (request.timestamp <= 0) {
            DxLog.logForObject(this, "message stamp is zero or negative");
            return;
        }
        // Lowers the timestamp by one before listing. This changes the caller's request object, so
        // reusing the same request starts one lower again.
        request.timestamp--;
        List messageList = null;

        if (request.dxId.getType() == ChatType.chat) {
            messageList = sdkManager.getChatController().listItems(request.dxId.getChannel(), request.dxId.getChatId(), request.timestamp, -1L,
                    30);
        } else if (request.dxId.getType() == ChatType.groupchat) {
            messageList = sdkManager.getChatController().listItemsByKey(request.dxId.getChatId(), request.timestamp, -1L,
                    30);
        } else if (request.dxId.getType() == ChatType.pubchat) {
            messageList = sdkManager.getPublicChatController().queryMessages(request.dxId.getChatId(), request.dxId.getPeerUid(),
                    request.timestamp, -1L, 30);
        }

        // A null or empty page posts nothing, so no end-of-list event comes from here.
        if (messageList == null || messageList.isEmpty()) {
            DxLog.logForObject(this, "bug in sdk.getMessage");
            return;
        }

        SearchedMessagesResult result = new SearchedMessagesResult();
        // Pages are requested 30 at a time, and a full page means there is more: the 30th item is
        // dropped and archived is set. Example: 30 returned gives 29 messages and archived true;
        // 12 returned gives 12 and archived false.
        if (messageList.size() == 30) {
            result.archived = true;
            messageList.remove(messageList.size() - 1);
        }

        result.dxId = request.dxId;
        // One-to-one and group pages hold raw messages and public-chat pages hold public messages;
        // the raw List type lets both use the same variable.
        if (request.dxId.getType() == ChatType.chat || request.dxId.getType() == ChatType.groupchat) {
            result.messages = ChatMessageConverter.fromRawMessages(messageList);
        } else {
            result.messages = ChatMessageConverter.fromPubMessages(messageList);
        }

        // The uuid of the first converted message is returned in name.
        result.name = result.messages.get(0).getUuid();
        mainBus.post(result);
    }


    /**
     * SDK callback for incoming messages. The list is sorted in place first, so the
     * NewMessagesEvent, the mention checks and the last_msg_time value all see the same order. A
     * null or empty list returns before anything is posted or stored.
     */
    @Override
    public void onMessagesReceived(List<ChatMessage> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        DxLog.logForObject(this, "onReceiveMessage size : " + list.size());
        Collections.sort(list);
        NewMessagesEvent event = new NewMessagesEvent();
        event.messages = list;
        mainBus.post(event);
        for (final ChatMessage raw : list) {
            // Only received group messages are checked. A direction 12 message removes a stored
            // mention with the same uuid; if a row was there, the at-me record is removed and the
            // uuid is posted in a TextHolder. A direction 1 text that mentions the current user or
            // everyone goes out as an AtMeMessageEvent on eventBus, the event type saveAtMsg
            // subscribes to.
            if (raw.getState() == MessageState.STATE_RECEIVE && raw.getId().getType() == ChatType.groupchat) {
                if (raw.getDirection() == 12) {
                    if (removeByUuid(raw.getUuid())) {
                        RecentChat.removeAtMeRecord(context, raw.getId(), raw.getUuid());

                        TextHolder textHolder = new TextHolder();
                        textHolder.text = raw.getUuid();
                        mainBus.post(textHolder);
                    }
                } else if (raw.getDirection() == 1
                        && (recentController.isMentionMe(((TextSpan) raw.getBody()).getText())
                        || recentController.containsAtAll(((TextSpan) raw.getBody()).getText()))) {
                    AtMeMessageEvent meHolder = new AtMeMessageEvent();
                    meHolder.message = raw;
                    eventBus.post(meHolder);
                }
            }
        }

        // 记录chatsession
        SharedPreferences chatsessionPrefs = context.getSharedPreferences("chatid_" + DxContext.getInstance().getUid(), Context.MODE_PRIVATE);
        // Records each chat id seen in a per-user preferences file named "chatid_" plus the uid,
        // with an empty string as value. Ids already present are skipped, so each id is written
        // once.
        for (int i = 0; i < list.size(); i++) {
            if (chatsessionPrefs.contains(String.valueOf(list.get(i).getId().getChatId())))
                continue;
            PrefsUtils.apply(chatsessionPrefs.edit().putString(String.valueOf(list.get(i).getId().getChatId()), ""));
        }

        // last_msg_time takes the sequence of the final element of the sorted list.
        PreferenceHelper.apply(PreferenceHelper.getPreferences(context).edit().putLong("last_msg_time", list.get(list.size() - 1).getSequence()));

        // Calendar handling runs last, after the batch has been posted and its chat ids stored.
        handleCalendarEvents(list);
    }

    /**
     * The request's chatId and chatType go to sdkManager unchanged. Delete, cancel and resend
     * below all work this way and post nothing themselves.
     */
    @Subscribe
    public void deleteMessage(DeleteMessageRequest targetInfo) {
        sdkManager.deleteMessage(targetInfo.chatId, targetInfo.chatType);
    }

    @Subscribe
    public void cancelMessage(CancelMessageRequest targetRef) {
        sdkManager.cancelMessage(targetRef.chatId, targetRef.chatType);
    }

    @Subscribe
    public void resendMessage(ResendMessageRequest chatInfo) {
        sdkManager.resendMessage(chatInfo.chatId, chatInfo.chatType);
    }

    /**
     * Clears chat history on sdkManager, with isPubchat choosing the public-chat side.
     */
    @Subscribe
    public void onSyncReadRequest(ChatStateEvent event) {
        sdkManager.clearChatHistory(event.isPubchat);
    }


    /**
     * 级联加载session内的数据
     *
     * @param joinChatEvent
     */
    @Subscribe
    public void joinChat(final JoinChatEvent joinChatEvent) {
        // Joins the session on the controller for its type; groupchat uses the forced variant
        // keyed only by chat id. It then clears history for the public or non-public side. An
        // unknown type skips the join but still clears.
        if (joinChatEvent.dxId.getType() == ChatType.pubchat) {
            sdkManager.getPublicChatController().joinChat(joinChatEvent.dxId.getChatId(), joinChatEvent.dxId.getPeerUid());
        } else if (joinChatEvent.dxId.getType() == ChatType.chat) {
            sdkManager.getChatController().joinChat(joinChatEvent.dxId.getChatId(), joinChatEvent.dxId.getChannel());
        } else if (joinChatEvent.dxId.getType() == ChatType.groupchat) {
            sdkManager.getChatController().joinChatForce(joinChatEvent.dxId.getChatId());
        }
        sdkManager.clearChatHistory(joinChatEvent.dxId.getType() == ChatType.pubchat);
    }

    /**
     * Runs joinChat's steps in reverse order: history is cleared first, then the session is left.
     * The clear happens even for an unknown type.
     */
    @Subscribe
    public void leaveChat(LeaveChatEvent leaveChatEvent) {
        sdkManager.clearChatHistory(leaveChatEvent.dxId.getType() == ChatType.pubchat);
        if (leaveChatEvent.dxId.getType() == ChatType.pubchat) {
            sdkManager.getPublicChatController().leaveChat(leaveChatEvent.dxId.getChatId(), leaveChatEvent.dxId.getPeerUid());
        } else if (leaveChatEvent.dxId.getType() == ChatType.chat) {
            sdkManager.getChatController().leaveChat(leaveChatEvent.dxId.getChatId(), leaveChatEvent.dxId.getChannel());
        } else if (leaveChatEvent.dxId.getType() == ChatType.groupchat) {
            sdkManager.getChatController().leaveChatForce(leaveChatEvent.dxId.getChatId());
        }
    }

    /**
     * Playback start, stop and mode changes pass straight to sdkManager; the playback callbacks
     * further down report on mainBus.
     */
    @Subscribe
    public void playVoice(PlayVoiceRequest event) {
        sdkManager.playMedia(event.id, event.filePath, event.chatType, event.state);
    }

    @Subscribe
    public void stopVoice(StopVoiceRequest event) {
        sdkManager.stopVoicePlay(event.chatType);
    }

    @Subscribe
    public void changePlayVoiceMode(PlayVoiceModeRequest event) {
        sdkManager.setPlayVoiceMode(event.chatType, event.enabled, event.canceled);
    }
    /**
     * Adds the chat and public-chat unread counts and posts the sum only when it is above zero.
     * With nothing unread, no event is posted.
     */
    @Subscribe
    public void onQueryUnreadMessageCount(UnreadCountQuery event) {
        int chatUnreadCount = sdkManager.getChatController().getUnreadCount();
        int publicChatUnreadCount = sdkManager.getPublicChatController().getUnreadMessageCount();
        int count = chatUnreadCount + publicChatUnreadCount;
        if (count > 0) {
            CountHolder unreadCountEvent = new CountHolder();
            unreadCountEvent.count = count;
            mainBus.post(unreadCountEvent);
        }
    }

    /**
     * RECORD starts recording through sdkManager for the chat type. CANCEL and STOP go to the
     * public controller for pubchat and to the chat controller for any other type. Any other
     * action is ignored.
     */
    @Subscribe
    public void onRecordVice(RecordVoiceRequest event) {
        if (event.action == RecordAction.RECORD) {
            sdkManager.startRecordVoice(event.chatType);
        } else if (event.action == RecordAction.CANCEL) {
            if (event.chatType == ChatType.pubchat) {
                sdkManager.getPublicChatController().cancelRecordVoice();
            } else {
                sdkManager.getChatController().cancelRecordVoice();
            }
        } else if (event.action == RecordAction.STOP) {
            if (event.chatType == ChatType.pubchat) {
                sdkManager.getPublicChatController().stopRecordVoice();
            } else {
                sdkManager.getChatController().stopRecordVoice();
            }
        }
    }

    /**
     * The same type value sets the record duration on the public controller but goes to setMode on
     * the chat controller.
     */
    @Subscribe
    public void onSetRecordVoiceDuration(RecordVoiceDurationRequest event) {
        if (event.chatType == ChatType.pubchat) {
            sdkManager.getPublicChatController().setRecordVoiceDuration(event.type);
        } else {
            sdkManager.getChatController().setMode(event.type);
        }
    }

    /**
     * Posts the current recording amplitude from the controller for the type. A type that is none
     * of the three posts 0, and a result is posted on every call.
     */
    @Subscribe
    public void onQueryVoiceAmplitude(VoiceAmplitudeQuery event) {
        int db = 0;
        if (event.chatType == ChatType.pubchat) {
            db = sdkManager.getPublicChatController().getVoiceAmplitude();
        } else if (event.chatType == ChatType.chat || event.chatType == ChatType.groupchat) {
            db = sdkManager.getChatController().getVoiceAmplitude();
        }
        VoiceAmplitudeHolder amplitudeEvent = new VoiceAmplitudeHolder();
        amplitudeEvent.count = db;
        mainBus.post(amplitudeEvent);
    }

    /**
     * The text goes to the public controller's setVoiceState, or to refreshMsg with true for group
     * chats and false for one-to-one chats. Other types do nothing.
     */
    @Subscribe
    public void onModifyVoiceState(VoiceStateRequest event) {
        if (event.chatType == ChatType.pubchat) {
            sdkManager.getPublicChatController().setVoiceState(event.text);
        } else if (event.chatType == ChatType.chat || event.chatType == ChatType.groupchat) {
            if (event.chatType == ChatType.groupchat) {
                sdkManager.getChatController().refreshMsg(event.text, true);
            } else {
                sdkManager.getChatController().refreshMsg(event.text, false);
            }
        }
    }

    /**
     * Calendar bodies waiting for their message to be acknowledged, keyed by message uuid.
     * onMessageReceived adds entries and onMessageStateChanged removes them on ACK. An entry whose
     * message never reaches ACK stays in the map.
     */
    ConcurrentHashMap<String, CalendarBody> PendingCalendars = new ConcurrentHashMap<>();

    /**
     * The state event goes out on mainBus on every call, before any calendar handling.
     */
    @Override
    public void onMessageStateChanged(String msgUuid, MessageState state, TransferState transferState, int code) {
        MessageStateChangedEvent detailEvent = new MessageStateChangedEvent();
        detailEvent.transferState = transferState;
        detailEvent.state = state;
        detailEvent.msgUuid = msgUuid;
        detailEvent.code = code;

        mainBus.post(detailEvent);

        // onItem keys pending calendars by message uuid, so this msgUuid is expected to be that uuid.
        // Only an ACK posts the schedule record and drops the entry. Any other state leaves it
        // pending for a later callback.
        if (PendingCalendars.containsKey(msgUuid) && state == MessageState.STATE_ACK) {
            CalendarBody body = PendingCalendars.get(msgUuid);
            String recorderId = body.summary;
            String description = body.location;
            long start = body.dtstart;
            long end = body.dtend;
            String reminderStr = body.trigger;

            // Maps the schedule's trigger string, an ISO 8601 duration, to reminder minutes by
            // array position. "-P0DT0H15M0S" is index 3, giving 15; "P1DT0H0M0S" gives 1440, one
            // day. An unknown or null trigger keeps -1, the same value as the first entry.
            final String[] reminders = new String[]{"无", "-P0DT0H0M0S", "-P0DT0H5M0S",
                    "-P0DT0H15M0S", "-P0DT0H30M0S", "-P0DT1H0M0S", "-P0DT2H0M0S", "P1DT0H0M0S"};
            final int[] reminderValues = new int[]{-1, 0, 5, 15, 30, 60, 120, 1440};

            int reminderValue = -1;
            for (int i = 0; i < reminders.length; i++) {
                if (TextUtils.equals(reminderStr, reminders[i])) {
                    reminderValue = reminderValues[i];
                    break;
                }
            }

            // Field mapping: calendarId from summary, name from location, start and end from
            // dtstart and dtend, status from the reminder minutes, attendees from the message
            // uuid.
            ScheduleRecord essentialRecordEvent = new ScheduleRecord();
            essentialRecordEvent.calendarId = recorderId;
            essentialRecordEvent.name = description;
            essentialRecordEvent.startDate = start;
            essentialRecordEvent.endDate = end;
            essentialRecordEvent.status = reminderValue;
            essentialRecordEvent.attendees = msgUuid;
            essentialRecordEvent.canceled = false;

            eventBus.post(essentialRecordEvent);
            // Removing the entry after posting means a later ACK for the same uuid posts nothing.
            PendingCalendars.remove(msgUuid);
        }
    }


    /**
     * Wraps the SDK playback start in a PlayVoicePrepared event for mainBus.
     */
    @Override
    public void onPlayStart(String msgUuid, ChatType sessionType, MessageState status) {
        PlayVoicePrepared event = new PlayVoicePrepared(msgUuid, sessionType, status);
        mainBus.post(event);
    }

    /**
     * Completion is posted as a PlayVoiceCompletionEvent with the same uuid, session type and
     * state.
     */
    @Override
    public void onPlayCompletion(String msgUuid, ChatType sessionType, MessageState status) {
        PlayVoiceCompletionEvent event = new PlayVoiceCompletionEvent(msgUuid, sessionType, status);
        mainBus.post(event);
    }

    @Override
    public boolean onPlayError(String msgUuid, ChatType sessionType, int what, int extra, MessageState status) {
        // Posts the same event as onPlayCompletion and always returns false.
        PlayVoiceCompletionEvent event = new PlayVoiceCompletionEvent(msgUuid, sessionType, status);
        mainBus.post(event);
        return false;
    }

    /**
     * Starts a download for a url that is not already in progress. One-to-one and group downloads
     * go to the chat controller with a DownloadInfo holding the file path as fileName. Public-chat
     * downloads go to the public controller with a PubDownloadInfo holding it as filePath. Both
     * pass the current token and false.
     */
    @Subscribe
    public void downLoadFile(DownloadFileRequest event) {

        // A url already in downloadingFiles is not downloaded again until onNameChanged
        // removes it. A null filePath passes null download info.
        if (!downloadingFiles.contains(event.url)) {
            // The url is queued before the type is checked, so a request whose type matches
            // neither branch still leaves its url in the queue.
            downloadingFiles.add(event.url);
            DownloadInfo downloadInfo = null;
            PubDownloadInfo chatDownloadInfo = null;
            if (event.chatType == ChatType.chat || event.chatType == ChatType.groupchat) {
                if (event.filePath != null) {
                    downloadInfo = new DownloadInfo();
                    downloadInfo.fileName = event.filePath;
                }
                sdkManager.getChatController().downloadFile(event.url, DxContext.getInstance().getToken(), downloadInfo, false);
            } else if (event.chatType == ChatType.pubchat) {
                if (event.filePath != null) {
                    chatDownloadInfo = new PubDownloadInfo();
                    chatDownloadInfo.filePath = event.filePath;
                }
                sdkManager.getPublicChatController().downloadFile(event.url, DxContext.getInstance().getToken(), chatDownloadInfo, false);
            }
        }


    }

    /**
     * Cancels only names found in downloadingFiles and skips a null name. The name is not removed
     * here; removal waits for onTextPairResult.
     */
    @Subscribe
    public void downLoadFileCancel(CancelDownloadRequest event) {
        if (event.name != null) {
            if (downloadingFiles.contains(event.name)) {
                if (event.chatType == ChatType.chat || event.chatType == ChatType.groupchat) {
                    sdkManager.getChatController().cancelDownload(event.name);
                } else if (event.chatType == ChatType.pubchat) {
                    sdkManager.getPublicChatController().cancelDownload(event.name);
                }
            }
        }
    }

    /**
     * Urls with a download in progress. downLoadFile adds to it, onTextPairResult removes by its
     * path argument, and downLoadFileCancel only reads it. The path reported back must equal the
     * requested url for the url to be freed.
     */
    final ConcurrentLinkedQueue<String> downloadingFiles = new ConcurrentLinkedQueue<>();

    /**
     * Reports a finished recording: state FINSHED with the start offset, length and output file,
     * posted on mainBus.
     */
    @Override
    public void onFileReady(long destStart, long destSize, File outputFile) {
        VoiceRecordResult event = new VoiceRecordResult();
        event.state = RecordState.FINSHED;
        event.startTime = destStart;
        event.length = destSize;
        event.file = outputFile;
        mainBus.post(event);
    }

    /**
     * Forwards the id and its status code as a DownloadProgressEvent, passing the code through
     * without mapping.
     */
    @Override
    public void onSkipResult(String id, int categoryId) {
        DownloadProgressEvent event = new DownloadProgressEvent();
        event.name = id;
        event.status = categoryId;
        mainBus.post(event);
    }

    /**
     * Posts a failure as a VoiceRecordResult in state START, with the url in path.
     */
    @Override
    public void onFailed(String remoteUrl) {
        VoiceRecordResult event = new VoiceRecordResult();
        event.state = RecordState.START;
        event.path = remoteUrl;
        mainBus.post(event);
    }

    /**
     * Posts a cancellation as a VoiceRecordResult in state ERROR, with the path.
     */
    @Override
    public void onCancelled(String path) {
        VoiceRecordResult event = new VoiceRecordResult();
        event.state = RecordState.ERROR;
        event.path = path;
        mainBus.post(event);
    }

    /**
     * Frees the path in downloadingFiles first, so it can be downloaded again. Code 15 posts only
     * the path as a StringResult. Any other code posts a DownloadResult pairing the path with the
     * local url: SUCCESS for code 14, ERROR otherwise.
     */
    @Override
    public void onTextPairResult(String path, String localUrl, int categoryId) {
        downloadingFiles.remove(path);
        if (categoryId == 15) {
            mainBus.post(new StringResult(path));
        } else {
            DownloadResult msgEvent = new DownloadResult();
            msgEvent.status = categoryId == 14 ? ResultStatus.SUCCESS : ResultStatus.ERROR;
            msgEvent.first = path;
            msgEvent.second = localUrl;
            mainBus.post(msgEvent);
        }
    }

    /**
     * Passes upload state codes through unchanged, with the url as the message.
     */
    @Override
    public void onUploadStateChanged(String url, int categoryId) {
        UploadProgress info = new UploadProgress();
        info.message = url;
        info.code = categoryId;
        mainBus.post(info);
    }

    /**
     * Cancel results pass through the same way: the code and path go out in a CancelResult.
     */
    @Override
    public void onCancelResult(String path, int categoryId) {
        CancelResult info = new CancelResult();
        info.code = categoryId;
        info.message = path;
        mainBus.post(info);
    }

    /**
     * Posts the message in an ItemHolder. For direction 5 calendar messages with a non-null body,
     * it then keeps the body in PendingCalendars under the message uuid; a second call with the
     * same uuid replaces the stored body.
     */
    @Override
    public void onMessageReceived(ChatMessage item) {
        DxLog.logForObject(this, "onSendMessage____" + item);
        ItemHolder msgEvent = new ItemHolder();
        msgEvent.entry = item;
        mainBus.post(msgEvent);
        if (item.getDirection() == 5) {
            CalendarBody calBody = (CalendarBody) item.getBody();
            if (calBody != null) {
                CalendarBody cb = new CalendarBody();
                cb.dtstart = calBody.dtstart;
                cb.dtend = calBody.dtend;
                cb.location = calBody.location;
                cb.summary = calBody.summary;
                cb.trigger = calBody.trigger;
                // Stored so that onMessageStateChanged can post the schedule record once this message is
                // acknowledged.
                PendingCalendars.put(item.getUuid(), calBody);
            }
        }
    }

    /**
     * The send handlers also call this with code 994 when isAllowed refuses a session.
     */
    @Override
    public void onSendMessageResult(int action, int result, boolean resend) {
        SendMessageResult event = new SendMessageResult();
        // result is stored in status. Receivers of SendMessageResult must read the
        // fields that way.
        event.status = result;
        event.action = action;
        event.resend = resend;
        mainBus.post(event);
    }

    /**
     * Posts the uuid with a two-way status as a TextResult.
     */
    @Override
    public void onSendResult(String msgUuid, int code) {
        TextResult msgStatusEvent = new TextResult();
        // Only code 1 is an error; every other value counts as success.
        if (code == 1) {
            msgStatusEvent.status = ChatResultStatus.ERROR;
        } else {
            msgStatusEvent.status = ChatResultStatus.SUCESS;
        }
        msgStatusEvent.text = msgUuid;
        mainBus.post(msgStatusEvent);
    }

    /**
     * Posts whatever list the SDK loaded, possibly null, with ERROR for code 1 and SUCESS
     * otherwise. A null list is logged as size 0.
     */
    @Override
    public void onMessagesLoaded(int code, List<ChatMessage> result) {
        ListResult msgResultEvent = new ListResult();
        msgResultEvent.messages = result;
        if (code == 1) {
            msgResultEvent.status = ChatResultStatus.ERROR;
        } else {
            msgResultEvent.status = ChatResultStatus.SUCESS;
        }
        DxLog.logForObject(this, "onQueryHistoryMessage, message size : " + (result != null ? result.size() : 0));
        mainBus.post(msgResultEvent);
    }

    /**
     * Asks the public controller for pubchat and the chat controller for every other type, then
     * posts the folder together with the requested type.
     */
    @Subscribe
    public void onGetVideoFolder(final VideoFolderQuery event) {
        String baseFolder = "";
        if (event.chatType == ChatType.pubchat) {
            baseFolder = sdkManager.getPublicChatController().getVideoFolder();
        } else {
            baseFolder = sdkManager.getChatController().getVideoFolder();
        }
        VideoFolderResult result = new VideoFolderResult();
        result.chatType = event.chatType;
        result.videoFolder = baseFolder;
        mainBus.post(result);
    }


    /**
     * Stores one mention row through the AtMsgColumns content provider: chat id, the message
     * timestamp in msg_id, the uuid, the text, and the sequence in time_stamp. The body is cast to
     * TextSpan, which holds for the direction 1 messages onMessagesReceived posts.
     */
    @Subscribe
    public void saveAtMsg(AtMeMessageEvent memberHolder) {
        ChatMessage chatMessage = memberHolder.message;
        ContentValues values = new ContentValues();
        values.put("chat_id", chatMessage.getId().getChatId());
        values.put("msg_id", chatMessage.getTimestamp());
        values.put("uuid", chatMessage.getUuid());
        values.put("content", ((TextSpan) chatMessage.getBody()).getText());
        values.put("time_stamp", chatMessage.getSequence());
        context.getContentResolver().insert(AtMsgColumns.CONTENT_URI, values);
    }

    /**
     * Deletes every stored mention whose chat_id equals timeMillis written as a string.
     */
    @Subscribe
    public void clearAtMeMsg(TimeMillisHolder timeMillisHolder) {
        String[] projection = new String[]{"chat_id", "msg_id", "uuid", "content", "time_stamp"};
        String selection = "chat_id=?";
        String[] chatIdTali = new String[]{String.valueOf(timeMillisHolder.timeMillis)};
        context.getContentResolver().delete(AtMsgColumns.CONTENT_URI, selection, chatIdTali);
    }

    /**
     * 通过uuid去数据库表中删除指定行
     *
     * @param uuid
     * @return true，删除成功；false，删除失败
     */
    public boolean removeByUuid(String uuid) {
        // Checks for rows with this uuid before deleting them. True means at least one row matched
        // and a delete was issued; false covers both no rows and a null cursor. The cursor is
        // closed on both non-null paths.
        String[] projection = new String[]{"chat_id", "msg_id", "uuid", "time_stamp"};
        String selection = "uuid=?";
        String[] chatIdTali = new String[]{String.valueOf(uuid)};
        Cursor cursor = context.getContentResolver().query(AtMsgColumns.CONTENT_URI, projection, selection, chatIdTali, null);
        boolean result = false;
        if (cursor != null && cursor.getCount() >= 1) {
            context.getContentResolver().delete(AtMsgColumns.CONTENT_URI, selection, chatIdTali);
            cursor.close();
            result = true;
        } else if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Posts every stored mention for the chat whose id is timestamp, rebuilt as ChatMessage
     * objects carrying only chat id, timestamp, uuid and sequence; the text column is not read. An
     * EntryList is posted even when no row matches, but not when the cursor is null.
     */
    @Subscribe
    public void queryAtMeCount(TimestampHolder timestampHolder) {
        String[] projection = new String[]{"chat_id", "msg_id", "uuid", "time_stamp"};
        String selection = "chat_id=?";
        String[] chatIdTali = new String[]{String.valueOf(timestampHolder.timestamp)};
        Cursor cursor = context.getContentResolver().query(AtMsgColumns.CONTENT_URI, projection, selection, chatIdTali, null);
        if (cursor != null) {
            List<ChatMessage> chatMessageList = new ArrayList<>();
            while (cursor.moveToNext()) {
                ChatSession chatSession = new ChatSession();
                ChatMessage chatMessage = new ChatMessage();
                chatSession.setChatId(cursor.getLong(cursor.getColumnIndex("chat_id")));
                chatMessage.setId(chatSession);
                chatMessage.setTimestamp(cursor.getLong(cursor.getColumnIndex("msg_id")));
                chatMessage.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                chatMessage.setSequence(cursor.getLong(cursor.getColumnIndex("time_stamp")));
                chatMessageList.add(chatMessage);
            }
            cursor.close();
            EntryList result = new EntryList();
            result.entries = chatMessageList;
            mainBus.post(result);
        }
    }

    private final VcardManager vcardManager;
    /**
     * Scans a received batch for two kinds of calendar content. Direction 13 notices whose session
     * id holds JSON with type "calendar" are collected and posted together after the loop.
     * Direction 5 schedules are posted one by one as ScheduleRecord when the current user created
     * them and they have not yet started. Null entries are skipped, and a notice or schedule that
     * fails to parse or cast is dropped without stopping the loop.
     */
    private void handleCalendarEvents(List<ChatMessage> list) {
        if (list != null) {
            ArrayList<String> calendarEvents = null;
            for (ChatMessage msg : list) {
                if (msg != null) {
                    // 处理日程提醒
                    if (msg.getDirection() == 13) {
                        final String info = msg.getSessionId();
                        if (info != null) {
                            try {
                                final JSONObject json = new JSONObject(info);
                                if (json.has("type")) {
                                    if (TextUtils.equals(json.getString("type"), "calendar")) {
                                        if (calendarEvents == null) {
                                            calendarEvents = new ArrayList<>();
                                        }
                                        calendarEvents.add(info);
                                    }
                                }
                            } catch (Exception e) {
                                // 不符合格式的notice消息，可以直接忽略
                            }
                        }
                    } else if (msg.getDirection() == 5) {
                        try {
                            // 创建者是自己，才处理
                            long creatorId = 0;
                            ChatSession session = msg.getId();
                            // The creator is the peer uid for one-to-one chats, group chats and
                            // public chats of any subtype other than 1, and the pub uid for public
                            // chats of subtype 1. Any other type leaves 0, which matches only a
                            // uid of 0.
                            if (session.getType() == ChatType.chat || session.getType() == ChatType.groupchat
                                    || (session.getType() == ChatType.pubchat && session.getSubType() != 1)) {
                                creatorId = session.getPeerUid();
                            } else if (session.getType() == ChatType.pubchat && session.getSubType() == 1) {
                                creatorId = session.getPubUid();
                            }
                            if (creatorId == DxContext.getInstance().getUid()) {
                                CalendarBody body = (CalendarBody) msg.getBody();
                                long startTime = body.dtstart;
                                // 如果日程已过期，则忽略
                                if (startTime < System.currentTimeMillis()) {
                                    continue;
                                }

                                ScheduleRecord scheduleRecord = new ScheduleRecord();
                                // creatorId is filled from body.calendarId and calendarId from
                                // summary, the same cross mapping onMessageStateChanged uses. Receivers of
                                // ScheduleRecord rely on it.
                                scheduleRecord.creatorId = body.calendarId;
                                String recorderId = body.summary;
                                String description = body.location;
                                long end = body.dtend;
                                String reminderStr = body.trigger;

                                // This is the same trigger-to-minutes table as in onMessageStateChanged. Both
                                // copies must be changed together, or a schedule gets different
                                // reminder values depending on which path posts it.
                                final String[] reminders = new String[]{"无", "-P0DT0H0M0S", "-P0DT0H5M0S",
                                        "-P0DT0H15M0S", "-P0DT0H30M0S", "-P0DT1H0M0S", "-P0DT2H0M0S", "P1DT0H0M0S"};
                                final int[] reminderValues = new int[]{-1, 0, 5, 15, 30, 60, 120, 1440};

                                int reminderValue = -1;
                                for (int i = 0; i < reminders.length; i++) {
                                    if (TextUtils.equals(reminderStr, reminders[i])) {
                                        reminderValue = reminderValues[i];
                                        break;
                                    }
                                }

                                // Same field mapping as onMessageStateChanged, with the start
                                // taken from the already checked startTime.
                                scheduleRecord.calendarId = recorderId;
                                scheduleRecord.name = description;
                                scheduleRecord.startDate = startTime;
                                scheduleRecord.endDate = end;
                                scheduleRecord.status = reminderValue;
                                scheduleRecord.attendees = msg.getUuid();
                                scheduleRecord.canceled = false;
                                eventBus.post(scheduleRecord);
                                continue;
                            }
                            continue;
                        } catch (Exception e) {
                            // 不符合格式的schedule消息，可以直接忽略
                            continue;
                        }
                    }
                }
            }
            // All matching notices from one batch go out in a single StringList on eventBus; a
            // batch with none posts nothing.
            if (calendarEvents != null) {
                StringList event = new StringList();
                event.names = calendarEvents;
                eventBus.post(event);
            }
        }
    }
}
