package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sankuai.xmpp.message.MessageSummaryRegistry;
import com.sankuai.xmpp.utils.ChatTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import unnamed.RecentChat;
import unnamed.ChatListItem;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.CloseRecentChatEvent;
import unnamed.ConfigController;
import unnamed.ConversationListAdapter;
import unnamed.ItemDescriptor;
import unnamed.MarkRecentReadEvent;
import unnamed.MobileSettingsManager;
import unnamed.RecentChangeEvent;
import unnamed.RecentChatListRequest;
import unnamed.RecentListResult;
import unnamed.Subscribe;

/**
 * First tab of the main screen: the recent conversations, newest first. The list is requested on
 * start and again whenever the recent list changes; a tap opens the conversation's chat screen.
 * Sub-chats of category-1 public accounts show as one row per account. The first row opens the
 * message helper, whose message box holds the chats put in it; a long press marks a chat read or
 * deletes it.
 */
public class ChatListFragment extends BaseListFragment {

    @Inject
    ConfigController configController;

    @Inject
    MobileSettingsManager settingsController;

    @Inject
    MessageSummaryRegistry aggregateMessageShowing;

    private ConversationListAdapter adapter;
    private ArrayList<ChatListItem> rows = new ArrayList<ChatListItem>();
    private MatchNavButton matchNavButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().addHeaderView(getLayoutInflater(savedInstanceState).inflate(R.layout.chat_list_helper_row,
                getListView(), false));
        adapter = new ConversationListAdapter(getActivity(), null, settingsController);
        setListAdapter(adapter);
        matchNavButton = new MatchNavButton(getListView(), adapter, getView().findViewById(R.id.search_match_layout));
        registerForContextMenu(getListView());
    }

    @Override
    public void onStart() {
        super.onStart();
        backgroundBus.post(new RecentChatListRequest());
    }

    @Override
    public void onResume() {
        super.onResume();
        matchNavButton.setActive(true);
    }

    @Override
    public void onPause() {
        matchNavButton.setActive(false);
        super.onPause();
    }

    @Subscribe
    public void onRecentChatListChange(RecentListResult event) {
        rows = new ArrayList<ChatListItem>();
        if (event.items != null) {
            HashMap<Long, ChatListItem> pubRows = new HashMap<Long, ChatListItem>();
            for (RecentChat item : event.items) {
                if (item == null) {
                    continue;
                }
                ChatSession session = item.getSessionKey();
                if (session.getChatType() != ChatType.chat && configController.isHelperContact(session.getChatId())) {
                    continue; // shown in the message box, which lists no one-to-one chat
                }
                ChatListItem row = buildItem(item);
                if (session.getChatType() == ChatType.pubchat && session.getCategory() == 1) {
                    // One row per account: the newest sub-chat, with the counts of all of them.
                    ChatListItem old = pubRows.get(session.getChatId());
                    if (old == null) {
                        pubRows.put(session.getChatId(), row);
                    } else if (row.content.timestamp > old.content.timestamp) {
                        row.content.unreadCount += old.content.unreadCount;
                        pubRows.put(session.getChatId(), row);
                    } else {
                        old.content.unreadCount += row.content.unreadCount;
                    }
                } else {
                    rows.add(row);
                }
            }
            rows.addAll(pubRows.values());
            Collections.sort(rows);
        }
        adapter.setItems(rows);
        ChatTimeUtils.setChatListItemList(getActivity(), rows, adapter);
        matchNavButton.refreshMatches();
    }

    @Subscribe
    public void onChatListChanged(RecentChangeEvent event) {
        backgroundBus.post(new RecentChatListRequest());
    }

    private ChatListItem buildItem(RecentChat item) {
        ChatListItem row = new ChatListItem();
        ChatSession key = item.getSessionKey();
        row.session.setChatId(key.getChatId());
        row.session.setSubId(key.getSubId());
        row.session.setCategory(key.getCategory());
        row.session.setExtraId(key.getExtraId());
        row.session.setChannel(key.getChannel());
        row.session.setChatType(key.getChatType());
        if (key.getCategory() == 1 && key.getChatType() != ChatType.pubchat) {
            row.flags.setFlags(1, 0);
        } else {
            row.flags.setFlags(configController.isHelperUidLong(key.getChatId()) ? 1 : 0,
                    configController.isUidInHelperList(String.valueOf(key.getChatId())) ? 1 : 0);
        }
        row.content.timestamp = item.getTimestamp();
        row.content.senderName = item.getDisplayName();
        row.content.msgUuid = item.getText();
        row.content.unreadCount = item.getMsgCount();
        row.content.extra = item.getExtra();
        row.content.state = item.getState();
        row.content.msgType = item.getMsgType();
        ItemDescriptor descriptor = aggregateMessageShowing.getDescriptor(item.getMsgType());
        row.content.previewText = descriptor.getDisplayText(getActivity(), item);
        row.content.previewTextColor = descriptor.getPreviewTextColor(getActivity(), item);
        return row;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - getListView().getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        getActivity().getMenuInflater().inflate(R.menu.message_box_menu, menu);
        menu.removeItem(R.id.dx_remove_from_message_box);
        if (adapter.getItemAt(position).content.unreadCount == 0) {
            menu.removeItem(R.id.dx_mark_read);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if (!(menuItem.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) {
            return false;
        }
        int position = ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position
                - getListView().getHeaderViewsCount();
        ChatListItem item = adapter.getItemAt(position);
        if (menuItem.getItemId() == R.id.dx_delete_chat_message) {
            CloseRecentChatEvent event = new CloseRecentChatEvent();
            event.contact = item.session;
            backgroundBus.post(event);
            // the store drops the chat in the background; the row goes now
            rows.remove(item);
            adapter.notifyDataSetChanged();
            return true;
        } else if (menuItem.getItemId() == R.id.dx_mark_read) {
            MarkRecentReadEvent event = new MarkRecentReadEvent();
            event.contacts = new ArrayList<ChatSession>(Collections.singletonList(item.session));
            backgroundBus.post(event);
            return true;
        }
        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position < l.getHeaderViewsCount()) {
            startActivity(new Intent(getActivity(), MessageHelperActivity.class));
            return;
        }
        ChatListItem item = adapter.getItemAt(position - l.getHeaderViewsCount());
        if (item == null) {
            return;
        }
        ChatSession session = item.session;
        Intent intent = new Intent();
        if (session.getChatType() == ChatType.pubchat && session.getCategory() == 1) {
            if (settingsController.isUidEnabled(session.getChatId())) {
                ChatSession merged = new ChatSession(session.getChatId(), 0, 0, ChatType.pubchat, (short) 0);
                merged.setCategory(1);
                intent.setClass(getActivity(), MergerCustomChatActivity.class);
                intent.putExtra("dxId", merged);
            } else {
                intent.setClass(getActivity(), CustomChatListActivity.class);
                intent.putExtra("pubId", session.getChatId());
            }
        } else if (session.getChatType() == ChatType.chat) {
            intent.setClass(getActivity(), ChatActivity.class);
            intent.putExtra("dxId", session);
        } else if (session.getChatType() == ChatType.groupchat) {
            intent.setClass(getActivity(), MUChatActivity.class);
            intent.putExtra("dxId", session);
        } else {
            intent.setClass(getActivity(), PubChatActivity.class);
            intent.putExtra("dxId", session);
        }
        intent.putExtra("unReadItem_count", item.content.unreadCount);
        intent.putExtra("backUrl", "back");
        startActivity(intent);
    }
}
