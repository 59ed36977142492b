/*
 * Shows the chats that are routed into the message helper. onStart posts a RecentChatListRequest
 * on the background bus, and onRecentChatListResponse keeps each non-null, non-single chat whose
 * uid configController reports as a helper contact. Each kept chat is turned into a ChatListItem
 * by buildItem, the list is sorted newest first, and it is handed to the adapter. Both items and
 * chatTypeMap are rebuilt on every response, and chatTypeMap is what the clear-all action reads.
 * Each change (clear all, remove one, delete, mark read) is posted to the background bus, and the
 * matching result handler either shows the empty state or asks for the list again.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sankuai.xmpp.message.MessageSummaryRegistry;
import com.sankuai.xmpp.utils.ToastUtils;
import com.sankuai.xmpp.views.ActionSheetDialog;
import com.sankuai.xmpp.views.OnItemSelectListener;

import unnamed.ActivityToolbarHelper;
import unnamed.RecentChat;
import unnamed.ConfigItem;
import unnamed.ChatListItem;
import unnamed.ChatSession;
import unnamed.ChatTextBlock;
import unnamed.ChatType;
import unnamed.CloseRecentChatEvent;
import unnamed.ConfigController;
import unnamed.ConfigEntry;
import unnamed.ConfigEntryList;
import unnamed.ConfigListResult;
import unnamed.ConfigUpdateResult;
import unnamed.DraftManager;
import unnamed.ItemDescriptor;
import unnamed.MarkRecentReadEvent;
import unnamed.MobileSettingsManager;
import unnamed.RecentChangeEvent;
import unnamed.ConversationListAdapter;
import unnamed.RecentChatController;
import unnamed.RecentListResult;
import unnamed.RecentChatListRequest;
import unnamed.ResultStatus;
import unnamed.SendResultEvent;
import unnamed.SendStatus;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardType;
import unnamed.Subscribe;

/**
 * Serves as the click listener both for the empty view's add button and for taps on list rows.
 */
public class MessageBoxActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;

    private View emptyView;

    private ConversationListAdapter adapter;

    /**
     * Rows currently shown; the same list object is given to the adapter, then cleared and
     * refilled in place on every list response.
     */
    private ArrayList<ChatListItem> items = new ArrayList<ChatListItem>();

    @Inject
    private MessageSummaryRegistry aggregateMessageShowing;

    @Inject
    private RecentChatController recentController;

    @Inject
    private MobileSettingsManager settingsController;

    @Inject
    private ConfigController configController;

    @Inject
    private VcardManager vcardController;

    ActionSheetDialog actionDialog;

    @Inject
    DraftManager draftStorage;

    private ActivityToolbarHelper titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建标题栏
        titleBar = new ActivityToolbarHelper(this);
        titleBar.init();

        setContentView(R.layout.activity_display_list);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setDivider(null);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        // Only reachable while the list is empty; onClick opens the helper contact selection
        // screen from it.
        emptyView.findViewById(R.id.add_contact_button).setOnClickListener(this);

        titleBar.initLeftIcon(); // 初始化左侧图标
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setTitle(R.string.title_message_box);

        // The menu button starts hidden and disabled; onRecentChatListResponse shows and enables
        // it only once at least one helper chat is found.
        titleBar.hideRightArea();
        adapter = new ConversationListAdapter(this, items, settingsController);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Rows get the long-press menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        titleBar.setRightEnabled(false);

        titleBar.setRightIcon(R.drawable.ic_menu_mtrl_alpha);

        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 右侧菜单按钮
                showMenuDialog();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered again on every start because onStop unregisters it, so the long-press menu
        // also works after the activity comes back.
        registerForContextMenu(listView);
        // Each start asks for a fresh list, so edits made on other screens show up; the reply
        // arrives in onRecentChatListResponse.
        backgroundBus.post(new RecentChatListRequest());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored, so every showDialog call gets this same progress dialog; only
        // showDialog(0) in requestHelperRemove uses it.
        ProgressDialog dlg = new ProgressDialog(this, R.style.ProgressDialogStyle);
        dlg.setMessage(getString(R.string.b_msg_helper_setting_message));
        // Back cannot dismiss it; it stays until onSetConfiguration calls removeDialog(0).
        dlg.setCancelable(false);
        return dlg;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Subscribe
    public void onRecentChatListResponse(RecentListResult event) {
        List<RecentChat> recentList = event.items;
        // Both collections are emptied first so they reflect only this response and no row or uid
        // is carried over from an earlier one.
        items.clear();
        chatTypeMap.clear();
        if (recentList != null) {
            for (RecentChat recent : recentList) {
                if (recent == null) {
                    continue;
                }
                if (recent.getSessionKey().getChatType() == ChatType.chat) { // 不显示单聊
                    continue;
                }

                long uid = recent.getSessionKey().getUid();
                // Only uids that configController reports as helper contacts are kept; other group
                // and public chats are skipped.
                if (configController.isHelperContact(uid)) {
                    ChatListItem item = buildItem(recent);
                    items.add(item);
                    // Remembers each listed uid with its chat type so requestHelperRemove can
                    // build one config entry per uid without walking the rows.
                    chatTypeMap.put(uid, recent.getSessionKey().getChatType());
                }
            }
            if (items.size() > 0) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                titleBar.showRightArea();
                titleBar.setRightEnabled(true);
                sortAndShow();
                // After sorting, the first row has the largest timestamp, so the pause stamp is
                // the newest one; for timestamps 100, 300 and 200 it becomes 300. A draft's time
                // counts here too, since buildItem can replace the timestamp.
                configController.setPauseStamp(items.get(0).content.timestamp);
            } else {
                // An empty filtered result and a null list both end in the same empty state with a
                // pause stamp of 0.
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                titleBar.hideRightArea();
                adapter.setItems(null);
                titleBar.setRightEnabled(false);
                configController.setPauseStamp(0l);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            titleBar.hideRightArea();
            adapter.setItems(null);
            titleBar.setRightEnabled(false);
            configController.setPauseStamp(0l);
        }

    }

    @Subscribe
    public void onRecentChatListChange(RecentChangeEvent event) {
        // Any change in recent chats triggers a full reload instead of patching single rows.
        requestRecentChats();
    }

    private void requestRecentChats() {
        backgroundBus.post(new RecentChatListRequest());
    }

    private ChatListItem buildItem(RecentChat recent) {
        ChatListItem item = new ChatListItem();
        ChatSession session = recent.getSessionKey();
        // The session is copied into the item's own session field by field rather than shared.
        item.session.setUid(session.getUid());
        item.session.setPeerUid(session.getPeerUid());
        item.session.setAppId(session.getAppId());
        item.session.setPeerAppId(session.getPeerAppId());
        item.session.setChannel(session.getChannel());
        item.session.setChatType(session.getChatType());
        // Two 0/1 flags, taken from two separate configController lookups on the same uid, one by
        // long and one by its string form.
        item.flags.setFlags(configController.isHelperUidLong(session.getUid()) ? 1 : 0,
                configController.isUidInHelperList(String.valueOf(session.getUid())) ? 1 : 0);

        item.content.timestamp = recent.getTimestamp();
        item.content.senderName = recent.getDisplayName();
        item.content.msgUuid = recent.getText();
        item.content.unreadCount = recent.getMsgCount();
        item.content.extra = recent.getExtra();
        item.content.state = recent.getState();
        // The message type is also the key for choosing the panel descriptor below.
        item.content.msgType = recent.getMsgType();
        // The preview text and its color both come from the descriptor chosen by the message type,
        // so each type controls how its last message is summarized.
        ItemDescriptor descriptor = aggregateMessageShowing.getDescriptor(Integer.valueOf(recent.getMsgType()));
        item.content.previewText = descriptor.getDisplayText(this, recent);
        item.content.previewTextColor = descriptor.getPreviewTextColor(this, recent);

        item.pinned = recent.isPinned();
        item.hidden = recent.isHidden();
        item.items = recent.getAtMePeers();
        item.muted = recent.isMuted();

        // A non-empty draft takes over the row: its time replaces the message time, the sender is
        // cleared, the type becomes 12 and the preview shows the draft text.
        if (draftStorage.hasDraft(session)) {
            ChatTextBlock draftBlock = draftStorage.getDraft(session);
            if (draftBlock != null && !TextUtils.isEmpty(draftBlock.text)) {
                item.content.timestamp = draftBlock.duration;
                item.content.senderName = "";
                item.content.msgType = 12;
                SpannableString draft = new SpannableString("[草稿]" + draftBlock.text);
                // The span covers characters 0 to 4, which is exactly the four-character "[草稿]"
                // prefix; for draft text "hi" the preview is "[草稿]hi" and only the prefix is
                // colored.
                draft.setSpan(new ForegroundColorSpan(Color.parseColor("#FE6F61")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.content.previewText = draft;
            }
        }

        return item;
    }

    private void sortAndShow() {
        // Orders rows by timestamp, largest first. Equal timestamps compare as 0, and because
        // Collections.sort is stable those rows keep their response order.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareItems((ChatListItem) lhs, (ChatListItem) rhs);
            }

            public int compareItems(ChatListItem thiz, ChatListItem another) {
                int diff = 0;
                if (thiz.content.timestamp > another.content.timestamp) {
                    diff = -1;
                } else if (thiz.content.timestamp < another.content.timestamp) {
                    diff = 1;
                }

                return diff;
            }
        });
        adapter.setItems(items);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_contact_button:
                // Opens the screen where helper contacts are chosen.
                startActivity(new Intent(this, MsgHelperSelectListActivity.class));
                break;
        }
    }

    final void requestHelperRemove() {
        ConfigEntryList list = new ConfigEntryList();
        list.configs = new ArrayList<ConfigItem>();
        // Builds one entry per listed uid. For {42: groupchat, 7: pubchat} it builds tag "42" with
        // type 1 and tag "7" with type 2, both with value "false".
        for (Map.Entry<Long, ChatType> chatType : chatTypeMap.entrySet()) {
            ConfigItem entry = new ConfigItem();
            entry.name = "DXMSGHELPER";
            entry.tag = String.valueOf(chatType.getKey());
            entry.type = chatType.getValue() == ChatType.groupchat ? 1 : 2;
            entry.value = "false";
            list.configs.add(entry);
        }
        // The progress dialog is shown before the post so it is already up when onSetConfiguration
        // handles the reply.
        showDialog(0);
        backgroundBus.post(list);
    }

    final void showMenuDialog() {
        if (actionDialog != null) {
            actionDialog = null;
        }
        // A fresh sheet is built on every tap, with labels from the menu string array; the
        // positions below follow that array's order.
        actionDialog = new ActionSheetDialog(this);
        actionDialog.setItems(getResources().getStringArray(R.array.b_msg_helper_menu_list));
        actionDialog.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0: // 清除所有消息助手联系人
                        new AlertDialog.Builder(MessageBoxActivity.this)
                                .setMessage(R.string.b_msg_helper_clearall_message)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestHelperRemove();
                                    }
                                })
                                .setNegativeButton(R.string.no, null)
                                .show();
                        break;
                    case 1: // 跳转到消息助手联系人选择列表
                        Intent intent = new Intent(MessageBoxActivity.this, MsgHelperSelectListActivity.class);
                        startActivity(intent);
                        break;
                }
                // The sheet closes after any selection, including positions not handled above.
                actionDialog.dismiss();
            }
        });
        actionDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterForContextMenu(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatListItem item = adapter.getItemAt(position);
        ChatType type = item.session.getChatType();

        // Copies this activity's own launch intent so its extras travel on to the chat screen.
        Intent intent = new Intent(this.getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Only group and public chats are routed to a chat screen here, which matches the list
        // since single chats are filtered out when rows are built.
        if (type == ChatType.groupchat) {
            intent.setClass(this, MUChatActivity.class);
            intent.putExtra("isInMsgHelper", true);
        } else if (type == ChatType.pubchat) {
            intent.setClass(this, PubChatActivity.class);
            intent.putExtra("isInMsgHelper", true);
        }
        intent.putExtra("backUrl", "back");
        // The tapped row's session identifies the chat to open.
        intent.putExtra("dxId", item.session);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // A null menuInfo or a missing row leaves the menu empty, but the superclass is still
        // called.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        if (info != null) {
            ChatListItem chatItem = adapter.getItemAt(info.position);
            if (chatItem == null) {
                return;
            }
            // Rows with a uid of 0 get no header and no items.
            if (chatItem.session != null && chatItem.session.getUid() != 0) {
                String displayName = null;
                // The header name is looked up from the vcard whose kind matches the chat type;
                // any other type leaves the title null.
                if (chatItem.session.getChatType() == ChatType.pubchat) {
                    VcardType vcardType = VcardType.PSTYPE;
                    displayName = vcardController.getDisplayName(new VcardId(chatItem.session.getUid(), vcardType));
                } else if (chatItem.session.getChatType() == ChatType.groupchat) {
                    VcardType vcardType = VcardType.GTYPE;
                    displayName = vcardController.getDisplayName(new VcardId(chatItem.session.getUid(), vcardType));
                }

                menu.setHeaderTitle(displayName);
                getMenuInflater().inflate(R.menu.message_box_menu, menu);
                // Mark as read is offered only when the chat has unread messages.
                if (chatItem.content.unreadCount == 0) {
                    menu.removeItem(R.id.dx_mark_read);
                }
            }
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Every handled action works on the row under the long press, found through the adapter
        // position.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final ChatListItem temp = adapter.getItemAt(menuInfo.position);
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.dx_remove_from_message_box:
                // Removes just this chat from the helper; the reply comes back as
                // ConfigUpdateResult in onSetConfig.
                ConfigEntry entry = new ConfigEntry();
                entry.key = "DXMSGHELPER";
                // Group chats are type 1 and all other types are type 2, the same mapping as in
                // requestHelperRemove.
                entry.vcardType = temp.session.getChatType() == ChatType.groupchat ? 1 : 2;
                entry.value = "false";
                entry.uid = String.valueOf(temp.session.getUid());
                backgroundBus.post(entry);
                break;
            case R.id.dx_delete_chat_message:
                CloseRecentChatEvent event = new CloseRecentChatEvent();
                event.contact = temp.session;
                backgroundBus.post(event);
                // Marks the recent list as changed.
                recentController.setRecentChanged(true);
                // the store drops the chat in the background; the row goes now, as in the chat list
                items.remove(temp);
                adapter.notifyDataSetChanged();
                break;
            case R.id.dx_mark_read:
                // Only the long-pressed chat is sent, and its unread count is zeroed locally right
                // away without waiting for a reply.
                ArrayList<ChatSession> chatsToMark = new ArrayList<ChatSession>();
                chatsToMark.add(temp.session);
                requestMarkChatsRead(chatsToMark);
                temp.content.unreadCount = 0;
                adapter.notifyDataSetChanged();
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Subscribe
    public void onCloseRecentChat(SendResultEvent result) {
        // On error only a toast is shown. On success the contact's draft is removed and the list
        // is reloaded, so buildItem no longer shows that draft.
        if (result.status == SendStatus.ERROR) {
            ToastUtils.showToast(this, R.string.b_msg_helper_read_failed);
        } else {
            draftStorage.removeDraft(result.contact);
            requestRecentChats();
        }
    }

    private void requestMarkChatsRead(ArrayList<ChatSession> chatsToMark) {
        MarkRecentReadEvent event = new MarkRecentReadEvent();
        event.contacts = chatsToMark;
        backgroundBus.post(event);
    }

    /**
     * uid to chat type for each row in the current list; it is filled only in
     * onRecentChatListResponse and read by requestHelperRemove.
     */
    private Map<Long, ChatType> chatTypeMap = new HashMap<Long, ChatType>();

    @Subscribe
    public void onSetConfiguration(ConfigListResult result) {
        // Acts only while the list is showing and only on a reply that holds exactly one
        // DXMSGHELPER config; any other result is ignored and the progress dialog stays up.
        if (emptyView.getVisibility() != View.VISIBLE
                && result.configs != null && result.configs.size() == 1
                && "DXMSGHELPER".equals(result.configs.get(0).name)) {
            removeDialog(0);
            if (result.status == ResultStatus.SUCCESS) {
                ToastUtils.showToast(this, R.string.b_msg_helper_setting_success);
                // On success the empty state is shown directly, without a new list request.
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                titleBar.hideRightArea();
                adapter.setItems(null);
                titleBar.setRightEnabled(false);
            } else {
                ToastUtils.showToast(this, R.string.b_msg_helper_setting_failed);
            }
        }
    }

    @Subscribe
    public void onSetConfig(ConfigUpdateResult event) {
        // Only replies for the DXMSGHELPER key are handled here, which are the single-chat
        // removals sent from the long-press menu.
        if (!TextUtils.equals("DXMSGHELPER", event.key)) {
            return;
        }
        if (event.resultCode == ResultStatus.SUCCESS) {
            ToastUtils.showToast(this, R.string.b_msg_helper_remove_success);
            // On success the list is reloaded and the recent list is marked as changed.
            requestRecentChats();
            recentController.setRecentChanged(true);
        } else {
            ToastUtils.showToast(this, R.string.b_msg_helper_remove_failed);
        }
    }

}
