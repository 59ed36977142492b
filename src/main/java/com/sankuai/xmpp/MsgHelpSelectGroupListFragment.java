/*
 * Lists group chats so the user can choose which ones the helper covers, and keeps the selection
 * in step with the hosting MsgHelperSelectListActivity. onActivityCreated sets up the adapter and
 * posts a GroupChatListRequest. onQueryGroupChatList rebuilds the rows and the selection from the
 * result plus the configured groups, then hands the whole selection to the host. Clicks toggle
 * single ids and report them to the host, and unselect lets the host drop an id.
 */
package com.sankuai.xmpp;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;
import com.sankuai.xmpp.message.MessageSummaryRegistry;

import java.util.ArrayList;
import java.util.List;

import unnamed.RecentChat;
import unnamed.ChatListAdapter;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ConfigController;
import unnamed.GroupChatListRequest;
import unnamed.GroupChatListResult;
import unnamed.Subscribe;
import unnamed.SelectListener;
import unnamed.VcardManager;

public class MsgHelpSelectGroupListFragment extends BaseListFragment implements SelectListener {

    @Inject
    private MessageSummaryRegistry aggregateMessageShowing;
    /**
     * Rows behind the adapter: result chats plus placeholders for configured groups.
     */
    private ArrayList<RecentChat> chatItems = new ArrayList<RecentChat>();
    /**
     * Ids shown as selected; the contains checks keep each id at most once.
     */
    private ArrayList<Long> selectedIds = new ArrayList<Long>();
    @Inject
    private ConfigController configController;

    @Inject
    private VcardManager vcardController;

    private ChatListAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ChatListAdapter(aggregateMessageShowing, configController);
        setListAdapter(adapter);
        requestGroupChatList();
    }

    private void requestGroupChatList() {
        GroupChatListRequest request = new GroupChatListRequest();
        backgroundBus.post(request);
    }

    @Subscribe
    public void onQueryGroupChatList(GroupChatListResult result) {
        // Both lists are cleared, so each result replaces the previous contents instead of adding
        // to them.
        chatItems.clear();
        selectedIds.clear();
        for (RecentChat chat : result.items) {
            long uid = chat.getSessionKey().getId();
            chatItems.add(chat);
            // Chats that are already helper contacts start out selected.
            if (configController.isHelperContact(uid)) {
                if (!selectedIds.contains(uid)) {
                    selectedIds.add(uid);
                }
            } else {
                if (selectedIds.contains(uid)) {
                    // The cast to Long makes remove match by value instead of treating uid as an
                    // index.
                    selectedIds.remove((Long) uid);
                }
            }
        }
        // Configured groups that are not in the list get a placeholder entry at the top
        List<Long> groups = configController.getUidsByVcardType(1);
        if (groups != null) {
            for (Long id : groups) {
                // Each placeholder is inserted at index 0, above the previous one. For configured
                // groups [5, 7], both absent, the list starts 7, 5. Each placeholder is shown as a
                // text chat (message type 1) with no text.
                if (!selectedIds.contains(id)) {
                    selectedIds.add(id);
                    RecentChat fakeChat = new RecentChat();
                    fakeChat.setSessionKey(new ChatSession(id, 0, 0, ChatType.groupchat, (short) 1));
                    fakeChat.setMsgType(1);
                    chatItems.add(0, fakeChat);
                }
            }
        }
        // The host gets the full selection with false, where the system list passes true.
        adapter.setData(selectedIds, chatItems);
        ((MsgHelperSelectListActivity) getActivity()).addPeers(selectedIds, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Boxed as Long so remove(Object) below removes the value, not a position.
        Long uid = adapter.getItemAt(position).getSessionKey().getId();
        if (!selectedIds.contains(uid)) {
            selectedIds.add(uid);
            ((MsgHelperSelectListActivity) getActivity()).addPeer(uid, false);
        } else {
            selectedIds.remove(uid);
            ((MsgHelperSelectListActivity) getActivity()).removePeer(uid);
        }
        // Redraws the rows so the changed selection shows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void unselect(long id) {
        // A long argument boxes to Long, so this removes by value and returns false when the id
        // was not selected, which skips the redraw.
        if (selectedIds.remove(id)) {
            adapter.notifyDataSetChanged();
        }
    }
}
