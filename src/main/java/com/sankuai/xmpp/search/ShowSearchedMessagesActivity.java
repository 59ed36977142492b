/*
 * Lists message search results passed in by the launching intent and opens the matching chat when
 * one is tapped. onCreate reads the "title" extra as both the toolbar title and the search
 * keyword. It reads the "data" extra as the result list and hands it to a SearchAdapter.
 * onItemClick copies the launching intent and picks a chat activity from the result's chat type.
 * It then adds a ChatSession built from the result under "dxId" and the result's sort time under
 * "stamp".
 */
package com.sankuai.xmpp.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.ChatActivity;
import com.sankuai.xmpp.CustomChatActivity;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.MergerCustomChatActivity;
import com.sankuai.xmpp.PubChatActivity;
import com.sankuai.xmpp.R;

import java.util.List;

import unnamed.ActivityToolbarHelper;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.MobileSettingsManager;

public class ShowSearchedMessagesActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    /**
     * Injected; it decides whether a type-1 pubchat result opens the merged custom chat.
     */
    @Inject
    private MobileSettingsManager settingsController;

    private SearchAdapter resultAdapter;

    private String title;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        ActivityToolbarHelper toolbarHelper = new ActivityToolbarHelper(this);
        toolbarHelper.initWindow();
        setContentView(R.layout.search);
        toolbarHelper.initToolbar();
        toolbarHelper.showBackButton();
        title = getIntent().getStringExtra("title");
        toolbarHelper.setTitle(title);
        // An unchecked cast of a serializable extra, so the launcher must put a List of
        // SearchResult under "data".
        List<SearchResult> searchResults = (List<SearchResult>) getIntent().getSerializableExtra("data");
        resultAdapter = new SearchAdapter(this);
        resultAdapter.setMode(0);
        resultAdapter.setData(null, null, null, searchResults, null);
        // The toolbar title also serves as the keyword passed to the adapter.
        resultAdapter.setKeyword(title);
        getListView().setAdapter(resultAdapter);
        getListView().setOnItemClickListener(this);

    }

    public ListView getListView() {
        // Looked up on every call, so the layout must contain a ListView with android.R.id.list.
        return ((ListView) findViewById(android.R.id.list));
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        SearchResult searchResult = (SearchResult) resultAdapter.getItem(position);
        if (searchResult != null) {
            // Copying the launching intent carries its extras, such as title and data, into the
            // chat activity.
            Intent intent = new Intent(getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ChatSession chatSession = null;
            if (searchResult.getContact() == ChatType.chat) {
                intent.setClass(this, ChatActivity.class);
                // Every branch passes getLastUsed first, 0L third and (short) 1 last. Only the
                // second argument varies, among getCount, 0L and getCreateTime.
                chatSession = new ChatSession(searchResult.getLastUsed(), searchResult.getCount(), 0L, searchResult.getContact(), (short) 1);
            } else if (searchResult.getContact() == ChatType.groupchat) {
                intent.setClass(this, MUChatActivity.class);
                chatSession = new ChatSession(searchResult.getLastUsed(), searchResult.getCount(), 0L, searchResult.getContact(), (short) 1);
            } else if (searchResult.getContact() == ChatType.pubchat) {
                if (searchResult.getType() == 1) {
                    // A type-1 pubchat result goes to MergerCustomChatActivity with mode 1 when
                    // the settings enable that uid. Otherwise it goes to CustomChatActivity with
                    // the result's type as its mode.
                    if (settingsController.isUidEnabled(searchResult.getLastUsed())) {
                        chatSession = new ChatSession(searchResult.getLastUsed(), 0L, 0L, searchResult.getContact(), (short) 1);
                        chatSession.setMode(1);
                        intent.setClass(this, MergerCustomChatActivity.class);
                    } else {
                    chatSession = new ChatSession(searchResult.getLastUsed(), searchResult.getCreateTime(), 0L, searchResult.getContact(), (short) 1);
                    chatSession.setMode(searchResult.getType());
                    intent.setClass(this, CustomChatActivity.class);
                    }
                } else {
                    chatSession = new ChatSession(searchResult.getLastUsed(), searchResult.getCount(), 0L, searchResult.getContact(), (short) 1);
                    intent.setClass(this, PubChatActivity.class);
                }
            }
            intent.putExtra("backUrl", "back");
            intent.putExtra("dxId", chatSession);
            // setFlags replaces all flags, including any copied from the launching intent, leaving
            // only FLAG_ACTIVITY_CLEAR_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("stamp", searchResult.getSortTime());
            startActivity(intent);
        }
    }
}
