package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.sankuai.xmpp.message.PanelRegistry;

import unnamed.AtMeManager;
import unnamed.ChatListItem;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ConfigController;
import unnamed.ConversationListAdapter;
import unnamed.ItemDescriptor;
import unnamed.MobileSettingsManager;
import unnamed.RecentChangeEvent;
import unnamed.RecentChatListRequest;
import unnamed.RecentListResult;
import unnamed.SelectionListener;
import unnamed.Subscribe;
import unnamed.VcardManager;

/**
 * Entry screen of the picker. It lists recent conversations, merging sub-chats of category-1
 * public accounts into one row per account id.
 */
public class SelectPeersActivity$SelectRecentChatFragment extends BaseListFragment implements View.OnClickListener, SelectionListener {

    @Inject
    ConfigController configController;

    ConversationListAdapter conversationListAdapter;

    /**
     * pubChatItems keeps each public sub-chat under "chatId_subId" so later change events can
     * merge again. showChatItems holds the rows shown, keyed by row key.
     */
    private HashMap<String, ChatListItem> pubChatItems = new HashMap<String, ChatListItem>();
    private HashMap<String, AtMeManager> pubChatSources = new HashMap<String, AtMeManager>();
    private HashMap<String, ChatListItem> showChatItems = new HashMap<String, ChatListItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView)view.findViewById(android.R.id.list);
        listView.setDivider(null);
        listView.setBackgroundColor(Color.WHITE);
        View headerView = inflater.inflate(R.layout.item_select_recent_chat_header, null);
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
    PanelRegistry aggregateMessageShowing;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SelectPeersActivity activity = (SelectPeersActivity) this.getActivity();
        activity.getBottomBar().setButtonText(R.string.start_chat);
        activity.showScrollBar();
        activity.getBottomBar().setIndicator(R.drawable.indicator);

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
        // Posted before super.onStart(). The answer arrives in onRecentChatListChange.
        RecentChatListRequest query = new RecentChatListRequest();
        backgroundBus.post(query);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Full reload: both maps are rebuilt from scratch. A null items list shows an empty adapter.
     */
    @Subscribe
    public void onRecentChatListChange(RecentListResult event) {
        List<AtMeManager> items = event.items;
        showChatItems.clear();
        pubChatItems.clear();
        pubChatSources.clear();
        HashMap<String, ChatListItem> pubMaps = new HashMap<String, ChatListItem>();
        if (items != null) {
            for (AtMeManager item : items) {
                if (item != null) {
                    ChatListItem chatListItem = buildItem(item);
                    ChatSession chatSession = item.getSessionKey();

                    // Category-1 public accounts whose id is enabled in settings are left out of
                    // the list.
                    if (chatSession.getChatType() == ChatType.pubchat && chatSession.getCategory() == 1) {
                        if (settingsController.isUidEnabled(chatSession.getChatId())) {
                            continue;
                        }
                    }
                    // Key is "chatId_channel" for chat and groupchat, and "chatId_subId" for other
                    // public chats. Any other type keeps a null key. HashMap accepts it, so all
                    // such sessions collapse into one row.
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
                        // The account id alone has no "_", so it cannot collide with the two-part
                        // keys above.
                        String pubKey = String.valueOf(chatSession.getChatId());
                        if (pubMaps.containsKey(pubKey)) {
                            ChatListItem t = pubMaps.get(pubKey);
                            // The newer item becomes the row and takes both counts. For example,
                            // sub-chats with 2 and 3 messages give one row with 5, showing the
                            // newest text.
                            if (chatListItem.content.timestamp > t.content.timestamp) {
                                chatListItem.content.type += t.content.type;
                                pubMaps.remove(pubKey);
                                pubMaps.put(pubKey, chatListItem);
                            } else {
                                t.content.type += chatListItem.content.type;
                            }
                        } else {
                            pubMaps.put(pubKey, chatListItem);
                        }

                        continue;
                    }

                    // Per key the newest item wins. On equal timestamps the first one seen stays.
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
        List<AtMeManager> items = event.items;
        HashMap<String, ChatListItem> pubMaps = new HashMap<String, ChatListItem>();
        for (AtMeManager item : items) {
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
                    // Unlike the full reload, an equal timestamp lets the incoming item replace
                    // the stored one.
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
            String key = null;
            if ((chatSession.getChatType() == ChatType.chat || chatSession.getChatType() == ChatType.groupchat))
                key = chatSession.getChatId() + "_" + chatSession.getChannel();
            else if (chatSession.getChatType() == ChatType.pubchat || chatSession.getCategory() != 1)
                key = chatSession.getChatId() + "_" + chatSession.getSubId();

            ChatListItem chatListItem = buildItem(item);
            if (showChatItems.containsKey(key)) {
                ChatListItem t = showChatItems.get(key);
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
            // Stored keys have the form "chatId_subId", so element 0 is the account id used as the
            // row key.
            String k = key.split("_")[0];
            if (pubMaps.containsKey(k)) {
                ChatListItem old = pubMaps.get(k);
                ChatListItem newVal = buildItem(pubChatSources.get(key));
                if (newVal.content.timestamp >= old.content.timestamp) {
                    pubMaps.remove(k);
                    newVal.content.type += old.content.type;
                    pubMaps.put(k, newVal);
                } else {
                    old.content.type += newVal.content.type;
                }

            } else {
                pubMaps.put(key.split("_")[0], buildItem(pubChatSources.get(key)));
            }

        }
        if (pubMaps.size() > 0) {
            for (String key : pubMaps.keySet()) {
                if (showChatItems.containsKey(key)) {
                    // A merged account row replaces an existing row under the same id when it is
                    // at least as new.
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

    public ChatListItem buildItem(AtMeManager item) {
        ChatListItem chatListItem = new ChatListItem();
        chatListItem.session.setChatId(item.getSessionKey().getChatId());
        chatListItem.session.setSubId(item.getSessionKey().getSubId());
        chatListItem.session.setCategory(item.getSessionKey().getCategory());
        chatListItem.session.setExtraId(item.getSessionKey().getExtraId());
        chatListItem.session.setChannel(item.getSessionKey().getChannel());
        ChatType chatType = item.getSessionKey().getChatType();
        chatListItem.session.setChatType(chatType);
        // Category-1 sessions that are not public chats get fixed flags. All others take theirs
        // from configController.
        if(item.getSessionKey().getCategory() == 1 && chatType != ChatType.pubchat) {
            chatListItem.size.setSize(1, 0);
        } else {
            chatListItem.size.setSize((configController.isHelperUidLong(item.getSessionKey().getChatId()) ? 1 : 0), (configController.isUidInHelperList(String.valueOf(item.getSessionKey().getChatId())))?1:0);
        }
        chatListItem.content.timestamp = item.getTimestamp();
        chatListItem.content.url = item.getDisplayName();
        chatListItem.content.path = item.getText();
        chatListItem.content.type = item.getMsgCount();
        chatListItem.content.extra = item.getExtra();
        chatListItem.content.sender = item.getState();
        chatListItem.content.imageHeight = item.getMsgType();
        // The panel that supplies the row text and icon is chosen by the unread count.
        ItemDescriptor itemDescriptor = aggregateMessageShowing.getPanel(item.getMsgType());
        chatListItem.content.title = itemDescriptor.getDisplayText(this.getActivity(), item);
        chatListItem.content.imageWidth = itemDescriptor.getIconRes(getActivity(), item);
        return chatListItem;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Position 0 is the list header
        if (position < 1) return;
        ChatListItem item = conversationListAdapter.getItemAt(position - 1);
        if (item == null) return;
        ChatSession chatSession = item.session;
        Intent intent = new Intent(this.getActivity().getIntent());
        // Category-1 public accounts open either the merged view or the account's sub-chat list,
        // depending on the settings flag.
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

        // The picker is finished so Back from the opened chat does not return to it. The new
        // activity still starts from the copied intent.
        this.getActivity().finish();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = new SelectPeersActivity$SelectRosterFragment();
        // Opens the roster picker in the same container. Back from it goes through the activity's
        // onBackPressed, which clears the selection.
        fragmentManager.beginTransaction().replace(R.id.contentPanel, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack((String) null)
                .commit();
    }

    @Override
    public void scrollToTop() {
        ListView listView = this.getListView();
        if (listView != null) {
            // Jumps to row 10 first so the smooth scroll animates over at most ten rows.
            if (listView.getFirstVisiblePosition() > 10) {
                listView.setSelection(10);
            }
            listView.smoothScrollToPosition(0);
        }
    }
}
