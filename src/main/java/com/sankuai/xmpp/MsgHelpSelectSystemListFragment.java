/*
 * Lists system accounts so the user can choose which ones the helper covers, and keeps the
 * selection in step with the hosting MsgHelperSelectListActivity. onActivityCreated sets up the
 * adapter and posts a SystemChatListRequest. onQuerySystemChatList rebuilds the selection, puts
 * placeholders for configured accounts first and appends the result's chats after them. Clicks
 * toggle single ids and report them to the host with true, and unselect drops an id the host
 * removes.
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
import unnamed.Subscribe;
import unnamed.SelectListener;
import unnamed.SystemChatListRequest;
import unnamed.SystemChatListResult;
import unnamed.VcardManager;

public class MsgHelpSelectSystemListFragment extends BaseListFragment implements SelectListener {
    @Inject
    private MessageSummaryRegistry aggregateMessageShowing;
    private ArrayList<RecentChat> chatItems = new ArrayList<RecentChat>();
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
        requestSystemChatList();
    }

    private void requestSystemChatList() {
        SystemChatListRequest request = new SystemChatListRequest();
        backgroundBus.post(request);
    }

    @Subscribe
    public void onQuerySystemChatList(SystemChatListResult result) {
        // Both lists are cleared, so each result replaces the previous contents instead of adding
        // to them.
        chatItems.clear();
        selectedIds.clear();
        // This loop only builds the selection; rows are added after the placeholders are in place.
        for (RecentChat chat : result.items) {
            long uid = chat.getSessionKey().getId();
            if (configController.isHelperContact(chat.getSessionKey().getId())) {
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
        // Configured system accounts that are not in the list get a placeholder entry at the top
        List<Long> systems = configController.getUidsByVcardType(2);
        if (systems != null) {
            for (Long id : systems) {
                // Each placeholder goes to index 0, so configured accounts [3, 4], both absent,
                // come out as 4, 3.
                if (!selectedIds.contains(id)) {
                    selectedIds.add(id);
                    RecentChat fakeChat = new RecentChat();
                    fakeChat.setSessionKey(new ChatSession(id, 0, 0, ChatType.pubchat, (short) 1));
                    fakeChat.setMsgType(1);
                    chatItems.add(0, fakeChat);
                }
            }
        }

        // Result chats follow the placeholders in received order, so all placeholders sit above
        // them.
        chatItems.addAll(result.items);
        // The host then gets the full selection with true, where the group list passes false.
        adapter.setData(selectedIds, chatItems);
        ((MsgHelperSelectListActivity) getActivity()).addPeers(selectedIds, true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Boxed as Long so remove(Object) below removes the value, not a position.
        Long uid = adapter.getItemAt(position).getSessionKey().getId();
        if (!selectedIds.contains(uid)) {
            selectedIds.add(uid);
            ((MsgHelperSelectListActivity) getActivity()).addPeer(uid, true);
        } else {
            selectedIds.remove(uid);
            ((MsgHelperSelectListActivity) getActivity()).removePeer(uid);
        }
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
