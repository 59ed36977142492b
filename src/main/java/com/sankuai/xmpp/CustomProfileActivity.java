/*
 * Shows a public-service profile card and lets the user open its chat or toggle its notifications.
 * onCreate resolves the profile id from the "pid" extra or the "dxId" query parameter, then asks
 * VcardManager for the vcard. The reply arrives on uiBus as a VcardSaved event, which
 * vcardListener receives only between onStart and onStop, and showProfile fills the views from it.
 * The notify checkbox and row post a ConfigEntry on backgroundBus, and onSetConfigurationResult
 * toasts the outcome.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.views.LinkTextView;

import unnamed.ActivityToolbarHelper;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ConfigController;
import unnamed.ConfigEntry;
import unnamed.ConfigUpdateResult;
import unnamed.Subscribe;
import unnamed.PublicServiceVcard;
import unnamed.ResultStatus;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardSource;
import unnamed.VcardType;

public class CustomProfileActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Zero means no usable id; loadProfile calls finish when it stays zero.
	 */
	long profileId;
	/**
	 * Set only by showProfile, so it stays null until a matching vcard has arrived.
	 */
	PublicServiceVcard profile;

	private TextView nameView;
	private LinkTextView descView;
	private TextView accountView;

	@Inject ConfigController configController;
	@Inject LinkTextProcessor markupParser;
	@Inject VcardManager vcardController;
	private ActivityToolbarHelper titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helper hooks in on both sides of content setup: beforeSetContentView runs before
		// super.onCreate, and afterSetContentView runs after setContentView.
		titleBar = new ActivityToolbarHelper(this);
		titleBar.beforeSetContentView();
		super.onCreate(savedInstanceState);
		profileId = getIntent().getLongExtra("pid", 0);
		// Fallback for launches by URI: a missing or non-numeric "dxId" leaves the id at 0.
		if (profileId==0) {
			Uri uri = getIntent().getData();
			if (uri != null) {
					String name  = uri.getQueryParameter("dxId");
				try {
					profileId = Long.parseLong(name);
				} catch (NumberFormatException e) {
					profileId = 0;
				}
			}
		}

		setContentView(2130968662);
		findViewById(R.id.btn_settings).setVisibility(View.GONE);
		findViewById(R.id.help_btnsize).setVisibility(View.GONE);
		titleBar.afterSetContentView();
		titleBar.showLeftButton();
		titleBar.setLeftText(2131231390);
        titleBar.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goBack();
			}
		});

		nameView = (TextView) findViewById(R.id.txt_name);
		descView = (LinkTextView) findViewById(R.id.txt_desc);
		accountView = (TextView)findViewById(R.id.txt_account);
		loadProfile();
	}

	void goBack(){
		// A non-empty value other than "back" is parsed as an intent URI and started before this
		// screen closes.
		String backUrl = getIntent().getStringExtra("backUrl");
		try {
			// 为空或者back来的就按默认返回处理
			if (TextUtils.isEmpty(backUrl) || TextUtils.equals(backUrl, "back")) {
				finish();
				overridePendingTransition(2131034132, 2131034137);
			} else {
				Intent intent = Intent.parseUri(backUrl, 0);
				startActivity(intent);
				finish();
				overridePendingTransition(2131034132, 2131034137);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			overridePendingTransition(2131034132, 2131034137);
		}
	}

	private void loadProfile() {
		if (profileId == 0) {
			finish();
		}
		// Fire-and-forget: the vcard comes back later as a VcardSaved event handled by
		// vcardListener.
		vcardController.requestVcard(new VcardId(profileId, VcardType.PSTYPE));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with the unregister in onStop, so profile updates reach the views only while the
		// activity is started.
		uiBus.register(vcardListener);
	}

	@Override
	protected void onStop() {
		uiBus.unregister(vcardListener);
		super.onStop();
	}

	protected void showProfile(PublicServiceVcard profile) {
		this.profile = profile;
		nameView.setText(vcardController.getDisplayNameOf(profile));
		String accountName = profile.getSubtitle();
		if(!TextUtils.isEmpty(accountName)) {
			// The subtitle is cut at the first '@'; for example "helper@host" becomes "helper",
			// and a value with no '@' is kept whole.
			int end = accountName.indexOf("@");
			if (end == -1) end = accountName.length();
			accountName = accountName.substring(0, end);
			accountView.setText(String.format(getResources().getString(2131231119),accountName));
		}
		SimpleDraweeView logoView = (SimpleDraweeView) findViewById(R.id.img_logo);
		if (!TextUtils.isEmpty(profile.getEmail())) {
			// The vcard's email field holds the logo address here and is loaded as an image URI.
			logoView.setImageURI(Uri.parse(profile.getEmail()));
		}
		if (!TextUtils.isEmpty(profile.getNote())) {
			findViewById(R.id.introdution).setVisibility(View.VISIBLE);
			markupParser.setPanelVisible(true);
			markupParser.setPanelHeight(Color.WHITE);
			descView.setText(markupParser.process(profile.getNote()));
		}
		findViewById(R.id.more_help_layout).setVisibility(View.VISIBLE);
		CheckBox notifyCheck = (CheckBox) findViewById(R.id.public_service_help_notify_check);
		// The checkbox starts from the stored config for this id, not from any earlier click.
		notifyCheck.setChecked(configController.isHelperUidLong(profileId));
	}

	@Subscribe
	public void onSetConfigurationResult(ConfigUpdateResult result) {
		// Only results for the "notify" key written by setNotify are reported; others are ignored.
		if (result != null && TextUtils.equals("notify", result.key)) {
			if (result.resultCode == ResultStatus.SUCCESS) {
				Toast.makeText(this, 2131230848, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, 2131230847, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.open_chat:
				openChat();
				break;
			case R.id.notify:
			case R.id.public_service_help_notify_check:
				// A click on the checkbox has already toggled it, so notify equals its new state;
				// a click on the "notify" row reads false == isChecked, which inverts the box,
				// e.g. checked gives false.
				boolean notify = (v.getId() == R.id.public_service_help_notify_check) == ((CheckBox) findViewById(R.id.public_service_help_notify_check)).isChecked();
				setNotify(profileId, notify);
				((CheckBox) findViewById(R.id.public_service_help_notify_check)).setChecked(notify);
				break;
		}
	}

	private void setNotify(long uid, boolean notify) {
		ConfigEntry entry = new ConfigEntry();
		entry.uid = String.valueOf(uid);
		entry.key = "notify";
		entry.value = notify ? "true" : "false";
		// The write happens off the UI thread; its outcome comes back as a ConfigUpdateResult.
		backgroundBus.post(entry);
	}

	private void openChat() {
		ChatSession chatSession = new ChatSession(profileId, 0, 0, ChatType.pubchat,
				(short) 1);
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing chat activity instead of stacking a new
		// one, and the session travels as a Serializable under "dxId".
		chatSession.setFlag(0x01);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle extras = new Bundle();
		extras.putSerializable("dxId", chatSession);
		intent.putExtras(extras);
		intent.setClass(CustomProfileActivity.this, MergerCustomChatActivity.class);
		startActivity(intent);
	}

	// receive vcard
	private Object vcardListener = new Object() {
		@Subscribe
		public void onVcardUpdated(VcardSaved event) {
			// Events for other ids or other vcard types are dropped, since the bus carries every
			// saved vcard.
			if (event.info != null && event.info.getVcardId().getId() == profileId) {
				if (event.info.getVcardId().getVcardType() == VcardType.PSTYPE) {
					showProfile((PublicServiceVcard) event.info);
				}
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Both dialog ids read profile, so they must only be shown after showProfile has run;
			// a type other than SUBSCRITION or SYSTEM leaves the message blank.
			case 2:
				ProgressDialog dialogSubscribe = new ProgressDialog(this, 2131361990);
				dialog = dialogSubscribe;
				if (profile.getType() == VcardSource.SUBSCRITION) {
					dialogSubscribe.setMessage(getString(2131231130));
				} else if (profile.getType() == VcardSource.SYSTEM) {
					dialogSubscribe.setMessage(getString(2131231123));
				}
				break;
			case 3:
				ProgressDialog dialogUnsubscribe = new ProgressDialog(this, 2131361990);
				dialog = dialogUnsubscribe;
				if (profile.getType() == VcardSource.SUBSCRITION) {
					dialogUnsubscribe.setMessage(getString(2131231155));
				} else if (profile.getType() == VcardSource.SYSTEM) {
					dialogUnsubscribe.setMessage(getString(2131231147));
				}
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

}
