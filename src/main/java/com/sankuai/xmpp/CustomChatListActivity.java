package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sankuai.xmpp.message.MessageSummaryRegistry;
import com.sankuai.xmpp.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.RecentChat;
import unnamed.ChatListItem;
import unnamed.ChatSession;
import unnamed.ConversationAdapter;
import unnamed.CustomListRequest;
import unnamed.CustomListResult;
import unnamed.ItemDescriptor;
import unnamed.Subscribe;
import unnamed.PublicServiceVcard;
import unnamed.RecentChangeEvent;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardType;
import unnamed.ActivityToolbarHelper;

public class CustomChatListActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	public static String dxIdKey = "dxId";

	@Inject
	MessageSummaryRegistry aggregateMessageShowing;

	private ListView chatList;
	private ConversationAdapter adapter;
	private ArrayList<ChatListItem> chatItems = new ArrayList<ChatListItem>();

	@Inject
	private VcardManager vcardController;

	private long pubId;
	public int unreadCount = 0;
	private int fromSource;
	private ActivityToolbarHelper titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = new ActivityToolbarHelper(this);
		titleBar.beforeSetContentView();
		setContentView(2130968613);
		titleBar.afterSetContentView();
		titleBar.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomChatListActivity.this.finish();
			}
		});
		titleBar.showLeftButton();
		chatList = (ListView) findViewById(R.id.conversation_list);
		chatList.setOnItemClickListener(this);
		chatList.setDivider(null);
		adapter = new ConversationAdapter(this, chatItems);
		chatList.setAdapter(adapter);
		chatList.setOnItemClickListener(this);

		pubId = getIntent().getLongExtra("pubId", 0);
		if (getIntent().hasExtra("from")) {
			fromSource = getIntent().getIntExtra("from", 0);
		}
		if (pubId != 0) {
			VcardBase vcard = vcardController.getContact(new VcardId(pubId, VcardType.PSTYPE));
			if (vcard != null) {
				PublicServiceVcard dxContact = (PublicServiceVcard) vcard;
				if (IntentUtils.isEmpty(dxContact.getName())) {
					titleBar.setTitle("我的商家");
				} else {
					titleBar.setTitle(dxContact.getName());
				}
			} else {
				vcardController.requestVcard(new VcardId(pubId, VcardType.PSTYPE, true));
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		CustomListRequest request = new CustomListRequest();
		if (pubId != 0) {
			request.targetId = pubId;
			backgroundBus.post(request);
		}
	}

	@Subscribe
	public void vCardUpdated(VcardSaved vcardSaved) {
		VcardBase vcardBase = vcardSaved.info;
		if ((vcardBase != null) && (pubId != 0) && (vcardBase.getVcardId().getId() == pubId)) {
			if (vcardSaved.info.getVcardId().getVcardType() == VcardType.PSTYPE) {
				PublicServiceVcard dxContact = (PublicServiceVcard) vcardBase;
				if (IntentUtils.isEmpty(dxContact.getName())) {
					titleBar.setTitle("我的商家");
				} else {
					titleBar.setTitle(dxContact.getName());
				}
			}
		}
	}

	@Subscribe
	public void onRecentChatListChange(CustomListResult event) {
		List<RecentChat> dxConversations = event.items;
		chatItems.clear();
		unreadCount = 0;

		if (dxConversations != null) {
			for (RecentChat recentConversation : dxConversations) {
				if (recentConversation == null) {
					continue;
				}

				ChatListItem item = new ChatListItem();
				ChatSession s = recentConversation.getSessionKey();

				item.session.setUid(s.getUid());
				item.session.setTargetId(s.getTargetId());
				item.session.setFlag(s.getFlag());
				item.session.setPubId(s.getPubId());
				item.session.setChannel(s.getChannel());
				item.session.setChatType(s.getChatType());

				item.flags.setFlags(1, 0);

				unreadCount += recentConversation.getMsgCount();
				item.content.timestamp = recentConversation.getTimestamp();
				item.content.senderName = recentConversation.getDisplayName();
				item.content.msgUuid = recentConversation.getText();
				item.content.unreadCount = recentConversation.getMsgCount();
				item.content.extra = recentConversation.getExtra();
				item.content.state = recentConversation.getState();

				ItemDescriptor itemDescriptor = aggregateMessageShowing.getDescriptor(recentConversation.getUnreadCount());

				if (itemDescriptor != null) {
					item.content.previewText = itemDescriptor.getDisplayText(this, recentConversation);
					item.content.previewTextColor = itemDescriptor.getPreviewTextColor(this, recentConversation);
				}

				chatItems.add(item);
			}

			if (chatItems.size() > 1) {
				Collections.sort(chatItems);
			}
		}

		if (dxConversations != null) {
			adapter.setConversations(chatItems);
		} else {
			adapter.setConversations(null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
		ChatListItem conversation = adapter.getConversation(location);
		ChatSession chatSession = conversation.session;
		Intent intent = null;
		if (fromSource == 1) {
			intent = new Intent(getIntent());
		} else {
			intent = new Intent();
			intent.putExtra("backUrl", "back");
		}
		intent.setClass(this, CustomChatActivity.class);
		intent.putExtra(dxIdKey, chatSession);
		startActivity(intent);
	}

	@Subscribe
	public void onChatListChanged(RecentChangeEvent event) {
		CustomListRequest request = new CustomListRequest();
		backgroundBus.post(request);
	}
}
