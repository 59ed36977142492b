/*
 * Search screen that sends a typed query to background search services and shows the replies in
 * one sectioned list. Text changes wait 600 ms before a `SearchQuery` goes out on `backgroundBus`.
 * Meeting rooms are searched through `meetingManager` in parallel. Replies come back through the
 * `@Subscribe` handlers and `onGroupLoaded`, and each is kept only when its query still equals
 * `keyword`. A bit mask read from the launching intent decides which categories this page
 * searches. Tapping a section header relaunches the same intent with a single category. Tapping an
 * item opens a chat or profile, or returns a selection to the caller. Meeting items keep
 * `selectedRoom` for the later join callbacks.
 */
package com.sankuai.xmpp.search;

import com.google.inject.Inject;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.ChatActivity;
import com.sankuai.xmpp.CustomChatActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MUCProfileActivity;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.MergerCustomChatActivity;
import com.sankuai.xmpp.ProfileActivity;
import com.sankuai.xmpp.PubChatActivity;
import com.sankuai.xmpp.PubProfileActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.message.MessageSummaryRegistry;
import com.sankuai.xmpp.meeting.activity.MeetingEntranceActivity;
import com.sankuai.xmpp.meeting.activity.MeetingRoomActivity;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.KeyboardUtils;
import com.sankuai.xmpp.utils.ToastUtils;
import com.sankuai.xmpp.views.NoOpRunnable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import roboguice.inject.InjectView;

import unnamed.RecentChat;
import unnamed.CallDirection;
import unnamed.ChatIdentity;
import unnamed.SearchedMessageList;
import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.EventParams;
import unnamed.Subscribe;
import unnamed.RoomSearchListener;
import unnamed.AsyncLogEvent;
import unnamed.LogEventType;
import unnamed.MeetingSdkManager;
import unnamed.MeetingViewUtil;
import unnamed.MobileSettingsManager;
import unnamed.StatisticsTrackerProvider;
import unnamed.ProgressListener;
import unnamed.PublicServiceVcard;
import unnamed.RecentListResult;
import unnamed.RoomInfo2;
import unnamed.RoomLockMode;
import unnamed.RoomStyle;
import unnamed.SearchCategory;
import unnamed.SearchHit;
import unnamed.SearchPageOpened;
import unnamed.SearchQuery;
import unnamed.SearchResults;
import unnamed.SearchService;
import unnamed.SessionInfo;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSource;
import unnamed.VcardType;

/**
 * Listens to its own input box, its buttons and its list. It also receives meeting-manager
 * progress and room-search callbacks, so the activity is the single place where all result sources
 * meet.
 */
public class SearchActivity extends BaseFragmentActivity
        implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, ProgressListener,
        RoomSearchListener {

    @InjectView(R.id.searchGrid)
    private GridView gridView;

    /**
     * Intent extra key for a result list passed in ready-made, used when a section header
     * relaunches this screen. The same key carries aggregated message hits to the messages page.
     */
    public static final String SEARCH_RESULT = "data";

    private EditText searchInput;

    private View clearButton;

    private ListView resultList;

    /**
     * Holds every section shown. Search replies are appended to it, and it is emptied on each new
     * keyword.
     */
    SearchAdapter resultAdapter;

    /**
     * Set from the intent. When true, a tap on a person, public account or group opens its profile
     * instead of a chat.
     */
    private boolean openProfile = false;

    /**
     * The delayed search task currently waiting on `searchInput`. A new keystroke removes it
     * before posting its replacement.
     */
    private Runnable pendingSearch = null;

    /**
     * Set from the intent. When true, a tap on a person or public account ends the page with that
     * id as the result instead of opening anything.
     */
    private boolean selectPeers = false;

    /**
     * True when the intent action is send or forward. In that case the `backUrl` extra is left off
     * the opened chat intent.
     */
    private boolean forwardMode;

    /**
     * Ids the caller wants excluded. The set is handed to the adapter and checked again before a
     * selection is returned.
     */
    private HashSet<String> exceptSet;

    public static final String SEARCH_CATEGORY = "categories";

    /**
     * Category bits. They are ORed into `searchCategories` and tested with `&` throughout.
     */
    public static final int CATEGORY_USER = 1;

    public static final int CATEGORY_MUC = 2;

    public static final int CATEGORY_PUB = 4;

    public static final int CATEGORY_MSG = 8;

    public static final int CATEGORY_MEETING = 0x10;

    /**
     * Union of all five bits (1+2+4+8+0x10 = 0x1f). This value alone switches the page to the grid
     * of category shortcuts.
     */
    public static final int CATEGORY_ALL = 0x1f;

    /**
     * Mask of the categories this page searches. It is read from the intent, with `CATEGORY_USER`
     * as the default.
     */
    private int searchCategories;

    /**
     * Last trimmed query. Replies whose query differs from it are treated as stale and dropped.
     */
    String keyword = "";

    /**
     * Chat id mapped to the latest recent-chat timestamp. Each user, room or public-account hit
     * copies its value into `cts`, or 0 when the id is absent.
     */
    private final HashMap<Long, Long> recentChatTimes = new HashMap<Long, Long>();

    @Inject
    MessageSummaryRegistry aggregateMessageShowing;

    @Inject
    NoOpRunnable buildSearchIndexTask;

    /**
     * Serializable chat identity from the intent. It is set as the message scope of a query
     * whenever the message bit is on.
     */
    private ChatIdentity whoseScope;

    private Handler handler = new Handler();

    /**
     * Compared with the id in `onProgress`. The join flow there only continues when the two match.
     */
    private int currentRoomId;

    MeetingSdkManager meetingManager;

    ProgressDialog progressDialog;

    /**
     * Meeting item last tapped. `onProgress` and `onDone` read its room info to decide how to
     * join.
     */
    GroupSearchItem selectedRoom;

    /**
     * Current password prompt. Its own buttons dismiss it through this field.
     */
    Dialog passwordDialog;

    @Inject
    private MobileSettingsManager settingsController;

    @Inject
    VcardManager vcardController;

    /**
     * Answers the queries this screen posts on the background bus; nothing else creates it.
     */
    @Inject
    SearchService searchService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        findViewById(R.id.btn_back).setOnClickListener(this);
        searchInput = (EditText)findViewById(R.id.searchInput);
        clearButton = findViewById(R.id.clear);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(this);
        resultList = (ListView)findViewById(android.R.id.list);

        resultAdapter = new SearchAdapter(this);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);
        // Announces the page opening to background listeners before the intent is read and any
        // query can be posted.
        backgroundBus.post(new SearchPageOpened());
        readIntentExtras();
        // `n & (n - 1)` is zero only when at most one bit is set. For example 4 & 3 = 0, but 6 & 5
        // = 4. So only single-category pages show the extra button, which acts as a back button,
        // and drop the input margins.
        if ((searchCategories & (searchCategories - 1)) == 0) {
            ImageButton searchButton = (ImageButton)findViewById(R.id.search_button);
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(this);
            // TODO not elegance, it's hard coded
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)searchInput.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            searchInput.setLayoutParams(params);
        }
        // The watcher is attached only after `readIntentExtras` has put a preset keyword into the
        // box. That `setText` therefore does not start a fresh search, and the page shows the
        // results passed in the intent.
        searchInput.addTextChangedListener(this);
        meetingManager = MeetingSdkManager.getInstance(this);
        // Starts the injected index task on its own thread each time the activity is created, so
        // the UI thread is not blocked.
        new Thread(buildSearchIndexTask).start();// 第一次进入搜索页时，启动一个线程刷新索引
    }

    /**
     * Listeners are set on every start. Only the join listener is removed in `onPause`, while the
     * search listener stays set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        meetingManager.setSearchListener(this);
        meetingManager.setJoinListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        meetingManager.clearJoinListener();
    }

    /**
     * Builds the input hint from the category bits and loads any preset results. The
     * all-categories mask instead shows the category grid and leaves the hint as the bare prefix.
     */
    private void setCategories(int n, Object data) {
        StringBuilder hint = new StringBuilder();
        hint.append("搜索");
        searchCategories = n;
        if (n != CATEGORY_ALL) {
            // The single `data` object is cast to the list type of each set bit. A one-bit page,
            // the usual case here, fills exactly one section.
            List<SearchItem> users = null, muc = null, pubs = null;
            List<SearchResult> msgs = null;
            List<GroupSearchItem> meetings = null;
            if ((n & CATEGORY_USER) != 0) {
                hint.append("、人");
                users = (List<SearchItem>)data;
            }
            if ((n & CATEGORY_MUC) != 0) {
                hint.append("、群组");
                muc = (List<SearchItem>)data;
            }
            if ((n & CATEGORY_PUB) != 0) {
                hint.append("、公众号");
                pubs = (List<SearchItem>)data;
            }
            if ((n & CATEGORY_MSG) != 0) {
                hint.append("、聊天记录");
                msgs = (List<SearchResult>)data;
            }
            if ((n & CATEGORY_MEETING) != 0) {
                hint.append("、视频会议室");
                meetings = (List<GroupSearchItem>)data;
            }
            resultAdapter.setData(users, pubs, muc, msgs, meetings);
            // Each bit adds a separator plus a label. One bit gives "搜索、人", which is 4 chars, and
            // removing index 2 yields "搜索人". When the labels push the hint past 14 chars,
            // everything after the prefix is cut. For example user+room+pub+msg is 2+2+3+4+5 = 16,
            // which gives "搜索".
            if (hint.length() > 14) {
                hint.delete(2, hint.length());
            } else {
                hint.deleteCharAt(2);
            }
        } else { /** 这个时候展示的全局的搜索,显示出宫格的样式 */
            gridView.setVisibility(View.VISIBLE);
            SearchGridAdapter adapter = new SearchGridAdapter(this);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid positions map to bits in display order: user, room, message, public
                    // account, meeting. Any other position is ignored.
                    int category[] = { CATEGORY_USER, CATEGORY_MUC, CATEGORY_MSG, CATEGORY_PUB, CATEGORY_MEETING };
                    if (position >= 0 && position < category.length) {
                        int n = category[position];
                        relaunchWithKeyword(null, n, null);
                    }

                }
            });
        }
        searchInput.setHint(hint.toString());
    }

    private void readIntentExtras() {
        openProfile = getIntent().getBooleanExtra("openProfile", false);
        selectPeers = getIntent().getBooleanExtra("selectPeers", false);
        // Unchecked cast of the serializable extra. A missing extra leaves `exceptSet` null, which
        // the selection checks test for.
        exceptSet = (HashSet<String>)getIntent().getSerializableExtra("exceptList");
        resultAdapter.setFilterIds(exceptSet);
        whoseScope = (ChatIdentity)getIntent().getSerializableExtra("whoseScope");
        keyword = getIntent().getStringExtra("keyword");
        resultAdapter.setKeyword(keyword);
        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            searchInput.setSelection(searchInput.getText().length());
            clearButton.setVisibility(View.VISIBLE);
            // The 100 ms delay lets the keyboard hide after the text box has taken focus and text,
            // rather than during layout.
            searchInput.postDelayed(new Runnable() {

                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(SearchActivity.this);
                }
            }, 100);
        }
        // Either the standard send action or the app's own forward action counts as forwarding.
        forwardMode = Intent.ACTION_SEND.equals(getIntent().getAction())
                || "com.sankuai.xmpp.FORWARD".equals(getIntent().getAction());
        setCategories(getIntent().getIntExtra(SEARCH_CATEGORY, CATEGORY_USER),
                getIntent().getSerializableExtra(SEARCH_RESULT));
    }

    private void relaunchWithKeyword(String keyword, int category, Serializable object) {
        // Reuses this activity's own intent, so flags like `openProfile`, `selectPeers`, the
        // exclusion set and the action carry over. Only the category, keyword and preset-result
        // extras are replaced or removed.
        Intent i = getIntent();
        i.putExtra(SEARCH_CATEGORY, category);
        if (keyword != null) {
            i.putExtra("keyword", keyword);
        } else {
            i.removeExtra("keyword");
        }
        if (object != null) {
            i.putExtra(SEARCH_RESULT, object);
        } else {
            i.removeExtra(SEARCH_RESULT);
        }
        // The forward-result flag passes whatever result the new page sets back to this page's
        // caller. This page stays underneath on the back stack.
        i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A child returning OK closes this page too, also with OK. That way a chain of relaunched
     * search pages unwinds back to the original caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Sends one query split by category. Meeting rooms go to the meeting manager, and the other
     * kinds go as one `SearchQuery`. An empty string sends nothing.
     */
    private void sendSearchRequest(String s) {
        if (!TextUtils.isEmpty(s)) {
            // Start marker for timing. Both reply handlers post a matching END event with the same
            // tag and the query as label.
            AsyncLogEvent logEvent = new AsyncLogEvent();
            logEvent.tag = "as";
            logEvent.label = s;
            backgroundBus.post(logEvent);

            // Meeting rooms are searched by the meeting manager; they reach onGroupLoaded through
            // the listener set in onStart.
            if ((searchCategories & CATEGORY_MEETING) != 0) {
                meetingManager.searchRoom(s);
            }
            SearchQuery search = new SearchQuery(s);
            if ((searchCategories & CATEGORY_USER) != 0) {
                search.addCategory(SearchCategory.USER);
            }
            if ((searchCategories & CATEGORY_MUC) != 0) {
                search.addCategory(SearchCategory.ROOM);
            }
            if ((searchCategories & CATEGORY_PUB) != 0) {
                search.addCategory(SearchCategory.PUB);
            }
            if ((searchCategories & CATEGORY_MSG) != 0) {
                search.addCategory(SearchCategory.MSG);
                // Message search is limited to the chat identity from the intent. When that extra
                // is missing, the scope is null.
                search.message = whoseScope;
            }
            // Replies come back asynchronously to `onSearchedResponse` and
            // `onMessagesSearchedResponse`.
            backgroundBus.post(search);// 后台的业务逻辑
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Clearing sets null text, which runs `afterTextChanged` with an empty string and restores the
     * idle state. The back button also reports OK to the caller before leaving.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear) {
            searchInput.setText(null);
        } else if (v.getId() == R.id.btn_back) {
            setResult(RESULT_OK);
            onBackPressed();
        } else if ((v.getId() == R.id.search_button)) { // 只有在搜索某个类型的时候，才会展示出
            // 回退按钮，直接调用回退操作
            onBackPressed();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Debounces typing. For example, if "a", "ab" and "abc" arrive less than 600 ms apart, each
     * keystroke cancels the previous task and only "abc" is sent. An edit that trims to the
     * current keyword, such as an added trailing space, changes nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        final String search = s.toString().trim();
        if (search.equals(keyword)) {
            return;
        }
        // Old results are cleared and `keyword` is updated at once. Replies still in flight for
        // the previous query then fail the equality checks in the handlers.
        resultAdapter.clearAll();
        keyword = search;// 如果两次搜索的index不同，先清除上次的搜索结果

        if (search.length() > 0) {
            showEmptyText(R.string.tip_search_wait);
            clearButton.setVisibility(View.VISIBLE);
            if (searchCategories == CATEGORY_ALL) {
                gridView.setVisibility(View.GONE);
            }
            if (pendingSearch != null) { // 等待搜索的实体存在话，先不要搜索，等待后续的搜索结果
                searchInput.removeCallbacks(pendingSearch);
            }
            pendingSearch = new Runnable() {

                @Override
                public void run() {
                    // The task runs later on the UI thread, and the bus field is checked again at
                    // that point before sending.
                    if (backgroundBus != null) {
                        sendSearchRequest(search);
                    }
                }
            };

            resultAdapter.setKeyword(keyword);
            searchInput.postDelayed(pendingSearch, 600);// 延迟600毫秒执行

        } else {

            // Empty input hides the waiting or empty text and brings back the category grid on the
            // all-categories page. No query is sent.
            View v = resultList.getEmptyView();
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            clearButton.setVisibility(View.INVISIBLE);
            if (searchCategories == CATEGORY_ALL) {
                gridView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onGetRecentChatList(RecentListResult recentListResult) {
        if (recentListResult.items == null) {
            return;
        }
        // Sorting oldest first means that when a chat id appears more than once, the newest
        // timestamp is written last and stays in the map. The sort reorders the event's own list.
        List<RecentChat> lmos = recentListResult.items;
        // 按找时间排序
        Collections.sort(lmos, new Comparator<RecentChat>() {

            @Override
            public int compare(RecentChat cmo1, RecentChat cmo2) {
                return cmo1.getTimestamp() > cmo2.getTimestamp() ? 1
                        : cmo1.getTimestamp() < cmo2.getTimestamp() ? -1 : 0;
            }
        });

        for (RecentChat vo : lmos) {
            recentChatTimes.put(vo.getSessionKey().getChatId(), vo.getTimestamp());
        }
    }

    /**
     * Translates a search-service category into this page's bit. An unmapped category gives -1.
     * That value passes the mask test in `onSearchedResponse`, but it matches none of the lists
     * there, so the hit is dropped.
     */
    private int categoryFlag(SearchCategory category) {
        int cat = -1;
        if (category == SearchCategory.USER) {
            cat = CATEGORY_USER;
        } else if (category == SearchCategory.ROOM) {
            cat = CATEGORY_MUC;
        } else if (category == SearchCategory.PUB) {
            cat = CATEGORY_PUB;
        } else if (category == SearchCategory.MSG) {
            cat = CATEGORY_MSG;
        }
        return cat;
    }

    @Subscribe
    public void onSearchedResponse(SearchResults searchResults) {
        // Stale replies are skipped, but the END log event below is still posted for them.
        if (TextUtils.equals(searchResults.query, keyword)) {
            List<SearchItem> stuffList = new ArrayList<SearchItem>();// 过滤
            // 然后展示
            List<SearchItem> psList = new ArrayList<SearchItem>();
            List<SearchItem> groupList = new ArrayList<SearchItem>();
            if (searchResults.results != null && !searchResults.results.isEmpty()) {
                for (SearchHit r : searchResults.results) {
                    int cat = categoryFlag(r.category);

                    // Hits with uid 0 are dropped, as are hits from categories this page does not
                    // show. A hit that matches none of the three buckets below is dropped too.
                    if (!(r.uid == 0) && ((searchCategories & cat) != 0)) {
                        SearchItem si = new SearchItem();
                        si.mainId = r.uid;
                        si.name = r.name;
                        // Gives each hit the recent-chat time for its id, or 0 when there is none,
                        // so the adapter can use how recently the chat was used.
                        si.cts = (recentChatTimes.containsKey(r.uid) ? recentChatTimes.get(r.uid) : 0);
                        if (cat == CATEGORY_USER) {
                            stuffList.add(si);
                        } else if (cat == CATEGORY_MUC) {
                            if (r.occupants != null && !r.occupants.isEmpty()) {
                                si.roomMembers = r.occupants;
                            }
                            groupList.add(si);
                        } else if (cat == CATEGORY_PUB) {
                            psList.add(si);
                        }
                    }
                }
                // Appends rather than replaces, because message and meeting results for the same
                // keyword arrive separately and share the adapter.
                resultAdapter.appendData(stuffList, psList, groupList, null, null);
            }
            // Only sets the text of the list's empty view. It is visible only while the adapter
            // has no rows.
            showEmptyText(R.string.tip_search_empty);
        }
        AsyncLogEvent logEvent = new AsyncLogEvent();
        logEvent.tag = "as";
        logEvent.label = searchResults.query;
        logEvent.type = LogEventType.END;
        backgroundBus.post(logEvent);
    }

    /**
     * Message hits are converted to `SearchResult` rows and appended. An empty match shows the
     * no-results text instead.
     */
    @Subscribe
    public void onMessagesSearchedResponse(SearchedMessageList response) {
        // The response's query must match the current keyword; responses on
        // pages without the message bit are ignored.
        if (response.messages != null && TextUtils.equals(response.query, keyword)
                && ((searchCategories & CATEGORY_MSG) != 0)) {
            List<SearchResult> resultList = new ArrayList<SearchResult>();
            for (ChatMessage vo : response.messages) {
                resultList.add(toSearchItem(vo));
            }
            if (resultList.isEmpty()) {
                showEmptyText(R.string.tip_search_empty);
            } else {
                resultAdapter.appendData(null, null, null, resultList, null);
            }
        }
        AsyncLogEvent logEvent = new AsyncLogEvent();
        logEvent.tag = "as";
        logEvent.label = response.query;
        logEvent.type = LogEventType.END;
        backgroundBus.post(logEvent);
    }

    /**
     * The setter names do not describe what they hold. `setName` gets the message uuid,
     * `setLastUsed` the chat id, `setCount` the uid, `setLabel` the text, `setContact` the chat
     * type and `setSortTime` the sequence. `onItemClick` reads these fields back in the same way
     * to rebuild the chat session.
     */
    private SearchResult toSearchItem(ChatMessage vo) { // 消息对象变成列表里展示的对象
        SearchResult result = new SearchResult();
        result.setName(vo.getUuid());
        result.setLastUsed(vo.getId().getChatId());
        // For public-account messages in mode 1, the uid is also stored in the create-time field.
        // `onItemClick` uses that field for the session in this mode.
        if (vo.getId().getType() == ChatType.pubchat && vo.getId().getMode() == 1) {
            result.setCreateTime(vo.getId().getUid());
            result.setCount(vo.getId().getUid());
        } else {
            result.setCount(vo.getId().getUid());
        }
        result.setLabel(vo.getText());
        result.setContact(vo.getId().getType());
        result.setGroup(getMessageDirection(vo));
        // Renders the message body through the summary descriptor for its direction, so the row
        // shows readable text instead of raw content.
        result.setPinyin(aggregateMessageShowing.getDescriptor(vo.getDirection()).getFullText(vo.getBody()).toString());
        result.setSortTime(vo.getSequence());
        result.setType(vo.getId().getMode());
        return result;
    }

    /**
     * Public-account chats compare the public-account uid, and other chats compare the message
     * uid. A match with the logged-in user means an outgoing message.
     */
    private CallDirection getMessageDirection(ChatMessage vo) {
        long uid = vo.getId().getType() != ChatType.pubchat ? vo.getId().getUid() : vo.getId().getPubUid();
        return (uid == DxContext.getInstance().getUid()) ? CallDirection.DIRECTION_OUT : CallDirection.DIRECTION_IN;
    }

    /**
     * Sets the text and registers the view as the list's empty view, so it shows whenever the list
     * has no rows.
     */
    private void showEmptyText(int text) {
        final TextView v = (TextView)findViewById(android.R.id.empty);
        v.setText(text);
        resultList.setEmptyView(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = resultAdapter.getItem(position);
        if (object == null) {
            return;
        }
        // A copy of the launching intent, so extras such as the forward payload reach the opened
        // screen. `CLEAR_TOP` reuses an existing instance of the target.
        Intent intent = new Intent(getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int viewType = resultAdapter.getItemViewType(position);
        // The position within the tapped row's section is sent to the tracker as the "position"
        // parameter.
        int offset = resultAdapter.getSectionOffset(position, viewType);
        EventParams params = EventParams.of("position", String.valueOf(offset));
        if (viewType == 2) { // 人
            SearchItem vo = (SearchItem)object;
            StatisticsTrackerProvider.getInstance().trackEvent(this, "search_people", params);
            // Person row. It opens a profile, returns the uid to the caller, or opens a one-to-one
            // chat, depending on the intent flags.
            if (openProfile) {
                intent.setClass(SearchActivity.this, ProfileActivity.class);
                intent.putExtra("uid", vo.mainId);
            } else if (selectPeers) {
                if (exceptSet != null && exceptSet.contains(vo.mainId)) {
                    // 已在排除列表中，禁止重复选择
                    return;
                }
                // The selection result carries the uid, a false `isUpdateJid` flag and the type
                // "user". The page then closes without a transition.
                Intent data = new Intent();
                data.putExtra("uid", vo.mainId);// 此时的返回值变成uid了
                data.putExtra("isUpdateJid", false);
                data.putExtra("type", "user");
                SearchActivity.this.setResult(RESULT_OK, data);
                KeyboardUtils.hideKeyboard(this);
                finish();
                // 去掉过渡动画
                overridePendingTransition(0, 0);
                return;
            } else {
                // Opening a chat with oneself is refused with a toast.
                if (vo.mainId == DxContext.getInstance().getUid()) {
                    ToastUtils.showToast(this, R.string.cant_send_self);
                    return;
                }
                intent.setClass(SearchActivity.this, ChatActivity.class);
                intent.putExtra("dxId", new ChatSession(vo.mainId, 0L, 0L, ChatType.chat, (short)1));
            }
        } else if (viewType == 11) {// 点击了公众号
            SearchItem vo = (SearchItem)object;
            StatisticsTrackerProvider.getInstance().trackEvent(this, "search_pub", params);
            if (openProfile) { // 查看暂时简单display pub profile screen
                intent.setClass(SearchActivity.this, PubProfileActivity.class);
                intent.putExtra("pid", vo.mainId);
            } else if (selectPeers) {
                if (exceptSet != null && exceptSet.contains(vo.mainId)) {
                    // 已在排除列表中，禁止重复选择
                    return;
                }
                Intent data = new Intent();
                data.putExtra("uid", vo.mainId);// 此时的返回值变成uid了
                data.putExtra("isUpdateJid", false);

                // The public account's card must already be known to `vcardController`. When it is
                // null, no result is set and the page stays open. Otherwise the type is "pub" for
                // system cards and "sub" for all others.
                PublicServiceVcard pvo =
                        (PublicServiceVcard)vcardController.getContact(new VcardId(vo.mainId, VcardType.PSTYPE));
                if (pvo != null) {
                    data.putExtra("type", pvo.getType() == VcardSource.SYSTEM ? "pub" : "sub");
                    SearchActivity.this.setResult(RESULT_OK, data);
                    KeyboardUtils.hideKeyboard(this);
                    finish();
                    // 去掉过渡动画
                    overridePendingTransition(0, 0);
                }
                return;
            } else {
                PublicServiceVcard pvo =
                        (PublicServiceVcard)vcardController.getContact(new VcardId(vo.mainId, VcardType.PSTYPE));
                if (pvo == null) {
                    return;
                }
                // When the uid is enabled in the mobile settings, the merged custom chat opens
                // with session mode 1. Otherwise the plain public-account chat opens.
                if (settingsController.isUidEnabled(vo.mainId)) {
                    intent.setClass(SearchActivity.this, MergerCustomChatActivity.class);
                    ChatSession chatSession = new ChatSession(vo.mainId, 0L, 0L, ChatType.pubchat, (short)0);
                    chatSession.setMode(1);
                    intent.putExtra("dxId", chatSession);
                } else {
                    intent.setClass(SearchActivity.this, PubChatActivity.class);
                    intent.putExtra("dxId", new ChatSession(vo.mainId, 0L, 0L, ChatType.pubchat, (short)1));
                }
            }
        } else if (viewType == 5) {// 点击了群组
            SearchItem vo = (SearchItem)object;
            StatisticsTrackerProvider.getInstance().trackEvent(this, "search_group", params);
            if (openProfile) {
                intent.setClass(SearchActivity.this, MUCProfileActivity.class);
                intent.putExtra(MUCProfileActivity.GID_EXTRA, vo.mainId);
            } else {
                intent.setClass(SearchActivity.this, MUChatActivity.class);
                intent.putExtra("dxId", new ChatSession(vo.mainId, 0L, 0L, ChatType.groupchat, (short)1));
            }
        } else if (viewType == 8) {// 点击了消息，直接进聊天页面定位
            StatisticsTrackerProvider.getInstance().trackEvent(this, "search_message", params);
            // An aggregated row holds a list of messages. It opens the messages page with the
            // keyword as title, instead of jumping into a chat.
            if (object instanceof List) {
                openSearchedMessages(keyword, (Serializable)object);
                return;
            }
            // Rebuilds the chat session from the fields filled in `toSearchItem`, and passes the
            // message sequence as `stamp` so the chat can jump to it.
            SearchResult vo = (SearchResult)object;
            ChatSession chatSession = null;
            if (vo.getContact() == ChatType.chat) {
                intent.setClass(SearchActivity.this, ChatActivity.class);
                chatSession = new ChatSession(vo.getLastUsed(), vo.getCount(), 0L, vo.getContact(), (short)1);
            } else if (vo.getContact() == ChatType.groupchat) {
                intent.setClass(SearchActivity.this, MUChatActivity.class);
                chatSession = new ChatSession(vo.getLastUsed(), vo.getCount(), 0L, vo.getContact(), (short)1);
            } else if (vo.getContact() == ChatType.pubchat) {
                // Type 1 is the public-account mode in which `toSearchItem` stored the uid in
                // create time. The merged or custom chat screen is picked by the same settings
                // check as above.
                if (vo.getType() == 1) {
                    // 标准 聚合/不聚合
                    if (settingsController.isUidEnabled(vo.getLastUsed())) {
                        chatSession = new ChatSession(vo.getLastUsed(), vo.getCreateTime(), 0L, vo.getContact(),
                                (short)1);
                        chatSession.setMode(1);
                        intent.setClass(SearchActivity.this, MergerCustomChatActivity.class);
                    } else {
                        chatSession = new ChatSession(vo.getLastUsed(), vo.getCreateTime(), 0L, vo.getContact(),
                                (short)1);
                        chatSession.setMode(vo.getType());
                        intent.setClass(SearchActivity.this, CustomChatActivity.class);
                    }
                } else {
                    // 公众号
                    chatSession = new ChatSession(vo.getLastUsed(), vo.getCount(), 0L, vo.getContact(), (short)1);
                    intent.setClass(SearchActivity.this, PubChatActivity.class);
                }
            }
            // `setFlags` replaces every flag copied from the original intent with `CLEAR_TOP`
            // alone. This branch returns early, so it always adds `backUrl`, even when forwarding.
            intent.putExtra("backUrl", "back");
            intent.putExtra("dxId", chatSession);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("stamp", vo.getSortTime());
            startActivity(intent);
            return;
        } else if (viewType == 14) { // 视频会议室
            if (object != null) {
                // Remembers the tapped room for the join callbacks and opens the meeting entrance
                // screen for its id.
                selectedRoom = (GroupSearchItem)object;
                openMeetingEntrance(selectedRoom.info.roomId);
            }
            return;
        } else if ((viewType == 9)
                || (viewType == 3) || (viewType == 6)
                || (viewType == 12)
                || (viewType == 15)) { // 分类标题，进入该分类的搜索
            // Header rows map to category bits. The tapped object is passed as the preset results
            // of the relaunched single-category page.
            int category = -1;
            if (viewType == 3) {
                category = CATEGORY_USER;
            } else if (viewType == 9) {
                category = CATEGORY_MSG;
            } else if (viewType == 6) {
                category = CATEGORY_MUC;
            } else if (viewType == 12) {
                category = CATEGORY_PUB;
            } else if (viewType == 15) {
                category = CATEGORY_MEETING;
            }

            relaunchWithKeyword(keyword, category, (Serializable)object);
            return;
        } else {
            return;
        }

        // Shared tail of the person, public-account and group branches. Every other branch has
        // already returned.
        if (!forwardMode) {
            intent.putExtra("backUrl", "back");
        }
        startActivity(intent);
    }

    private void openMeetingEntrance(int roomId) {
        Intent intent = new Intent(this, MeetingEntranceActivity.class);
        intent.putExtra("room_id", roomId);
        startActivity(intent);
    }

    /**
     * Rooms of the free style are refused with a toast. All others open directly with no password.
     */
    private void enterMeeting(RoomInfo2 room) {
        if (room.style == RoomStyle.FREE) {
            Toast.makeText(this, R.string.dx_meeting_series_notsupported, Toast.LENGTH_SHORT).show();
        } else {
            openMeetingRoom(room, null);
        }
    }

    private void openMeetingRoom(RoomInfo2 room, String password) {
        Intent intent = new Intent(this, MeetingRoomActivity.class);
        // The room object is placed as an extra, so its own class loader is set to read it back.
        intent.setExtrasClassLoader(room.getClass().getClassLoader());
        intent.putExtra("meeting_info", room);
        intent.putExtra("room_id", room.roomId);
        if (!TextUtils.isEmpty(password)) {
            intent.putExtra("password", password);
        }
        startActivity(intent);
    }

    /**
     * Opens the aggregated message list, passing the message list and the keyword as title. The
     * forward-result flag lets its result reach this page's caller.
     */
    private void openSearchedMessages(String keyword, Serializable messages) {
        Intent i = new Intent(getIntent());
        i.setClass(this, ShowSearchedMessagesActivity.class);
        i.putExtra("backUrl", "back");
        i.putExtra("title", keyword);
        i.putExtra(SEARCH_RESULT, messages);
        i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(i);
    }

    /**
     * Called by the meeting manager, which may not be on the UI thread. The work is therefore
     * posted to `handler`, which was created with this activity on the main thread.
     */
    @Override
    public void onGroupLoaded(final String query, final List<RoomInfo2> rooms) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rooms != null) {
                    // Rooms for an outdated query are dropped. A null room list shows the
                    // no-results text even when the reply is stale.
                    if (TextUtils.equals(query, keyword)) {
                        List<GroupSearchItem> items = new ArrayList<>();
                        for (RoomInfo2 room : rooms) {
                            GroupSearchItem item = new GroupSearchItem();
                            item.mainId = room.roomId;
                            item.name = room.name;
                            // Stores the room's `cts` negated. For example, 100 becomes -100.
                            item.cts = room.cts * -1;
                            item.info = room;
                            items.add(item);
                        }
                        resultAdapter.appendData(null, null, null, null, items);
                    }
                } else {
                    showEmptyText(R.string.tip_search_empty);
                }
            }
        });
    }

    /**
     * Continues the join flow only when the reported id is non-zero and equals `currentRoomId`,
     * and the selected room's id differs from it. A password-locked room the user does not own
     * asks for the password first.
     */
    @Override
    public void onProgress(int code, int Id, long time) {
        DxLog.logMessage("SearchActivity", "onLeaveMeeting vlid : " + Id +
                ", mCurrentRoomId : " + currentRoomId);
        if (Id != 0 && currentRoomId == Id) {
            if (selectedRoom.info.roomId != Id) {
                MeetingViewUtil.resetState();
                if (selectedRoom.info.limitmode == RoomLockMode.PASSWORD
                        && selectedRoom.info.owner != SessionInfo.getInstance().getUserId()) {
                    // 房间密码锁
                    showPasswordDialog(selectedRoom.info);
                } else {
                    enterMeeting(selectedRoom.info);
                }
            }
        }
    }

    /**
     * Join result. The progress dialog is closed on the main looper in every case. Code 0 goes on
     * to enter the room, and code 7 shows the password prompt again.
     */
    @Override
    public void onDone(int code, int roomId) {
        DxLog.logMessage("SearchActivity", "onJoinMeeting resCode : " + code + ", sid : " +
                roomId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
        if (code == 0) {
            this.joinRoom(selectedRoom);
        } else if (code == 7) {
            // password wrong
            Toast.makeText(this, "密码错误，请重新输入.", Toast.LENGTH_LONG).show();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showPasswordDialog(selectedRoom.info);
                }
            });
        } else {
            Toast.makeText(this, "会议室进入失败.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a modal password prompt that cannot be cancelled. Only its two buttons close it, and
     * the confirm button closes it only after starting a join.
     */
    private void showPasswordDialog(final RoomInfo2 room) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dx_meeting_enter_room, null);
        final EditText passwordInput = (EditText)dialogView.findViewById(R.id.etPassword);
        TextView disagreeBtn = (TextView)dialogView.findViewById(R.id.disagreeBtn);
        TextView agreeBtn = (TextView)dialogView.findViewById(R.id.agreeBtn);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(passwordInput.getText())) {
                    // Empty input and input shorter than 4 characters each get their own toast,
                    // and no join is started for either. A password of length 4 or more starts the
                    // join, and the answer arrives in `onDone`.
                    if (passwordInput.getText().length() < 4) {
                        Toast.makeText(SearchActivity.this, R.string.dx_meeting_enter_password_notfill,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        meetingManager.joinMeeting(room.roomId, passwordInput.getText().toString());
                        showProgressDialog();
                        passwordDialog.dismiss();
                    }
                } else {
                    Toast.makeText(SearchActivity.this, R.string.dx_meeting_password_null, Toast.LENGTH_SHORT).show();
                }
            }
        });
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordDialog.dismiss();
            }
        });

        passwordDialog = new Dialog(this, R.style.Dialog_Fullscreen_No_Title);
        passwordDialog.setContentView(dialogView);
        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }

    /**
     * Reuses the existing progress dialog if there is one. `onDone` sets the field to null after
     * dismissing it, so the next join creates a new dialog.
     */
    final void showProgressDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_prograssbar));
        progressDialog.setMessage(getResources().getString(R.string.dx_meeting_currentuser_connectroom));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Called after a successful join. Rooms of the free style get the not-supported toast, and the
     * others go through `enterMeeting`.
     */
    private void joinRoom(GroupSearchItem item) {
        if (item.info.style == RoomStyle.FREE) {
            Toast.makeText(this, R.string.dx_meeting_series_notsupported, Toast.LENGTH_SHORT).show();
        } else {
            enterMeeting(item.info);
        }
    }
}
