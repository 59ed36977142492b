/*
 * Runs a peer picker for starting chats, whose screen is a fragment swapped in R.id.contentPanel.
 * It starts on a recent-chat list, which leads to a multi-select roster; the roster leads to a
 * room list or an org tree, and each step is added to the back stack. Fragments ask for data by
 * posting a request on backgroundBus and fill their lists in @Subscribe handlers. The activity
 * owns the selected uids: one selected uid opens a one-to-one chat, any other count goes to
 * submitSelection. Room and participant results from the bus open the group chat on success.
 */
package com.sankuai.xmpp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sankuai.xmpp.message.MessageSummaryRegistry;
import com.sankuai.xmpp.peerlist.PeerListAdapter;
import com.sankuai.xmpp.peerlist.SearchablePeerListFragment;
import com.sankuai.xmpp.peerlist.SelectWithBottomBarActivity;
import com.sankuai.xmpp.search.SearchActivity;

import unnamed.AddParticipantResult;
import unnamed.RecentChat;
import unnamed.ChatListItem;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ConfigController;
import unnamed.ConversationListAdapter;
import unnamed.DestroyRoomResult;
import unnamed.GroupedMemberAdapter;
import unnamed.ItemDescriptor;
import unnamed.MobileSettingsManager;
import unnamed.RecentChangeEvent;
import unnamed.RecentChatListRequest;
import unnamed.RecentListResult;
import unnamed.RefreshRoomEvent;
import unnamed.ResultStatus;
import unnamed.RoomListEvent;
import unnamed.RosterListEvent;
import unnamed.RosterRequestEvent;
import unnamed.SelectionListener;
import unnamed.SortableItem;
import unnamed.Subscribe;
import unnamed.VcardManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The selection lives in the inherited selectedUids; every fragment that edits or shows it gets it
 * from here, both on creation and after the activity is recreated.
 */
public class SelectPeersActivity extends SelectWithBottomBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search target depends on which fragment is showing, so the fragment is looked up on
        // each click rather than cached.
        this.findViewById(R.id.icon_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = SelectPeersActivity.this.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
                if (fragment != null) {
                    // From the recent-chat list, the search copies this activity's own intent, so
                    // its extras carry over, and asks for category 7.
                    if(fragment instanceof SelectRecentChatFragment) {
                        Intent intent = new Intent(SelectPeersActivity.this.getIntent());
                        intent.putExtra("categories", 7);
                        intent.setClass(SelectPeersActivity.this, SearchActivity.class);
                        SelectPeersActivity.this.startActivity(intent);
                        SelectPeersActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {

                        // From any other fragment, search starts fresh with category 1 and the
                        // selectPeers flag. It is launched through the fragment with request code
                        // 0, so the result goes to that fragment's onActivityResult and not to
                        // this activity.
                        Intent intent = new Intent(SelectPeersActivity.this, SearchActivity.class);
                        intent.putExtra("categories", 1);
                        intent.putExtra("selectPeers", true);
                        fragment.startActivityForResult(intent, 0);
                        SelectPeersActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                }
            }
        });
        if (savedInstanceState == null) {
            // Only added on a fresh start. After recreation the FragmentManager restores the
            // previous fragment, and adding another would stack a second one in R.id.contentPanel.
            this.getSupportFragmentManager().beginTransaction().add(R.id.contentPanel, new SelectRecentChatFragment()).commit();
        } else {
            // On recreation the restored fragment lost its link to the selection, so the
            // activity's selectedUids is handed to it again.
            Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
            if (fragment != null) {
                if(fragment instanceof CheckAllParticipantFragment) {
                    ((CheckAllParticipantFragment)fragment).setAllParticipants(selectedUids);
                }

                if (fragment instanceof SelectRosterFragment) {
                    ((SelectRosterFragment) fragment).setSelectedUids(selectedUids);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed by the current fragment. The org tree steps up a level, the recent-chat
        // list closes the picker with a fade, and the participant view leaves selection mode. Only
        // the remaining cases reach the default back handling. If no fragment is found, back does
        // nothing.
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.contentPanel);
        if (fragment != null) {
            if (fragment instanceof OrgFragment) {
                ((OrgFragment) fragment).goBack();
            } else if (fragment instanceof SelectRecentChatFragment) {
                finish();
                overridePendingTransition(0, R.anim.activity_fade_out);
            } else if (fragment instanceof CheckAllParticipantFragment) {
                ((CheckAllParticipantFragment) fragment).exitSelection();
            }
            else {
                // Leaving the roster drops the whole selection and its avatars, so coming back to
                // it later starts empty. super.onBackPressed then pops the back stack to the
                // previous fragment.
                if (fragment instanceof SelectRosterFragment) {
                    getSelectedUids().clear();
                    clearAvatars();
                }
                super.onBackPressed();
            }
        }


    }

    @Override
    protected void onSelectedCountChanged(int count) {
        // Exactly one selected peer opens a one-to-one ChatActivity directly, using a copy of this
        // activity's intent so its extras are kept. Any other count, zero included, is passed to
        // submitSelection.
        if (count == 1) {
            Intent intent = new Intent(getIntent());
            // Relies on the count being 1, so the set has an element; the element is cast to Long.
            Long uid = (Long) getSelectedUids().iterator().next();
            if (uid != null) {
                intent.putExtra("dxId", new ChatSession(uid, 0, 0, ChatType.chat, (short) 1));
                intent.setClass(this, ChatActivity.class);
                startActivity(intent);
            }
        } else {
            submitSelection();
        }
    }

    /**
     * Handles the DestroyRoomResult event. On SUCCESS it hides the progress and opens
     * MUChatActivity for result.groupId with FLAG_ACTIVITY_CLEAR_TOP. Any other status goes to
     * onRequestFailed.
     */
    @Subscribe
    public void onCreateRoomResult(DestroyRoomResult result) {
        if (result.status == ResultStatus.SUCCESS) {
            hideProgress();
            Intent intent = new Intent(getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, MUChatActivity.class);
            intent.putExtra("dxId", new ChatSession(result.groupId, 0, 0, ChatType.groupchat, (short) 1));
            startActivity(intent);
        } else {
            onRequestFailed();
        }
    }

    @Subscribe
    public void onAddParticipantResult(AddParticipantResult result) {
        // Results for any group other than the inherited chatId are ignored, so an event meant for
        // another group neither opens a chat nor reports a failure here.
        if (result.groupId == chatId) {
            if (result.status == ResultStatus.SUCCESS) {
                hideProgress();
                Intent intent = new Intent(getIntent());
                intent.putExtra("dxId", new ChatSession(result.groupId, 0, 0, ChatType.groupchat, (short) 1));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, MUChatActivity.class);
                startActivity(intent);
            } else {
                onRequestFailed();
            }
        }
    }

    /**
     * Shows recent conversations with a header row at list position 0. Public-account sub-chats
     * are collapsed into one row per account, and tapping a row opens that conversation and closes
     * the picker. The header button switches to the roster.
     */
    public static class SelectRecentChatFragment extends BaseListFragment implements View.OnClickListener, SelectionListener {

        @Inject
        ConfigController configController;

        ConversationListAdapter conversationListAdapter;

        /**
         * Public-account (pubchat, category 1) sub-chats keyed "chatId_subId". These items may
         * carry unread counts already summed by a merge.
         */
        private HashMap<String, ChatListItem> pubChatItems = new HashMap<String, ChatListItem>();
        /**
         * The source RecentChat for each entry of pubChatItems, under the same key, so merged rows
         * can be rebuilt from the raw counts.
         */
        private HashMap<String, RecentChat> pubChatSources = new HashMap<String, RecentChat>();
        /**
         * The rows actually shown. Normal chats are keyed "chatId_channel" or "chatId_subId", and
         * merged public accounts by the bare chatId, so the two kinds of key never collide.
         */
        private HashMap<String, ChatListItem> showChatItems = new HashMap<String, ChatListItem>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            ListView listView = (ListView)view.findViewById(android.R.id.list);
            listView.setDivider(null);
            listView.setBackgroundColor(Color.WHITE);
            View headerView = inflater.inflate(R.layout.item_select_recent_chat_header, null);
            // This header takes list position 0, which is why onListItemClick subtracts one before
            // reading the adapter.
            listView.addHeaderView(headerView);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TextView textView = (TextView)view.findViewById(R.id.buttonTextView);
            textView.setText(R.string.select_contacts);
            textView.setPadding(this.getResources().getDimensionPixelSize(R.dimen.item_height), 0, this.getResources().getDimensionPixelSize(R.dimen.item_width), 0);
            textView.setOnClickListener(this);
            ((TextView)view.findViewById(R.id.headerText)).setText(R.string.select_recent);
            view.findViewById(R.id.headerLayout).setVisibility(View.GONE);
        }

        @Inject
        protected VcardManager vcardController;

        @Inject
        MobileSettingsManager settingsController;

        @Inject
        MessageSummaryRegistry aggregateMessageShowing;


        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            SelectPeersActivity activity = (SelectPeersActivity) this.getActivity();
            activity.getBottomBar().setButtonText(R.string.start_chat);
            activity.showScrollBar();
            activity.getBottomBar().setIndicator(R.drawable.indicator);

            // The adapter is seeded from whatever showChatItems already holds. When the view is
            // rebuilt on the same fragment instance, for example after popping back from the
            // roster, the last list appears before the new query answers.
            ArrayList<ChatListItem> originItems = new ArrayList<ChatListItem>();
            if (showChatItems.values() != null) {
                originItems.addAll(showChatItems.values());
                conversationListAdapter = new ConversationListAdapter(this.getActivity(), originItems, settingsController);
            } else {
                conversationListAdapter = new ConversationListAdapter(this.getActivity(), null, settingsController);
            }

            this.setListAdapter(conversationListAdapter);
        }

        @Override
        public void onStart() {
            // A fresh recent-chat query is posted on every start, and the list is refilled when a
            // RecentListResult reaches onRecentChatListChange.
            RecentChatListRequest query = new RecentChatListRequest();
            backgroundBus.post(query);
            super.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
        @Subscribe
        public void onRecentChatListChange(RecentListResult event) {
            // Full rebuild: all three maps are cleared and refilled from the event. A null item
            // list empties the adapter, and null entries are skipped.
            List<RecentChat> items = event.items;
            showChatItems.clear();
            pubChatItems.clear();
            pubChatSources.clear();
            // Local map from public-account chatId to the single merged row for that account.
            HashMap<String, ChatListItem> pubMaps = new HashMap<String, ChatListItem>();
            if (items != null) {
                for (RecentChat item : items) {
                    if (item != null) {
                        ChatListItem chatListItem = buildItem(item);
                        ChatSession chatSession = item.getSessionKey();

                        // A public account whose chatId passes isUidEnabled is left out of the
                        // list entirely.
                        if (chatSession.getChatType() == ChatType.pubchat && chatSession.getCategory() == 1) {
                            if (settingsController.isUidEnabled(chatSession.getChatId())) {
                                continue;
                            }
                        }
                        // Chat and groupchat rows are keyed by chatId and channel, and other
                        // pubchat categories by chatId and subId. Any other type leaves key null,
                        // and HashMap accepts a null key, so such sessions share one slot.
                        String key = null;
                        if ((chatSession.getChatType() == ChatType.chat || chatSession.getChatType() == ChatType.groupchat))
                            key = String.valueOf(chatSession.getChatId()) + "_" + chatSession.getChannel();
                        else if (chatSession.getChatType() == ChatType.pubchat && chatSession.getCategory() != 1)
                            key = String.valueOf(chatSession.getChatId()) + "_" + chatSession.getSubId();

                        // Sub-chats of one public account are merged into a single entry keyed by the account id
                        if (chatSession.getChatType() == ChatType.pubchat && chatSession.getCategory() == 1) {
                            String pubSession = String.valueOf(chatSession.getChatId()) + "_" + chatSession.getSubId();
                            pubChatItems.put(pubSession, chatListItem);
                            pubChatSources.put(pubSession, item);
                            String pubKey = String.valueOf(chatSession.getChatId());
                            // The newer sub-chat wins and collects both unread counts. Example:
                            // sub A has timestamp 100 and unread 2, sub B has timestamp 200 and
                            // unread 3; B is kept with unread 5. On equal timestamps the earlier
                            // row is kept and gains the count.
                            if (pubMaps.containsKey(pubKey)) {
                                ChatListItem t = pubMaps.get(pubKey);
                                if (chatListItem.content.timestamp > t.content.timestamp) {
                                    chatListItem.content.unreadCount += t.content.unreadCount;
                                    pubMaps.remove(pubKey);
                                    pubMaps.put(pubKey, chatListItem);
                                } else {
                                    t.content.unreadCount += chatListItem.content.unreadCount;
                                }
                            } else {
                                pubMaps.put(pubKey, chatListItem);
                            }

                            continue;
                        }

                        // Duplicate keys keep only the row with the strictly later timestamp, so
                        // on a tie the first one seen stays.
                        if (showChatItems.containsKey(key)) {
                            if (showChatItems.get(key).content.timestamp < chatListItem.content.timestamp) {
                                showChatItems.put(key, chatListItem);
                            }
                        } else {
                            showChatItems.put(key, chatListItem);
                        }
                    }
                }

                if (pubMaps.size() > 0) {
                    // Merged account rows are keyed by the bare chatId and so add to the normal
                    // rows rather than replacing them.
                    showChatItems.putAll(pubMaps);
                }
                ArrayList<ChatListItem> originItems = new ArrayList<ChatListItem>();
                if (showChatItems.size() > 0) {
                    originItems.addAll(showChatItems.values());
                    // Order comes from ChatListItem's own compareTo.
                    Collections.sort(originItems);
                }
                conversationListAdapter.setItems(originItems);
            } else {
                conversationListAdapter.setItems(null);
            }
        }

        @Subscribe
        public void onChatListChanged(RecentChangeEvent event) {
            // Incremental update: only the changed sessions in the event are applied onto the maps
            // kept from the last full rebuild, then every public account is re-merged.
            List<RecentChat> items = event.items;
            HashMap<String, ChatListItem> pubMaps = new HashMap<String, ChatListItem>();
            for (RecentChat item : items) {
                ChatSession chatSession = item.getSessionKey();
                if (chatSession.getChatType() == ChatType.pubchat && chatSession.getCategory() == 1) {
                    if (settingsController.isUidEnabled(chatSession.getChatId())) {
                        continue;
                    }
                }
                if (chatSession.getChatType() == ChatType.pubchat && chatSession.getCategory() == 1) {
                    ChatListItem chatListItem = buildItem(item);
                    String pubString = chatSession.getChatId() + "_" +  chatSession.getSubId();
                    if (pubChatItems.containsKey(pubString)) {
                        ChatListItem t = pubChatItems.get(pubString);
                        // Here an equal timestamp replaces the stored sub-chat, so a changed item
                        // with the same time still updates its text and counts.
                        if (chatListItem.content.timestamp >= t.content.timestamp) {
                            pubChatItems.remove(pubString);
                            pubChatItems.put(pubString, chatListItem);
                            pubChatSources.put(pubString, item);
                        }
                    } else {
                        pubChatItems.put(pubString, chatListItem);
                        pubChatSources.put(pubString, item);
                    }
                    continue;
                }
                // Same key scheme as the full rebuild, so a changed chat lands on the slot of its
                // existing row.
                String key = null;
                if ((chatSession.getChatType() == ChatType.chat || chatSession.getChatType() == ChatType.groupchat))
                    key = chatSession.getChatId() + "_" + chatSession.getChannel();
                else if (chatSession.getChatType() == ChatType.pubchat || chatSession.getCategory() != 1)
                    key = chatSession.getChatId() + "_" + chatSession.getSubId();

                ChatListItem chatListItem = buildItem(item);
                if (showChatItems.containsKey(key)) {
                    ChatListItem t = showChatItems.get(key);
                    // The newer or equally new row replaces the old one; an older event leaves the
                    // row as it was.
                    if (chatListItem.content.timestamp >= t.content.timestamp) {
                        showChatItems.remove(key);
                        showChatItems.put(key, chatListItem);
                    }
                } else {
                    showChatItems.put(key, chatListItem);
                }
            }

            // Merge the public account sub-chats by account id, keeping the newest and summing the counts
            for (String key : pubChatItems.keySet()) {
                // The account id is the part before the first underscore, for example "123_4"
                // gives "123".
                String k = key.split("_")[0];
                if (pubMaps.containsKey(k)) {
                    ChatListItem old = pubMaps.get(k);
                    // Rows are rebuilt from pubChatSources instead of taken from pubChatItems. The
                    // stored items may already hold counts summed in an earlier merge, and adding
                    // onto them again would inflate the unread total.
                    ChatListItem newVal = buildItem(pubChatSources.get(key));
                    if (newVal.content.timestamp >= old.content.timestamp) {
                        pubMaps.remove(k);
                        newVal.content.unreadCount += old.content.unreadCount;
                        pubMaps.put(k, newVal);
                    } else {
                        old.content.unreadCount += newVal.content.unreadCount;
                    }

                } else {
                    pubMaps.put(key.split("_")[0], buildItem(pubChatSources.get(key)));
                }

            }
            if (pubMaps.size() > 0) {
                for (String key : pubMaps.keySet()) {
                    if (showChatItems.containsKey(key)) {
                        // A merged account row replaces the shown one when it is at least as new.
                        // This makes the update visible even when its timestamp did not move.
                        if (showChatItems.get(key).content.timestamp <= pubMaps.get(key).content.timestamp) {
                            showChatItems.remove(key);
                            showChatItems.put(key, pubMaps.get(key));
                        }
                    } else {
                        showChatItems.put(key, pubMaps.get(key));
                    }
                }
            }

            ArrayList<ChatListItem> originItems = new ArrayList<ChatListItem>();
            originItems.addAll(showChatItems.values());
            Collections.sort(originItems);
            this.conversationListAdapter.setItems(originItems);
        }

        /**
         * Copies the session's identity fields and the message summary into a new row. The preview
         * text and its color come from the descriptor registered for the message type, so a new
         * message type needs a descriptor before it can be shown.
         */
        public ChatListItem buildItem(RecentChat item) {
            ChatListItem chatListItem = new ChatListItem();
            chatListItem.session.setChatId(item.getSessionKey().getChatId());
            chatListItem.session.setSubId(item.getSessionKey().getSubId());
            chatListItem.session.setCategory(item.getSessionKey().getCategory());
            chatListItem.session.setExtraId(item.getSessionKey().getExtraId());
            chatListItem.session.setChannel(item.getSessionKey().getChannel());
            ChatType chatType = item.getSessionKey().getChatType();
            chatListItem.session.setChatType(chatType);
            // A category-1 session that is not pubchat always gets flags (1, 0). Every other
            // session asks configController whether its chatId is the helper uid and whether it is
            // in the helper list.
            if(item.getSessionKey().getCategory() == 1 && chatType != ChatType.pubchat) {
                chatListItem.flags.setFlags(1, 0);
            } else {
                chatListItem.flags.setFlags((configController.isHelperUidLong(item.getSessionKey().getChatId()) ? 1 : 0), (configController.isUidInHelperList(String.valueOf(item.getSessionKey().getChatId())))?1:0);
            }
            chatListItem.content.timestamp = item.getTimestamp();
            chatListItem.content.senderName = item.getDisplayName();
            chatListItem.content.msgUuid = item.getText();
            chatListItem.content.unreadCount = item.getMsgCount();
            chatListItem.content.extra = item.getExtra();
            chatListItem.content.state = item.getState();
            chatListItem.content.msgType = item.getMsgType();
            ItemDescriptor itemDescriptor = aggregateMessageShowing.getDescriptor(item.getMsgType());
            chatListItem.content.previewText = itemDescriptor.getDisplayText(this.getActivity(), item);
            chatListItem.content.previewTextColor = itemDescriptor.getPreviewTextColor(getActivity(), item);
            return chatListItem;
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // Position 0 is the list header
            if (position < 1) return;
            // The adapter has no header, so list position 1 is adapter index 0.
            ChatListItem item = conversationListAdapter.getItemAt(position - 1);
            if (item == null) return;
            ChatSession chatSession = item.session;
            Intent intent = new Intent(this.getActivity().getIntent());
            // A public account opens its merged chat when isUidEnabled holds for its chatId.
            // Otherwise it opens the account's sub-chat list, with pubId and from=1. Other pubchat
            // categories fall through to PubChatActivity.
            if (chatSession.getChatType() == ChatType.pubchat && chatSession.getCategory() == 1) {
                if (settingsController.isUidEnabled(chatSession.getChatId())) {
                    intent.setClass(getActivity(), MergerCustomChatActivity.class);
                    ChatSession ci = new ChatSession(chatSession.getChatId(), 0, 0, ChatType.pubchat, (short) 0);
                    ci.setCategory(1);
                    intent.putExtra("dxId", ci);
                } else {
                    intent.setClass(getActivity(), CustomChatListActivity.class);
                    intent.putExtra("pubId", item.session.getChatId());
                    intent.putExtra("from", 1);
                }
            } else if (chatSession.getChatType() == ChatType.chat) {
                intent.putExtra("dxId", item.session);
                intent.setClass(getActivity(), ChatActivity.class);
            } else if (chatSession.getChatType() == ChatType.groupchat) {
                intent.putExtra("dxId", item.session);
                intent.setClass(getActivity(), MUChatActivity.class);
            } else {
                intent.setClass(getActivity(), PubChatActivity.class);
                intent.putExtra("dxId", chatSession);
            }

            // The intent was already copied from the activity's intent, so finishing first loses
            // nothing. Together with CLEAR_TOP, the picker does not stay behind the opened chat.
            this.getActivity().finish();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            // Replaces this list with the roster and adds the step to the back stack. Back from
            // the roster clears the selection in the activity and pops back to this list.
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = new SelectRosterFragment();
            fragmentManager.beginTransaction().replace(R.id.contentPanel, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack((String) null)
                    .commit();
        }

        @Override
        public void scrollToTop() {
            ListView listView = this.getListView();
            if (listView != null) {
                // From far down the list it first jumps to row 10, so the smooth scroll only
                // animates a short distance. Example: if the first visible row is 200, it jumps to
                // 10 and animates back to 0.
                if (listView.getFirstVisiblePosition() > 10) {
                    listView.setSelection(10);
                }
                listView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Lists group chats. Tapping one opens it directly, without finishing the picker.
     */
    public static class SelectRoomFragment extends BaseListFragment implements SelectionListener {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            SelectPeersActivity activity = (SelectPeersActivity) this.getActivity();
            activity.getBottomBar().setButtonText(R.string.confirm);
            activity.getBottomBar().setIndicator(R.drawable.scan_indicator);
            activity.hideScrollBar();
            this.getListView().setBackgroundColor(Color.WHITE);
            this.getListView().setDivider(null);
            // The room list is requested each time the fragment's activity is created, and it
            // arrives through onQueryRoomList.
            backgroundBus.post(new RefreshRoomEvent());
        }

        @Subscribe
        public void onQueryRoomList(RoomListEvent event) {
            // The adapter is created on the first RoomListEvent only; later events reuse it and
            // just replace its data.
            if (this.getListAdapter() == null) {
                this.setListAdapter(new GroupedMemberAdapter(this.getActivity(), false));
            }
            List<Long> rooms = new ArrayList<Long>();
            List<Long> originRooms = new ArrayList<Long>();
            if (event.rooms != null) {
                for (SortableItem room : event.rooms) {
                    // Rooms with an empty name go into the second list given to setData, and named
                    // rooms into the first. A null room list gives two empty lists.
                    if (TextUtils.isEmpty(room.name)) originRooms.add(Long.valueOf(room.id));
                    else rooms.add(Long.valueOf(room.id));
                }
            }
            ((GroupedMemberAdapter) this.getListAdapter()).setData(rooms, originRooms);
        }


        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // No header is added here, so the position is used as is. Rows whose item is null open
            // nothing.
            Long roomId = (Long)getListAdapter().getItem(position);
            if (roomId != null) {
                Intent intent = new Intent(this.getActivity().getIntent());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(getActivity(), MUChatActivity.class);
                intent.putExtra("dxId", new ChatSession(roomId, 0, 0, ChatType.groupchat, (short) 1));
                startActivity(intent);
            }
        }

        @Override
        public void scrollToTop() {
            ListView listView = this.getListView();
            if (listView != null) {
                if (listView.getFirstVisiblePosition() > 12) {
                    listView.setSelection(12);
                }
                listView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Multi-select contact list. Its header leads on to the room list or the org tree, and it
     * works on the activity's selection.
     */
    public static class SelectRosterFragment extends SearchablePeerListFragment implements View.OnClickListener, SelectionListener {

        @Override
        public void onDetach() {
            super.onDetach();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Takes the activity's selected uids at creation, so the picks made here are the ones
            // the activity counts.
            this.setSelectedUids(((SelectPeersActivity)this.getActivity()).getSelectedUids());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            View headerView = inflater.inflate(R.layout.item_select_header, null);
            ListView listView = (ListView)view.findViewById(android.R.id.list);
            listView.setDivider(null);
            listView.setBackgroundColor(Color.WHITE);
            listView.addHeaderView(headerView);

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TextView roomButton = (TextView)view.findViewById(R.id.roomTextView);
            roomButton.setText(R.string.select_rooms);
            roomButton.setOnClickListener(this);
            TextView orgButton = (TextView)view.findViewById(R.id.orgTextView);
            orgButton.setText(R.string.select_org);
            orgButton.setOnClickListener(this);
            ((TextView)view.findViewById(R.id.headerText)).setText(R.string.contacts);
            view.findViewById(R.id.headerLayout).setVisibility(View.GONE);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            SelectPeersActivity activity = (SelectPeersActivity) this.getActivity();
            activity.getBottomBar().setButtonText(R.string.start_multi_chat);
            activity.showScrollBar();
            activity.getBottomBar().setIndicator(R.drawable.indicator);
            // Multi-select is turned on before the roster request is posted, so the list is
            // already in that mode when the peers arrive.
            this.setMultiSelect(true);
            backgroundBus.post(new RosterRequestEvent());
        }

        /**
         * Assumes the list adapter set up by the parent fragment is a PeerListAdapter; each roster
         * event replaces its peers.
         */
        @Subscribe
        public void onRosterResponse(RosterListEvent event) {
            ((PeerListAdapter)this.getListAdapter()).setPeers(event.items);
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.roomTextView) {
                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = new SelectRoomFragment();
                fragmentManager.beginTransaction().replace(R.id.contentPanel, fragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack((String) null)
                        .commit();
            } else if (v.getId() == R.id.orgTextView) {
                FragmentManager fragmentManager = getFragmentManager();
                OrgFragment fragment = new OrgFragment();
                // The org tree gets this fragment's selection and edit_mode true, so picks made in
                // the tree add to the same selection.
                fragment.setSelectedUids(this.getSelectedUids());
                Bundle bundle = new Bundle();
                bundle.putBoolean("edit_mode", true);
                fragment.setArguments(bundle);

                fragmentManager.beginTransaction().replace(R.id.contentPanel, fragment)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack((String) null)
                        .commit();
            }
        }

        @Override
        public void scrollToTop() {
            ListView listView = this.getListView();
            if (listView != null) {
                // Same jump-then-smooth-scroll as the other lists, with a threshold of 12 rows.
                if (listView.getFirstVisiblePosition() > 12) {
                    listView.setSelection(12);
                }
                listView.smoothScrollToPosition(0);
            }
        }

    }
}
