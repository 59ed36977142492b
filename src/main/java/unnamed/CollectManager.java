/*
 * Manages saved (collected) chat messages, which are kept on the server and mirrored in a local
 * content-provider table. Saving builds a request from the chat session through a type handler
 * found by numeric id, sends it, and on success writes the row locally. Querying pulls notes into
 * the table, turning each body into columns through a handler found by type string. Deleting
 * removes the server item first, then the local row, and unbinding clears the table. Every network
 * call goes through the inherited request queue, and save and delete report back as result events
 * on the main bus.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.db.MessageCollectionColumns;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class CollectManager extends ApiParamsController {

    /**
     * Both maps hold the same handler instances, keyed two ways: by the numeric type in
     * CollectMessageEvent when building a request, and by the body type string when turning a body
     * into columns. handlersByType is filled from handlersById in the constructor, so a handler
     * added to handlersById before that loop is registered under both keys.
     */
    public HashMap<Integer, CollectTypeHandler> handlersById = new HashMap<Integer, CollectTypeHandler>();
    public HashMap<String, CollectTypeHandler> handlersByType = new HashMap<String, CollectTypeHandler>();
    /**
     * Preference key for the sync timestamp. The response handler in queryMessageCollects uses the
     * same name as a literal when it removes and reads this value.
     */
    private final String timestampKey = "timestamp";
    /**
     * Preference key under which the login token of the last successful query is saved; needsSync
     * compares against it.
     */
    private final String syncTokenKey = "collect_sync_token";

    @Inject
    public CollectManager(Context context, MainThreadEventBus mainThreadEventBus, AsyncEventBus asyncEventBus, SdkManager sdkManager) {
        super(context, mainThreadEventBus, asyncEventBus, sdkManager);
        // Type 1 maps to the text handler and type 4 to the image handler. Any other event type
        // makes buildCollectRequest return null, which becomes an ERROR result.
        handlersById.put(1, new TextCollectHandler());
        handlersById.put(4, new ImageCollectHandler());
        // Keys handlersByType by each handler's getType, giving text/markup and image/url.
        for (Integer typeId : handlersById.keySet()) {
            handlersByType.put(handlersById.get(typeId).getType(), handlersById
                    .get(typeId));
        }
    }

    /**
     * Saves one message to the server. If the request cannot be built, ERROR is posted at once.
     * Otherwise the reply decides: rescode 0 writes the local row and posts SUCCESS, while any
     * other rescode, a network error or an exception posts ERROR. Every result carries the event's
     * messageId so the sender can match it.
     */
    @Subscribe
    public void collectMessage(final CollectMessageEvent event) {
        // Null here covers an unknown type id, a missing message or an exception while filling the
        // JSON. In those cases no request is sent.
        final JSONObject request = buildCollectRequest(event);
        if (request == null) {
            final CollectResultEvent resultEvent = new CollectResultEvent();
            resultEvent.status = ResultStatus.ERROR;
            resultEvent.type = event.type;
            resultEvent.messageId = event.messageId;
            mainBus.post(resultEvent);
        } else {
            try {
                // The outer try catches failures while creating or queueing the request and
                // reports them as ERROR, as the callbacks do.
                ConfigRequest configRequest = new ConfigRequest(AppApiUrls.getNoteSaveUrl(), request,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    int rescode = response.getInt("rescode");
                                    CollectResultEvent resultEvent = new CollectResultEvent();
                                    resultEvent.type = event.type;
                                    resultEvent.messageId = event.messageId;
                                    if (rescode == 0) {
                                        resultEvent.status = ResultStatus.SUCCESS;
                                        JSONObject data = response.getJSONObject("data");
                                        // The local row is inserted before the result is posted,
                                        // so a SUCCESS subscriber can already query it.
                                        if (data != null) {
                                            String collectId = data.getString("id");
                                            // The row is built from the request that was sent, not
                                            // from the reply; only the server's id comes from the
                                            // reply.
                                            insertCollect(request, collectId);
                                        }
                                    } else {
                                        resultEvent.status = ResultStatus.ERROR;
                                    }
                                    mainBus.post(resultEvent);
                                } catch (Exception e) {
                                    // Any exception while reading the reply, including a missing
                                    // data or id field, is reported as ERROR.
                                    CollectResultEvent resultEvent = new CollectResultEvent();
                                    resultEvent.status = ResultStatus.ERROR;
                                    resultEvent.messageId = event.messageId;
                                    mainBus.post(resultEvent);
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        CollectResultEvent resultEvent = new CollectResultEvent();
                        resultEvent.type = event.type;
                        resultEvent.messageId = event.messageId;
                        resultEvent.status = ResultStatus.ERROR;
                        mainBus.post(resultEvent);
                    }
                });
                requestQueue.add(configRequest);
            } catch (Exception e) {
                CollectResultEvent resultEvent = new CollectResultEvent();
                resultEvent.type = event.type;
                resultEvent.messageId = event.messageId;
                resultEvent.status = ResultStatus.ERROR;
                mainBus.post(resultEvent);
            }
        }
    }

    /**
     * Flattens a sent save request into one local row. The timestamp is the moment of insertion,
     * not the body's time field. Nothing is inserted when the body type has no handler. A missing
     * sender, receiver or type field throws and is swallowed, which also leaves no row.
     */
    final void insertCollect(JSONObject request, String collectId) {
        try {
            String messageType = request.getString("type");
            JSONObject body = request.getJSONObject("body");
            String sender = body.getString("sender");
            String senderType = body.getString("senderType");
            String receiver = body.getString("receiver");
            String receiverType = body.getString("receiverType");
            String subMessageType = body.getString("type");
            long time = System.currentTimeMillis();

            ContentValues newValues = new ContentValues();

            // other_id records the conversation: the group guid for groupchat and the pub id for
            // hubchat. chat and pubchat rows have no other_id.
            if (TextUtils.equals(messageType, "groupchat") && body.has("guid")) {
                newValues.put("other_id", body.getString("guid"));
            }
            if (TextUtils.equals(messageType, "hubchat") && body.has("pubid")) {
                newValues.put("other_id", body.getString("pubid"));
            }

            newValues.put("collect_id", collectId);
            newValues.put("type", messageType);
            newValues.put("sender", sender);
            newValues.put("sender_type", senderType);
            newValues.put("receiver", receiver);
            newValues.put("receiver_type", receiverType);
            newValues.put("message_type", subMessageType);
            newValues.put("timestamp", time);

            // Looked up by the body's type string, which buildCollectRequest wrote from
            // handler.getType, so it finds the handler that filled the body.
            CollectTypeHandler handler = handlersByType.get(subMessageType);

            if (handler != null) {
                // Handler columns are merged over the common ones. A null from toValues still
                // inserts the common columns alone.
                ContentValues item = handler.toValues(body);
                if (item != null) {
                    newValues.putAll(item);
                }
                context.getContentResolver().insert(MessageCollectionColumns.CONTENT_URI,
                        newValues);
            }

        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Builds the save request: a top-level type naming the conversation kind, and a body holding
     * the handler's content, its type string, the local send time and the sender/receiver pair.
     * Returns null for a missing event, an unknown handler id, a missing message or any exception.
     */
    private JSONObject buildCollectRequest(CollectMessageEvent event) {

        if (event == null) {
            return null;
        }

        CollectTypeHandler handler = handlersById.get(event.type);

        if (handler == null) {
            return null;
        }

        if (event.message == null) {
            return null;
        }

        try {
            ChatSession message = event.message;
            JSONObject json = new JSONObject();
            // pubchat with subType 1 is sent as hubchat. A chat type outside these three gets no
            // top-level type and no sender or receiver.
            if (event.message.getType() == ChatType.chat) {
                json.put("type", "chat");
            } else if (event.message.getType() == ChatType.groupchat) {
                json.put("type", "groupchat");
            } else if (event.message.getType() == ChatType.pubchat) {
                if (event.message.getSubType() == 1) {
                    json.put("type", "hubchat");
                } else {
                    json.put("type", "pubchat");
                }
            }

            JSONObject body = new JSONObject();
            // fillBody stores the content under the key body inside this object, so the sent JSON
            // nests body.body. type and time are added after it.
            handler.fillBody(event.extra, body);
            body.put("type", handler.getType());
            body.put("time", System.currentTimeMillis());

            // Direction is fixed from the current uid. If the session's sender is the current
            // user, the pair is self to target; otherwise it is target to self. For example, with
            // uid 7 and target 9, senderId 7 gives sender 7 and receiver 9, and senderId 9 gives
            // sender 9 and receiver 7.
            if (message.getType() == ChatType.chat) {
                body.put("senderType", "user");
                body.put("receiverType", "user");
                if (message.getSenderId() == DxContext.getInstance().getUid()) {
                    body.put("sender", message.getSenderId());
                    body.put("receiver", message.getTargetId());
                } else {
                    body.put("sender", message.getTargetId());
                    body.put("receiver", DxContext.getInstance().getUid());
                }
            } else if (message.getType() == ChatType.groupchat) {

                // guid is always the group. An outgoing message is sent to the group as muc. An
                // incoming one is recorded as going from its sender to the current user, with both
                // typed as user.
                body.put("guid", message.getTargetId());

                if (message.getSenderId() == DxContext.getInstance().getUid()) {
                    body.put("sender", message.getSenderId());
                    body.put("receiver", message.getTargetId());
                    body.put("senderType", "user");
                    body.put("receiverType", "muc");
                } else {
                    body.put("senderType", "user");
                    body.put("receiverType", "user");
                    body.put("sender", message.getSenderId());
                    body.put("receiver", DxContext.getInstance().getUid());
                }
            } else if (message.getType() == ChatType.pubchat) {

                // For subType 1, the side is decided by the partner id rather than the sender id,
                // and the pub id is the target. An outgoing message goes from the user to the
                // session's senderId as customer. An incoming one goes from the partner, as
                // customer, to the current user.
                if (message.getSubType() == 1) {
                    body.put("pubid", message.getTargetId());

                    if (message.getPartnerId() == DxContext.getInstance().getUid()) {
                        body.put("sender", message.getPartnerId());
                        body.put("receiver", message.getSenderId());
                        body.put("senderType", "user");
                        body.put("receiverType", "customer");
                    } else {
                        body.put("sender", message.getPartnerId());
                        body.put("receiver", DxContext.getInstance().getUid());
                        body.put("senderType", "customer");
                        body.put("receiverType", "user");
                    }

                } else {
                    // Other pub chats also test the partner id. The pub itself is the target: it
                    // receives outgoing messages and sends incoming ones.
                    if (message.getPartnerId() == DxContext.getInstance().getUid()) {
                        body.put("sender", message.getPartnerId());
                        body.put("receiver", message.getTargetId());
                        body.put("senderType", "user");
                        body.put("receiverType", "pub");
                    } else {
                        body.put("sender", message.getTargetId());
                        body.put("receiver", DxContext.getInstance().getUid());
                        body.put("senderType", "pub");
                        body.put("receiverType", "user");
                    }
                }

            }

            json.put("body", body);
            return json;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns the newest stored timestamp by sorting in descending order and appending LIMIT 1 to
     * the sort clause. A result of 0 means the table is empty or the query returned no cursor. The
     * cursor is closed on both branches.
     */
    final long getLatestTimestamp() {
        Cursor cursor = context.getContentResolver().query(MessageCollectionColumns.CONTENT_URI,
                new String[]{"timestamp"}, null, null,
                "timestamp DESC LIMIT 1");
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                long timestamp = cursor.getLong(0);
                cursor.close();
                return timestamp;
            } else {
                cursor.close();
            }
        }
        return 0L;
    }

    /**
     * True when the token saved at the last successful query differs from the current login token.
     * Nothing saved counts as different, unless the current token is also null.
     */
    private boolean needsSync() {
        SharedPreferences prefs = PreferenceHelper.getPreferences(context);
        String token = prefs.getString(syncTokenKey, null);
        return !TextUtils.equals(token, DxContext.getInstance().getToken());
    }

    /**
     * Requests notes, passing count, and stores them in the local table. A full sync sends no
     * timestamp, and it is dropped at once when the token has not changed since the last
     * successful query. An incremental query sends the saved timestamp when there is one. No
     * result event is posted on any path.
     */
    @Subscribe
    public void queryMessageCollects(final QueryCollectsEvent event) {

        SharedPreferences prefs = PreferenceHelper.getPreferences(context);
        String timestamp = prefs.getString(timestampKey, null);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("count", String.valueOf(event.count));
        if (event.fullSync) {
            if (!needsSync()) {
                return;
            }
        } else {
            if (timestamp != null) {
                map.put("timestamp", timestamp);
            }
        }

        ConfigRequest request = new ConfigRequest(AppApiUrls.getNoteUrl(), new JSONObject(map),
                new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int rescode = response.getInt("rescode");
                    DxLog.logForObject(CollectManager.this, response.toString());
                    if (rescode == 0) {

                        // Read before the new notes go in, so it reflects only rows already
                        // stored.
                        long latestTimeStamp = getLatestTimestamp();

                        JSONObject data = response.getJSONObject("data");
                        long currentTimestamp = data.getLong("timestamp");

                        // When the server's timestamp is newer than the newest stored row, the
                        // table and the saved timestamp are wiped before inserting. For example, a
                        // newest row of 1000 and a server value of 1500 triggers the wipe. An
                        // empty table reports 0 and is never wiped here.
                        if (currentTimestamp > latestTimeStamp && latestTimeStamp != 0L) {
                            context.getContentResolver().delete(
                                    MessageCollectionColumns.CONTENT_URI, null, null);
                            PreferenceHelper.getPreferences(context).edit().remove("timestamp")
                            .apply();
                        }

                        // getJSONArray throws when notes is missing, which skips the timestamp and
                        // token updates below; the wipe above has already happened by then.
                        JSONArray notes = data.getJSONArray("notes");
                        insertCollects(notes);

                        // The saved timestamp only moves downward: it is written when unset or
                        // when larger than the server's. A saved 2000 with a server value of 1500
                        // becomes 1500. A saved 1000 with a server value of 1500 stays 1000,
                        // unless the wipe above removed it.
                        String timestampString = PreferenceHelper.getPreferences(context)
                                .getString("timestamp", null);
                        if (timestampString == null
                                || Long.parseLong(timestampString) > currentTimestamp) {
                            PreferenceHelper.getPreferences(context).edit()
                            .putString(timestampKey, String.valueOf(currentTimestamp))
                            .apply();
                        }

                        // Saved after every rescode 0 reply, so later full syncs are skipped until
                        // the login token changes.
                        PreferenceHelper.getPreferences(context).edit()
                        .putString(syncTokenKey, DxContext.getInstance().getToken())
                        .apply();
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
        }, new Response.ErrorListener() {

            // Network errors are ignored; the saved timestamp and token stay as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(request);
    }

    /**
     * Turns server notes into rows in one bulk insert. A missing senderType or receiverType
     * defaults to user, a missing body type to text/markup and a missing time to now. A missing
     * id, type, body, sender or receiver throws, and because the insert comes after the loop, the
     * whole batch is dropped.
     */
    private void insertCollects(JSONArray notes) {

        if (notes == null) {
            return;
        }

        try {
            ContentValues[] values = new ContentValues[notes.length()];
            for (int i = 0; i < notes.length(); ++i) {
                JSONObject note = notes.getJSONObject(i);

                String collectId = note.getString("id");
                String messageType = note.getString("type");

                JSONObject body = note.getJSONObject("body");

                String senderType = body.has("senderType") ? body.getString("senderType") : "user";
                String receiverType = body.has("receiverType") ? body.getString("receiverType")
                        : "user";

                String sender = body.getString("sender");
                String receiver = body.getString("receiver");

                String subMessageType;
                if (body.has("type")) {
                    subMessageType = body.getString("type");
                } else {
                    subMessageType = "text/markup";
                }

                long time = System.currentTimeMillis();
                if (body.has("time")) {
                    time = body.getLong("time");
                }

                ContentValues newValues = new ContentValues();

                // Group rows take other_id from guid, or from the receiver when guid is absent.
                // hubchat rows take it from pubid, and only when pubid is present.
                if (TextUtils.equals(messageType, "groupchat")) {
                    if (body.has("guid")) {
                        newValues.put("other_id", body.getString("guid"));
                    } else {
                        newValues.put("other_id", receiver);
                    }
                }
                if (TextUtils.equals(messageType, "hubchat") && body.has("pubid")) {
                    newValues.put("other_id", body.getString("pubid"));
                }

                newValues.put("collect_id", collectId);
                newValues.put("type", messageType);
                newValues.put("sender", sender);
                newValues.put("sender_type", senderType);
                newValues.put("receiver", receiver);
                newValues.put("receiver_type", receiverType);
                newValues.put("message_type", subMessageType);
                newValues.put("timestamp", time);

                // The handler is chosen by the note's body type as defaulted above, so a note
                // without a type is read as text.
                CollectTypeHandler handler = handlersByType.get(subMessageType);
                if (handler != null) {
                    ContentValues item = handler.toValues(body);
                    if (item != null) {
                        newValues.putAll(item);
                    }
                    values[i] = newValues;
                }
            }
            context.getContentResolver().bulkInsert(MessageCollectionColumns.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Subscribe
    public void deleteCollectItem(final DeleteCollectEvent event) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("id", event.id);
        ConfigRequest request = new ConfigRequest(AppApiUrls.getNoteDeleteUrl(), new JSONObject(
                param), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int rescode = response.getInt("rescode");
                    // Only rescode 0 deletes locally. SUCCESS is posted first, then the row with
                    // this collect_id is removed.
                    if (rescode == 0) {
                        DeleteCollectResultEvent deleteCollectResultEvent = new DeleteCollectResultEvent();
                        deleteCollectResultEvent.status = ResultStatus.SUCCESS;
                        mainBus.post(deleteCollectResultEvent);

                        context.getContentResolver().delete(MessageCollectionColumns.CONTENT_URI,
                                "collect_id=?", new String[]{
                                        event.id
                        });
                        // Returning here keeps the ERROR event below from also being posted.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached on a nonzero rescode or on a JSONException while reading it.
                DeleteCollectResultEvent deleteCollectResultEvent = new DeleteCollectResultEvent();
                deleteCollectResultEvent.status = ResultStatus.ERROR;
                mainBus.post(deleteCollectResultEvent);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DeleteCollectResultEvent deleteCollectResultEvent = new DeleteCollectResultEvent();
                deleteCollectResultEvent.status = ResultStatus.ERROR;
                mainBus.post(deleteCollectResultEvent);
            }
        });
        requestQueue.add(request);
    }

    /**
     * On unbind, removes the saved timestamp from the inherited preferences and empties the table.
     * The sync token is left in place, so needsSync keeps comparing against it.
     */
    @Subscribe
    public void cleanCollectionDB(CorpUnbindEvent event) {
        preferences.edit().remove(timestampKey).apply();
        context.getContentResolver().delete(MessageCollectionColumns.CONTENT_URI, null, null);
    }

}
