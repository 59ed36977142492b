/*
 * Runs one search over several sources at once and posts each source's hits to the main bus as a
 * separate SearchResults batch, so a receiver gets several posts per query and must merge them by
 * their query tag. searchDispatch stores the query text and category set in fields first, and the
 * remote, user, room and message callbacks compare their keyword with that field, dropping replies
 * for a different text. Remote search goes through the request queue. Business accounts are read
 * synchronously from a content provider. Users, public accounts, rooms and messages come back
 * through SdkManager calling the SearchResultListener methods. User matches can start a second
 * step: their names are kept in roomNames, each user's groups are loaded, and those groups arrive
 * later in onMapLoaded.
 */
package unnamed;

import com.google.inject.Inject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.inject.Singleton;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.db.BusinessRosterColumns;
import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@Singleton
public class SearchService extends ApiParamsController implements SearchResultListener {

    /**
     * Category set of the latest query; onMapLoadedFlag reads it to decide whether user matches
     * lead to a group lookup. It is null until the first searchDispatch.
     */
    private Set<SearchCategory> categories;
    /**
     * Text of the latest query, used as the staleness key: callbacks carrying a different keyword
     * are ignored.
     */
    String query;
    /**
     * Names of matched users by uid, kept while their groups are looked up.
     */
    private Map<Long, String> roomNames = new HashMap<Long, String>();

    @Inject
    public SearchService(Context context, MainThreadEventBus ui, AsyncEventBus bg, SdkManager sdkManager) {
        super(context, ui, bg, sdkManager);
        // Registering here sends every SearchResultListener callback from the SDK to this
        // singleton.
        sdkManager.setSearchResultListener(this);
    }

    @Subscribe
    public void searchDispatch(final SearchQuery query) {
        // The fields are set before any search starts so every callback from this round compares
        // against the new text. Clearing roomNames stops groups loaded for an earlier query from
        // being labeled with old user names.
        categories = query.categories;
        this.query = query.query;
        roomNames.clear();
        // An empty category set sends nothing and posts nothing, but the fields above have already
        // been replaced.
        if (query.categories.isEmpty())
            return;

        // Remote search needs an authenticated session; without one, only the local and SDK
        // searches below run.
        if(DxContext.getInstance().isAuthenticated()){
            searchRemoteCategories(query.categories, query.query);
        }

        // query.message may be null, in which case updateChatIndex searches all three chat kinds.
        if (query.categories.contains(SearchCategory.MSG))
            updateChatIndex(query.message, query.query);

        dispatchCategories(query.categories, query.query);
    }

    /**
     * MSG is skipped here because updateChatIndex handles it. ROOM makes the same
     * loadLocalUInfos call as USER before searching rooms.
     */
    private void dispatchCategories(Set<SearchCategory> categories, String query) {
        for (SearchCategory category : categories) {
            if (category == SearchCategory.MSG) {
                continue;
            }
            if (category == SearchCategory.USER) {
                sdkManager.loadLocalUInfos(query);
            } else if (category == SearchCategory.PUB) {
                sdkManager.getPublicChatController().searchPublicAccounts(query);
            } else if (category == SearchCategory.ROOM) {
                sdkManager.loadLocalUInfos(query);
                sdkManager.getChatController().searchRooms(query);
            } else if (category == SearchCategory.BIZ) {
                // Business accounts are searched synchronously on this thread and posted before
                // the loop moves on.
                searchBizAccounts(query);
            }
        }
    }

    @Override
    public void onMapLoadedFlag(String keyWord, Map<Long, String> users, boolean pub) {
        // Results for a keyword other than the current query are discarded; TextUtils.equals also
        // treats two nulls as equal.
        if(TextUtils.equals(query, keyWord)){
            SearchResults searchResults = new SearchResults();
            List<SearchHit> hits = new ArrayList<SearchHit>();
            Iterator<Map.Entry<Long, String>> iter = users.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, String> entry = iter.next();
                // this uid is left out of the results
                if (entry.getKey().longValue() != 137438953490L) {
                    // The pub flag sets the category for the whole batch: PUB for public accounts,
                    // USER otherwise.
                    SearchHit userHit = new SearchHit(entry.getKey(),pub ? SearchCategory.PUB : SearchCategory.USER);
                    userHit.name = entry.getValue();
                    hits.add(userHit);
                }
            }
            searchResults.query = keyWord;
            searchResults.results = hits;
            // Posted even when hits is empty, so an empty batch still reaches the receiver.
            mainBus.post(searchResults);
            if (!pub && categories != null && categories.contains(SearchCategory.ROOM)){// look up the groups of matched users only when group search is on
                // Example: users {5 -> "Ann"} with ROOM requested stores 5 -> "Ann" and asks for
                // user 5's groups; onMapLoaded(5, groups) later labels each of those groups with
                // "Ann".
                roomNames.putAll(users);
                for (Long roomId : users.keySet()) {
                    sdkManager.getChatController().loadUserRooms(roomId.longValue());
                }
            }
        }
    }

    private void searchRemoteCategories(Set<SearchCategory> categories, String query) {
        JSONArray jArray = new JSONArray();
        for (SearchCategory category : categories) {
            if(category == SearchCategory.MSG || category == SearchCategory.BIZ)
                continue;
            // Example: categories {USER, ROOM, MSG} give "user", "group", "ingroup" in the set's
            // iteration order. ROOM asks for both the "group" and "ingroup" lists, which are
            // parsed separately below.
            jArray.put(category.getCode());
            if (category == SearchCategory.ROOM)
                jArray.put("ingroup");
        }
        // Only MSG and BIZ, which are handled locally, can leave the array empty; in that case no
        // request is sent.
        if (jArray.length() == 0)
            return;
        DxLog.logForObject(this, jArray.toString());
        Map<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("word", query);
        httpParams.put("appid", (short) 1);
        httpParams.put("categories", jArray);
        ConfigRequest req = new ConfigRequest(AppApiUrls.getPersonUrl(),
                new JSONObject(httpParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (null != response){
                    SearchResults results = null;
                    try {
                        // query here is the parameter captured when the request was made, so a
                        // reply for an older search fails this check and is dropped without a
                        // post.
                        if (TextUtils.equals(SearchService.this.query, query)) {
                            DxLog.logForObject(SearchService.this,response.toString());
                            int resCode = response.getInt("rescode");
                            // A non-zero rescode posts nothing, so the receiver gets no batch for
                            // this remote search.
                            if (resCode == 0) {
                                List<SearchHit> hits = new ArrayList<SearchHit>();
                                JSONObject json = response.getJSONObject("data");
                                // Each of the four lists is optional; a missing key just adds no
                                // hits, and all lists go into one batch.
                                if(json.has(SearchCategory.USER.getCode())){
                                    JSONArray users = json.getJSONArray(SearchCategory.USER.getCode());
                                    for (int i = 0; i < users.length(); i++) {
                                        long uid = users.getJSONObject(i).getLong("uid");
                                        SearchHit userHit = new SearchHit(uid, SearchCategory.USER);
                                        userHit.name = users.getJSONObject(i).getString("name");
                                        hits.add(userHit);
                                    }
                                }
                                if(json.has(SearchCategory.PUB.getCode())){
                                    JSONArray pubs = json.getJSONArray(SearchCategory.PUB.getCode());
                                    for (int i = 0; i < pubs.length(); i++) {
                                        long uid = pubs.getJSONObject(i).getLong("uid");
                                        SearchHit userHit = new SearchHit(uid,SearchCategory.PUB);
                                        userHit.name = pubs.getJSONObject(i).getString("name");
                                        hits.add(userHit);
                                    }
                                }

                                if (json.has("ingroup")) {
                                    JSONArray ingroups = json.getJSONArray("ingroup");
                                    for (int i = 0; i < ingroups.length(); i++) {
                                        long uid = ingroups.getJSONObject(i).getLong("uid");
                                        // ingroup entries become ROOM hits, with occupants holding
                                        // member names only when the server lists at least one
                                        // member.
                                        SearchHit userHit = new SearchHit(uid, SearchCategory.ROOM);
                                        userHit.name = ingroups.getJSONObject(i).getString("name");
                                        if (ingroups.getJSONObject(i).has("occupants")) {
                                            JSONArray occupants = ingroups.getJSONObject(i).getJSONArray("occupants");
                                            int len = occupants.length();
                                            if (len > 0) {
                                                userHit.occupants = new HashSet<String>(len);
                                                for (int j = 0; j < len; j++) {
                                                    userHit.occupants.add(occupants.getJSONObject(j).getString("name"));
                                                }
                                            }
                                        }
                                        hits.add(userHit);
                                    }
                                }
                                if(json.has(SearchCategory.ROOM.getCode())){
                                    JSONArray pubs = json.getJSONArray(SearchCategory.ROOM.getCode());
                                    for (int i = 0; i < pubs.length(); i++) {
                                        long uid = pubs.getJSONObject(i).getLong("uid");
                                        SearchHit userHit = new SearchHit(uid, SearchCategory.ROOM);
                                        userHit.name = pubs.getJSONObject(i).getString("name");
                                        hits.add(userHit);
                                    }
                                }
                                results = new SearchResults();
                                results.results = hits;
                                results.query = query;
                                mainBus.post(results);

                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, such as an entry without "uid" or "name", posts a
                        // batch with null results. That differs from the empty list that a
                        // successful reply with no matches gives.
                        e.printStackTrace();
                        results = new SearchResults();
                        results.results = null;
                        results.query = query;
                        mainBus.post(results);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures also post null results, tagged with the query of this request.
                SearchResults results = new SearchResults();
                results.results = null;
                results.query = query;
                mainBus.post(results);
            }

        });
        requestQueue.add(req);
    }

    private void searchBizAccounts(String text) {
        Cursor cursor = null;
        List<SearchHit> accountHits = null;
        String keyword = text;
        // Backslash is escaped first so the backslashes added for % and _ below are not doubled.
        // Example: "a_b%" becomes "a\_b\%", which with ESCAPE '\' matches those characters
        // literally.
        if (keyword.contains("\\")) {
            keyword = keyword.replace("\\", "\\\\");
        }
        if (keyword.contains("%")) {
            keyword = keyword.replace("%", "\\%");
        }
        if (keyword.contains("_")) {
            keyword = keyword.replace("_", "\\_");
        }
        try {
            String selection;
            String[] selectionArgs;
            selection = "biz_name LIKE ? ESCAPE '\\' OR text1 LIKE ? ESCAPE '\\'";
            selectionArgs = new String[]{"%" + keyword + "%", "%" + keyword + "%"};

            cursor = context.getContentResolver().query(BusinessRosterColumns.CONTENT_URI, null,
                    selection, selectionArgs, null);
            if (cursor != null) {
                accountHits = new ArrayList<SearchHit>();
                while (cursor.moveToNext()) {
                    long bizUid = cursor.getLong(cursor.getColumnIndex("biz_uid"));
                    if (bizUid != -1) {
                        long pubUid = cursor.getLong(cursor.getColumnIndex("pub_uid"));
                        SearchHit consumer = new SearchHit(bizUid, SearchCategory.BIZ);
                        consumer.pubUid = pubUid;
                        accountHits.add(consumer);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Nothing is posted for no matches or a failed query, unlike the remote search, which
        // posts null results on failure.
        if (accountHits != null && !accountHits.isEmpty()) {
            SearchResults results = new SearchResults();
            results.query = keyword;
            results.results = accountHits;
            mainBus.post(results);
        }
    }

    @Override
    public void onStringMapLoaded(String key, Map<Long, String> users) {
        // Room matches from the SDK, filtered by the same keyword check as the other callbacks.
        if(TextUtils.equals(query, key)){
            SearchResults searchResults = new SearchResults();
            List<SearchHit> hits = new ArrayList<SearchHit>();
            Iterator<Map.Entry<Long, String>> iter = users.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, String> entry = iter.next();
                SearchHit userHit = new SearchHit(entry.getKey(),SearchCategory.ROOM);
                userHit.name = entry.getValue();
                hits.add(userHit);
            }
            searchResults.query = key;
            searchResults.results = hits;
            mainBus.post(searchResults);
        }
    }

    @Override
    public void onMapLoaded(long id, Map<Long, String> users) {
        // id is a matched user's uid saved in onMapLoadedFlag. An id missing from roomNames, for
        // example one from a query since replaced, produces nothing.
        String roomName = roomNames.get(id);
        if (TextUtils.isEmpty(roomName))
            return;
        List<SearchHit> hits = new ArrayList<SearchHit>();
        Iterator<Map.Entry<Long, String>> iter = users.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, String> entry = iter.next();
            SearchHit userHit = new SearchHit(entry.getKey(), SearchCategory.ROOM);
            userHit.name = entry.getValue();
            // Each group hit carries the matched user's name as its single occupant.
            userHit.occupants = new HashSet<String>(1);
            userHit.occupants.add(roomName);
            hits.add(userHit);
        }
        if (!hits.isEmpty()) {
            SearchResults results = new SearchResults();
            // Tagged with the current query; roomNames is cleared on each dispatch, so a found
            // name belongs to this query.
            results.query = query;
            results.results = hits;
            mainBus.post(results);
        }
    }

    public void updateChatIndex(ChatIdentity c, String text) {
        // A chat identity limits the search to that one conversation by xId; a chat type other
        // than the three listed searches nothing.
        if (c != null) {
            if (c.chatType == ChatType.chat) {
                sdkManager.getChatController().searchChatMessages(text, c.xId);
            } else if (c.chatType == ChatType.groupchat) {
                sdkManager.getChatController().searchGroupChatMessages(text, c.xId);
            } else if (c.chatType == ChatType.pubchat) {
                sdkManager.getPublicChatController().searchPubChatMessages(text, c.xId);
            }
        } else {
            // With no chat given, all three message stores are searched, passing 0 as the id.
            sdkManager.getChatController().searchChatMessages(text, 0L);
            sdkManager.getChatController().searchGroupChatMessages(text, 0L);
            sdkManager.getPublicChatController().searchPubChatMessages(text, 0L);
        }

    }

    @Override
    public void onMessagesSearched(List<ChatMessage> list, ChatType type, String query) {
        // Stale message results are dropped by the same text comparison; each callback becomes one
        // SearchedMessageList post.
        if (TextUtils.equals(this.query, query)) {
            SearchedMessageList result = new SearchedMessageList();
            result.chatType = type;
            result.query = query;
            result.messages = list;
            mainBus.post(result);
        }
    }
}
