/*
 * Keeps the app's view of the roster, public chats and groups in step with the SDK, and answers
 * roster requests posted on the event bus. Requests arrive through the @Subscribe methods and are
 * forwarded to sdkManager. Outcomes come back through the RosterListener callbacks that the
 * constructor registers, and are posted to mainBus as result events. The list callbacks fill the
 * friends and systemFriends caches, which are merged into one RosterListEvent under a lock on this
 * object. Editing a contact that is not in the roster stores a RosterCallback, adds the contact,
 * and lets onSuccess run that callback.
 */
package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;

import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class RosterController extends ApiParamsController implements RosterListener {
    /**
     * Set to true on authentication, on add and delete requests, and on successful results.
     */
    public boolean rosterSynced = true;
    /**
     * Holds at most one waiting callback per uid; a second put for the same uid replaces the
     * first. Entries are removed only in onSuccess.
     */
    private ConcurrentHashMap<Long, RosterCallback> pendingCallbacks = new ConcurrentHashMap<Long, RosterCallback>();
    /**
     * Cache of the list last passed to onItemsAdded, guarded by synchronized (this).
     */
    List<ContactItem> friends = new ArrayList<ContactItem>();
    /**
     * Cache of the list last passed to onItemsRemoved, also guarded by this object's lock.
     */
    List<ContactItem> systemFriends = new ArrayList<ContactItem>();

    @Inject
    public RosterController(Context appContext, MainThreadEventBus eventBus,
                            AsyncEventBus sessionBus, SdkManager sdkManager) {
        super(appContext, eventBus, sessionBus, sdkManager);
        // Registering here sends the SDK's roster callbacks below to this singleton from
        // construction on.
        sdkManager.setRosterListener(this);

    }

    @Override
    public void onAuthenticateSuccess() {
        super.onAuthenticateSuccess();
        rosterSynced = true;
        RosterRequestEvent event = new RosterRequestEvent();
        event.full = true;
        // Every successful login asks for a full refresh, which onRosterRequest handles.
        eventBus.post(event);
    }


    @Subscribe
    public void onRosterRequest(RosterRequestEvent event) {
        DxLog.logForObject(this, "rosterRequest__" + event.full);
        try {
            // A full request refreshes the roster and public chats; otherwise both roster lists
            // are fetched. Any exception is printed and swallowed, so the sender gets no error
            // event.
            if(event.full){
                sdkManager.refreshRoster();
                sdkManager.refreshPublicChats();
            }
            else{
                sdkManager.fetchRosterList();
                sdkManager.fetchSystemRosterList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<ContactItem> getRosterList() {
        return sdkManager.getRosterList();
    }

    /**
     * Linear scan of the SDK roster list; it returns null when the list is null or holds no item
     * with this id.
     */
    public ContactItem findRosterItem(long uid) {
        DxLog.logForObject(this, "rosterRequest");
        ArrayList<ContactItem> items = getRosterList();
        if (items != null) {
            for (ContactItem item : items) {
                if (item.id == uid) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as findRosterItem, but over the system roster list.
     */
    public ContactItem findSystemRosterItem(long uid) {
        DxLog.logForObject(this, "SystemRosterRequest");
        ArrayList<ContactItem> items = sdkManager.getSystemRosterList();
        if (items != null) {
            for (ContactItem item : items) {
                if (item.id == uid) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean containsRosterItem(long uid) {
        // Linear scan over the roster list that stops at the first matching id.
        for (ContactItem item : getRosterList()) {
            if (item.id == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the flagged field of the first matching contact; an absent contact counts as not
     * important.
     */
    public boolean isRosterItemImportant(long uid) {
        ArrayList<ContactItem> items = getRosterList();
        if (items != null) {
            for (ContactItem item : items) {
                if (item.id == uid) {
                    return item.flagged;
                }
            }
        }
        return false;
    }

    /**
     * Checks ids in the SDK group list; a null list gives false.
     */
    public boolean containsRoom(long uid) {
        List<SortableItem> rooms = sdkManager.getGroupList();
        if (rooms != null) {
            for (SortableItem item : rooms) {
                if (item.id == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onItemsAdded(List<ContactItem> list) {
        // The cache is replaced, not appended to. A list of 3 arriving after a previous 5 leaves
        // friends holding 3, and a null or empty list clears it.
        DxLog.logForObject(this, "onRosterList========" + (list != null ? list.size() : "null"));
        synchronized (this) {
            friends.clear();
            if (list != null && list.size() > 0) {
                friends.addAll(list);
            }
        }
        notifyRosterChanged();
    }

    @Override
    public void onItemsRemoved(List<ContactItem> list) {

        DxLog.logForObject(this, "onSystemRosterList========" + (list != null ? list.size() : "null"));
        synchronized (this) {
            // Follows the same replace-then-notify path as onItemsAdded, but for the system
            // contacts cache.
            systemFriends.clear();
            if (list != null && list.size() > 0) {
                systemFriends.addAll(list);
            }

        }
        // This runs after the lock is released; notifyRosterChanged takes the lock again to read
        // both caches together.
        notifyRosterChanged();
    }

    public boolean containsSystemRosterItem(long uid) {
        ArrayList<ContactItem> items = sdkManager.getSystemRosterList();
        if (items != null) {
            for (ContactItem item : items) {
                if (item.id == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    private void notifyRosterChanged() {
        synchronized (this) {
            // Both caches are copied into a fresh event list, friends first, so 3 friends and 2
            // system contacts give 5 items. Posting inside the lock keeps either cache from
            // changing while the copy is made.
            RosterListEvent event = new RosterListEvent();
            if (friends != null && friends.size() > 0) {
                event.items.addAll(friends);
            }
            if (systemFriends != null && systemFriends.size() > 0) {
                event.items.addAll(systemFriends);
            }
            mainBus.post(event);
        }

    }

    @Override
    public void onSuccess(RosterResultCode code, long uid) {
        // A callback waiting from updateRosterItem takes over here. It gets the success flag, is
        // removed after it runs, and no RosterResultEvent is posted for this uid.
        RosterCallback cb = pendingCallbacks.get(uid);
        if (cb != null) {
            cb.onResult(code == RosterResultCode.SUCCESS ? true : false, uid);
            pendingCallbacks.remove(uid);
            return;
        }

        // With no waiting callback, the outcome goes to subscribers as a RosterResultEvent.
        if (code == RosterResultCode.SUCCESS) {
            mainBus.post(new RosterResultEvent(ResultStatus.SUCCESS, uid));
            rosterSynced = true;
        } else {
            mainBus.post(new RosterResultEvent(ResultStatus.ERROR, uid));
        }
    }

    @Override
    public void onFailure(RosterResultCode code, long uid) {
        // Posts the outcome as a DeleteRosterItemResultEvent; a SUCCESS code also sets
        // rosterSynced.
        if (code == RosterResultCode.SUCCESS) {
            mainBus.post(new DeleteRosterItemResultEvent(ResultStatus.SUCCESS, uid));
            rosterSynced = true;
        } else {
            mainBus.post(new DeleteRosterItemResultEvent(ResultStatus.ERROR, uid));
        }
    }

    @Override
    public void onResultItem(RosterResultCode code, ContactItem item) {
        RosterItemResultEvent result = null;
        // rosterSynced is set for any code, and the item is passed along on both outcomes.
        rosterSynced = true;
        if (code == RosterResultCode.SUCCESS) {
            result = new RosterItemResultEvent(ResultStatus.SUCCESS, item);
        } else {
            result = new RosterItemResultEvent(ResultStatus.ERROR, item);
        }
        mainBus.post(result);
    }

    @Subscribe
    public void onFetchSubscriptionRequest(SystemSubscriptionChangeRequest event) {
        // A true subscribe flag calls clearSubscribe; false calls setPublicChatTop for the same
        // uid.
        if (event.subscribe) {
            sdkManager.clearSubscribe(event.uid);
        } else {
            sdkManager.setPublicChatTop(event.uid);
        }
    }

    @Override
    public void onUpdated(long uid, int result) {
        SubscriptionResultEvent event = new SubscriptionResultEvent();
        event.uid = uid;
        event.isAdd = true;
        // Result 0 means success and drops the first system contact with this uid from the cache.
        // No RosterListEvent is posted for that change.
        if (result == 0) {
            rosterSynced = true;
            event.status = ResultStatus.SUCCESS;
            synchronized (this) {
                if (systemFriends != null && systemFriends.size() > 0) {
                    for (ContactItem item : systemFriends) {
                        if (item.id == uid) {
                            systemFriends.remove(item);
                            // The loop must break right after the removal, because continuing a
                            // for-each loop over a modified ArrayList throws
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }
            }
        } else {
            event.status = ResultStatus.ERROR;
        }
        mainBus.post(event);
    }

    @Override
    public void onRemoved(long uid, int result) {
        SubscriptionResultEvent event = new SubscriptionResultEvent();
        event.uid = uid;
        event.isAdd = false;
        // Uses the same result-code rule as onUpdated, but isAdd is false and the cache is left
        // unchanged.
        if (result == 0) {
            rosterSynced = true;
            event.status = ResultStatus.SUCCESS;
        } else {
            event.status = ResultStatus.ERROR;
        }
        mainBus.post(event);
    }

    @Subscribe
    public void addRosterItem(AddRosterItemRequest request) {
        rosterSynced = true;
        // updateRosterItem relies on this add's outcome reaching onSuccess with the same uid.
        sdkManager.addBuddy(request.uid);
    }

    @Subscribe
    public void deleteRosterItem(DeleteRosterItemRequest request) {
        rosterSynced = true;
        // The outcome arrives through the listener callbacks; nothing is posted here.
        sdkManager.removeBuddy(request.uid);
    }

    @Subscribe
    public void queryRoomList(RefreshRoomEvent event) {
        // A null group list posts nothing. Otherwise the list is sorted in place by SortableItem's
        // natural order and posted.
        List<SortableItem> list = sdkManager.getGroupList();
        if (list != null) {
            RoomListEvent le = new RoomListEvent();
            if (list.size() > 0) {
                Collections.sort(list);
            }
            le.rooms = list;
            mainBus.post(le);
        }

    }


    @Subscribe
    public void updateRosterItem(RosterUpdateRequest request) {
        // Only the two subclasses are handled; a plain RosterUpdateRequest does nothing.
        if (request instanceof UpdateRosterNameRequest) {
            ContactItem item = findRosterItem(request.uid);
            final String name = ((UpdateRosterNameRequest) request).name;
            // For a known contact the remark is set at once. For an unknown contact a callback is
            // stored and the contact is added first.
            if (item != null) {
                sdkManager.setBuddyRemark(request.uid, name);
            } else {
                // The callback must be stored before addRosterItem runs so that onSuccess can find
                // it. On failure it posts an ERROR RosterItemResultEvent with a null item.
                pendingCallbacks.put(request.uid, new RosterCallback() {
                    @Override
                    public void onResult(boolean success, long uid) {
                        if (success) {
                            sdkManager.setBuddyRemark(uid, name);
                        } else {
                            RosterItemResultEvent result = new RosterItemResultEvent(ResultStatus.ERROR, null);
                            mainBus.post(result);
                        }
                    }
                });
                AddRosterItemRequest addRequest = new AddRosterItemRequest();
                addRequest.uid = request.uid;
                addRosterItem(addRequest);
            }
        } else if (request instanceof UpdateRosterFlagRequest) {
            UpdateRosterFlagRequest _request = (UpdateRosterFlagRequest)request;
            ContactItem item = findRosterItem(request.uid);
            if (item != null) {
                // important true calls setGroupFlag and false calls setBuddyStar; each passes
                // addIfMissing as the second argument.
                if(_request.important){
                    sdkManager.setGroupFlag(request.uid, _request.addIfMissing);
                }
                else{
                    sdkManager.setBuddyStar(request.uid, _request.addIfMissing);
                }

            } else {
                // A missing contact is added and then starred only when addIfMissing is set;
                // otherwise the request ends with no event.
                if(_request.addIfMissing){
                    pendingCallbacks.put(request.uid, new RosterCallback() {
                        @Override
                        public void onResult(boolean success, long uid) {
                            if (success) {
                                sdkManager.setBuddyStar(uid, true);
                            } else {
                                RosterItemResultEvent result = new RosterItemResultEvent(ResultStatus.ERROR, null);
                                mainBus.post(result);
                            }
                        }
                    });
                    AddRosterItemRequest addRequest = new AddRosterItemRequest();
                    addRequest.uid = request.uid;
                    addRosterItem(addRequest);
                }

            }
        }
    }

    /**
     * Collects the ids of flagged contacts in roster order, so flags on items 2 and 4 of five give
     * those two ids.
     */
    public List<Long> getImportantContactIds() {
        ArrayList<Long> ret = new ArrayList<Long>();
        ArrayList<ContactItem> items = getRosterList();
        for (ContactItem item : items) {
            if (item.flagged) {
                ret.add(item.id);
            }
        }
        return ret;
    }


    @Subscribe
    public void queryImportantContact(ImportantContactRequest request) {
        // A query asks the server for each uid's flag, and an update sets one contact's state.
        // Both post ImportantContactResult events on mainBus.
        if (request instanceof ImportantContactQuery) {
            final ImportantContactQuery query = ((ImportantContactQuery) request);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uids", query.uids);
            JSONObject obj = new JSONObject(params);
            ConfigRequest req = new ConfigRequest(AppApiUrls.getIsImportantUrl(), obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        DxLog.logForObject(this, "onResponse==========" + response.toString());
                        try {
                            int rescode = response.getInt("rescode");
                            DxLog.logForObject(this, "onResponse==========" + "rescode" + rescode);
                            // On rescode 0, data is read as an object keyed by uid strings, and
                            // entry i pairs uids.get(i) with the value under that key. For
                            // example, uids [5, 9] and data {"5": true, "9": false} post (5, true)
                            // and then (9, false).
                            if (rescode == 0) {
                                if (response.has("data")) {
                                    JSONObject obj = response.getJSONObject("data");
                                    DxLog.logForObject(this, "onResponse========== array.length : "+obj.length());
                                    // The loop runs to the key count of data, not the uid count. A
                                    // missing key or a non-Boolean value throws, and any results
                                    // already posted stay posted.
                                    for (int i = 0; i < obj.length(); i++) {
                                        ImportantContactResult result = new ImportantContactResult();
                                        result.uid = query.uids.get(i);
                                        result.important = (Boolean) obj.get(query.uids.get(i).toString());
                                        result.done = true;
                                        mainBus.post(result);
                                    }
                                }
                            } else {
                                // Any non-zero rescode reports every queried uid as not important
                                // but done.
                                for (int i = 0; i < query.uids.size(); i++) {
                                    ImportantContactResult result = new ImportantContactResult();
                                    result.uid = query.uids.get(i);
                                    result.important = false;
                                    result.done = true;
                                    mainBus.post(result);
                                }
                            }
                        } catch (Exception e) {
                            // Parsing failures are only printed, so the remaining uids get no
                            // result.
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DxLog.logForObject(this, "onErrorResponse==========" + error.getMessage());
                    // A network error produces the same all-false, all-done results as a non-zero
                    // rescode.
                    for (int i = 0; i < query.uids.size(); i++) {
                        ImportantContactResult result = new ImportantContactResult();
                        result.uid = query.uids.get(i);
                        result.important = false;
                        result.done = true;
                        mainBus.post(result);
                    }
                }
            });
            requestQueue.add(req);
        } else if (request instanceof ImportantContactUpdate) {
            ImportantContactUpdate update = (ImportantContactUpdate) request;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("targetUid", update.targetUid);
            params.put("state", update.state);
            JSONObject obj = new JSONObject(params);
            // A single result object is shared by both listeners. Its uid and important keep their
            // defaults of 0 and false, and only done reports success.
            final ImportantContactResult result = new ImportantContactResult();
            ConfigRequest req = new ConfigRequest(AppApiUrls.getContactSetUrl(), obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            // done is true only for rescode 0. A missing rescode throws
                            // JSONException, and a null response skips this block, so nothing is
                            // posted in either case.
                            result.done = response.getInt("rescode") == 0;
                            mainBus.post(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    result.done = false;
                    mainBus.post(result);
                }
            });
            requestQueue.add(req);
        }
    }

    @Subscribe
    public void onCropUnBind(CorpUnbindEvent event){
        // Unbinding clears the SDK's roster controller.
        sdkManager.getRosterController().clear();
    }
}
