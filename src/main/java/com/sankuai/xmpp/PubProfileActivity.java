/*
 * Shows a public service account's profile and lets the user follow or unfollow it, add or remove
 * it as a system contact, flag it, switch notifications and open its chat. loadProfile shows any
 * cached vcard and requests a fresh one, whose VcardSaved event reaches busListener and calls
 * showProfile to fill the views and the action button. Clicks post requests on backgroundBus and
 * open progress dialog 2, 3 or 4; the @Subscribe result handlers close that dialog, toast the
 * outcome and refresh the button or flag icon. The button's tag carries the current followed or
 * in-roster state from updateSubscriptionButton to onClick.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.utils.FileSizeFormatter;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;
import com.sankuai.xmpp.utils.ToastUtils;
import com.sankuai.xmpp.views.LinkTextView;

import unnamed.ActivityToolbarHelper;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ConfigController;
import unnamed.ConfigEntry;
import unnamed.ConfigUpdateResult;
import unnamed.ContactItem;
import unnamed.SystemSubscriptionChangeRequest;
import unnamed.PublicServiceVcard;
import unnamed.Subscribe;
import unnamed.ResultStatus;
import unnamed.RosterController;
import unnamed.RosterItemResultEvent;
import unnamed.SubscriptionChangeRequest;
import unnamed.SubscriptionChangeResult;
import unnamed.SubscriptionResultEvent;
import unnamed.SubscriptionService;
import unnamed.UpdateRosterFlagRequest;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardSource;
import unnamed.VcardType;

public class PubProfileActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Id of the public service on show; 0 means none was found in the "pid" extra or in the data
     * URI's dxId parameter.
     */
    long pubId;
    @Inject
    VcardManager vcardController;
    @Inject
    RosterController contactsController;
    @Inject
    SubscriptionService subscriptionController;
    @Inject
    ConfigController configController;
    @Inject
    LinkTextProcessor markupParser;

    /**
     * Last vcard passed to showProfile, null until one arrives. onClick and onCreateDialog read
     * its type, so dialogs 2 and 3 are only opened once it is set.
     */
    PublicServiceVcard profile;

    /**
     * Registered in onStart and unregistered in onStop, so vcard saves update the screen only
     * while it is started. Only a public-service vcard whose id equals pubId is shown; any other
     * save is ignored.
     */
    private Object busListener = new Object() {
        @Subscribe
        public void onVcardUpdated(VcardSaved vcard) {
            VcardBase info = vcard.info;
            if (info != null && info.getVcardId().getId() == pubId && info.getVcardId().getVcardType() == VcardType.PSTYPE) {
                showProfile((PublicServiceVcard) vcard.info);
            }
        }
    };
    private PreferenceHelper imageHelper;
    private TextView nameView;
    private LinkTextView descriptionView;
    private TextView accountView;
    private Button actionButton;
    private ActivityToolbarHelper titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar helper is prepared before super.onCreate and installed only after
        // setContentView has put the layout in place.
        titleBar = new ActivityToolbarHelper(this);
        titleBar.prepare();
        super.onCreate(savedInstanceState);
        pubId = getIntent().getLongExtra("pid", 0);
        // fall back to the dxId query parameter of the data URI
        if (pubId == 0) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                try {
                    // getQueryParameter returns null when dxId is absent, and Long.parseLong(null)
                    // also throws NumberFormatException, so a missing parameter lands in the same
                    // catch.
                    pubId = Long.parseLong(uri.getQueryParameter("dxId"));
                } catch (NumberFormatException e) {
                    // pubId stays 0, loadProfile() finishes the activity
                }
            }
        }
        setContentView(R.layout.profile);
        titleBar.install();
        titleBar.initTitle();
        titleBar.setTitle(R.string.title_profile);
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        imageHelper = PreferenceHelper.getInstance(this);
        nameView = (TextView) findViewById(R.id.name);
        descriptionView = (LinkTextView) findViewById(R.id.info);
        accountView = (TextView) findViewById(R.id.account);
        actionButton = (Button) findViewById(R.id.wechat_prep);
        loadProfile();
    }

    /**
     * Opens the intent given as "backUrl" if there is one, then finishes.
     */
    void goBack() {
        String backUrl = getIntent().getStringExtra("backUrl");
        try {
            // An empty backUrl or the literal "back" just closes the screen with the open/close
            // animation.
            if (TextUtils.isEmpty(backUrl) || TextUtils.equals(backUrl, "back")) {
                finish();
                overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
            } else {
                // backUrl is parsed as an intent URI, then limited to activities accepting the
                // BROWSABLE category, left for the system to resolve with no named component or
                // selector, and stripped of URI read and write grants before launch.
                Intent intent = Intent.parseUri(backUrl, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
        }
    }

    /**
     * Shows the cached vcard at once when there is one, then asks for a fresh copy; the reply
     * comes back as a VcardSaved event to busListener, which calls showProfile again.
     */
    private void loadProfile() {
        if (pubId == 0) {
            finish();
        }
        PublicServiceVcard profile = (PublicServiceVcard) vcardController.getContact(new VcardId(pubId, VcardType.PSTYPE));
        if (profile != null) {
            showProfile(profile);
        }
        vcardController.requestVcard(new VcardId(pubId, VcardType.PSTYPE, true));
    }

    @Override
    protected void onStart() {
        super.onStart();
        uiBus.register(busListener);
    }

    @Override
    protected void onStop() {
        uiBus.unregister(busListener);
        super.onStop();
    }

    /**
     * Can run more than once per load, first with the cached vcard and then with the fresh one.
     * Name, flag icon and button are rewritten each time, while the account line, avatar and
     * description are only set when the vcard has a value, so an empty field keeps what an earlier
     * call showed.
     */
    protected void showProfile(PublicServiceVcard profile) {
        this.profile = profile;
        nameView.setText(vcardController.getDisplayNameOf(profile));
        String account = profile.getSubtitle();
        if (!TextUtils.isEmpty(account)) {
            // Keeps the part before the first '@': "news@host" gives "news", and a subtitle with
            // no '@' is used whole.
            int end = account.indexOf("@") == -1 ? account.length() : account.indexOf("@");
            account = account.substring(0, end);
            accountView.setText(String.format(getResources().getString(R.string.wechat_info), account));
        }
        ImageView avatarView = (ImageView) findViewById(R.id.avatar);
        if (!TextUtils.isEmpty(profile.getEmail())) {
            // The avatar image is taken from the vcard's email field, parsed as a URI.
            avatarView.setImageURI(Uri.parse(profile.getEmail()));
        }
        if (!TextUtils.isEmpty(profile.getNote())) {
            findViewById(R.id.markup_divider).setVisibility(View.VISIBLE);
            markupParser.setPanelVisible(true);
            markupParser.setPanelHeight(Color.WHITE);
            descriptionView.setText(markupParser.process(profile.getNote()));
        }
        // The flag icon follows the system roster entry for pubId, not the vcard.
        ContactItem entry = contactsController.findSystemRosterItem(pubId);
        showStatusIcon(entry);

        updateSubscriptionButton(profile);
    }

    /**
     * The button's text and colours show the current state, and its tag stores that same boolean
     * (followed, or present in the system roster) so onClick can request the opposite. For any
     * other vcard type the button is hidden and its tag is left unset.
     */
    private void updateSubscriptionButton(PublicServiceVcard profile) {
        if (this.profile == null) {
            return;
        }
        if (profile.getType() == VcardSource.SUBSCRITION) {
            boolean litterHelper = subscriptionController.isFollowed(pubId);
            if (litterHelper) {
                actionButton.setText(R.string.action_subtract);
                actionButton.setTextColor(Color.rgb(248, 115, 89));
                actionButton.setBackgroundResource(R.drawable.subtract_button);
            } else {
                actionButton.setText(R.string.action_subscribe);
                actionButton.setTextColor(Color.WHITE);
                actionButton.setBackgroundResource(R.drawable.subscribe_button);
            }
            actionButton.setTag(litterHelper);
        } else if (profile.getType() == VcardSource.SYSTEM) {
            boolean hasEntry = contactsController.containsSystemRosterItem(pubId);
            if (hasEntry) {
                actionButton.setText(R.string.action_delete_contact);
                actionButton.setTextColor(Color.rgb(248, 115, 89));
                actionButton.setBackgroundResource(R.drawable.subtract_button);
            } else {
                actionButton.setText(R.string.btn_add_friend);
                actionButton.setTextColor(Color.WHITE);
                actionButton.setBackgroundResource(R.drawable.subscribe_button);
            }
            actionButton.setTag(hasEntry);
        } else {
            actionButton.setVisibility(View.GONE);
        }
        //Subscription addon views
        findViewById(R.id.addon_view).setVisibility(View.VISIBLE);
        CheckBox notifyBox = (CheckBox) findViewById(R.id.checkbox_notify);
        notifyBox.setChecked(configController.isHelperUidLong(pubId));

    }

    @Subscribe
    public void onSetConfigurationResult(ConfigUpdateResult result) {
        // Only results for the "notify" key, which sendNotifyConfig posts, are reported; other
        // keys are ignored.
        if (result != null && TextUtils.equals("notify", result.key)) {
            if (result.status == ResultStatus.SUCCESS) {
                ToastUtils.showToast(this, R.string.config_success);
            } else {
                ToastUtils.showToast(this, R.string.config_fail);
            }
        }
    }

    @Subscribe
    public void onSubscriptionResponse(SubscriptionChangeResult result) {
        // Only a success for pubId refreshes the button; any other result, including a success for
        // a different uid, shows the failure toast. Both paths close the dialog the request
        // opened: 2 when subscribing, 3 when unsubscribing.
        if (result.status == ResultStatus.SUCCESS && result.uid == pubId) {
            ToastUtils.showToast(this, R.string.config_success);
            if (result.subscribe) {
                removeDialog(2);
            } else {
                removeDialog(3);
            }
            updateSubscriptionButton(profile);
        } else {
            if (result.subscribe) {
                removeDialog(2);
            } else {
                removeDialog(3);
            }
            ToastUtils.showToast(this, R.string.config_fail);
        }
    }

    @Subscribe
    public void onSubscriptionResponse(SubscriptionResultEvent result) {
        // Same handling for the system-roster request, which also refreshes the flag icon because
        // adding or removing the roster entry shows or hides it.
        if (result.status == ResultStatus.SUCCESS && result.uid == pubId) {
            ToastUtils.showToast(this, R.string.config_success);
            if (result.isAdd) {
                removeDialog(2);
            } else {
                removeDialog(3);
            }
            showStatusIcon(contactsController.findSystemRosterItem(pubId));
            updateSubscriptionButton(profile);
        } else {
            if (result.isAdd) {
                removeDialog(2);
            } else {
                removeDialog(3);
            }
            ToastUtils.showToast(this, R.string.config_fail);
        }
    }

    @Subscribe
    public void onSetRosterResult(RosterItemResultEvent result) {
        // Dialog 4 is closed before the id check, so it also closes when the result has no item or
        // is for another item.
        removeDialog(4);
        if (result.item == null || result.item.id != pubId) {
            return;
        }
        switch (result.status) {
            case SUCCESS:
                showStatusIcon(result.item);
                break;
            case ERROR:
                ToastUtils.showToast(this, R.string.operation_failed);
                break;
            default:
                break;
        }
    }

    /**
     * A null entry, meaning pubId is not in the system roster, hides the flag; otherwise the
     * entry's flagged field picks the icon.
     */
    private void showStatusIcon(ContactItem entry) {
        if (entry != null) {
            findViewById(R.id.hotline_flag).setVisibility(View.VISIBLE);
            int icon = entry.flagged ? R.drawable.ic_contact_action_flag : R.drawable.ic_contact_action_unflag;
            ((ImageView) findViewById(R.id.hotline_flag)).setImageResource(icon);
        } else {
            findViewById(R.id.hotline_flag).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hotline_flag:
                // Flag toggling needs an existing roster entry; without one the click does
                // nothing. addIfMissing is the inverse of the current flagged state, and the
                // answer arrives in onSetRosterResult, which closes dialog 4.
                ContactItem entry = contactsController.findSystemRosterItem(pubId);
                if (entry != null) {
                    showDialog(4);
                    UpdateRosterFlagRequest request = new UpdateRosterFlagRequest();
                    request.uid = pubId;
                    request.important = true;
                    request.addIfMissing = !entry.flagged;
                    backgroundBus.post(request);
                }
                break;
            case R.id.avatar:
                // The full-size avatar opens only when the phone field holds a string that
                // FileSizeFormatter.isValidUrl accepts; that string is passed as "picture_url".
                if (profile != null && !TextUtils.isEmpty(profile.getPhone())) {
                    if (FileSizeFormatter.isValidUrl(profile.getPhone())) {
                        Intent showAvatar = new Intent(this, AvatarShowActivity.class);
                        showAvatar.putExtra("picture_url", profile.getPhone());
                        this.startActivity(showAvatar);
                    }
                }
                break;
            case R.id.btn_subscription_2_chat:
                openChat();
                break;
            case R.id.helper_label:
            case R.id.checkbox_notify:
                // The box has already flipped itself when its own click arrives, so true ==
                // checked keeps the new state; a label click leaves the box alone, so false ==
                // checked inverts it. Example: box unchecked, label clicked gives false == false,
                // so true is sent and the box is checked.
                boolean isChecked = (view.getId() == R.id.checkbox_notify) == ((CheckBox) findViewById(R.id.checkbox_notify)).isChecked();
                sendNotifyConfig(pubId, isChecked);
                ((CheckBox) findViewById(R.id.checkbox_notify)).setChecked(isChecked);
                break;
            case R.id.wechat_prep:
                if (profile != null) {
                    boolean flag = true;
                    //提示网络异常
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        Toast.makeText(this, "当前网络异常,无法操作!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (profile.getType() == VcardSource.SUBSCRITION) {
                        SubscriptionChangeRequest request = new SubscriptionChangeRequest();
                        request.uid = pubId;
                        // The tag holds the current state, so the request asks for its opposite: a
                        // followed account (tag true) posts subscribe=false and then opens dialog
                        // 3, an unfollowed one posts true and opens dialog 2.
                        request.subscribe = !(Boolean) actionButton.getTag();
                        backgroundBus.post(request);
                        flag = request.subscribe;
                    } else if (profile.getType() == VcardSource.SYSTEM) {
                        SystemSubscriptionChangeRequest request = new SystemSubscriptionChangeRequest();
                        request.uid = pubId;
                        request.subscribe = !(Boolean) actionButton.getTag();
                        backgroundBus.post(request);
                        flag = request.subscribe;
                    }
                    if (flag) {
                        showDialog(2);
                    } else {
                        showDialog(3);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The uid is sent as a decimal string and the value as "true" or "false"; the outcome comes
     * back through onSetConfigurationResult.
     */
    private void sendNotifyConfig(long uid, boolean checked) {
        ConfigEntry entry = new ConfigEntry();
        entry.uid = String.valueOf(uid);
        entry.key = "notify";
        entry.value = checked ? "true" : "false";
        backgroundBus.post(entry);
    }

    private void openChat() {
        // The session is passed to PubChatActivity under the "dxId" extra; FLAG_ACTIVITY_CLEAR_TOP
        // reuses a chat screen already in the task and closes the activities above it.
        ChatSession chatSession = new ChatSession(this.pubId, 0L, 0L, ChatType.pubchat, (short) 1);
        chatSession.setCategory(3);

        Intent msgIntent = new Intent();
        msgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putSerializable("dxId", chatSession);
        msgIntent.putExtras(bundle);
        msgIntent.setClass(this, PubChatActivity.class);
        startActivity(msgIntent);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 2 is subscribe or add contact, 3 is unsubscribe or delete contact, 4 is a roster flag
        // update. Cases 2 and 3 read profile's type for the message, so profile must be non-null;
        // a type other than SUBSCRITION or SYSTEM gets no message.
        switch (id) {
            case 2: {
                ProgressDialog subscribeDialog = new ProgressDialog(this, R.style.WhiteProgressDialog);
                if (profile.getType() == VcardSource.SUBSCRITION) {
                    subscribeDialog.setMessage(getString(R.string.subscription_requesting));
                } else if (profile.getType() == VcardSource.SYSTEM) {
                    subscribeDialog.setMessage(getString(R.string.add_contact_requesting));
                }
                return subscribeDialog;
            }
            case 3: {
                ProgressDialog subscribeDialog = new ProgressDialog(this, R.style.WhiteProgressDialog);
                if (profile.getType() == VcardSource.SUBSCRITION) {
                    subscribeDialog.setMessage(getString(R.string.unsubscribing));
                } else if (profile.getType() == VcardSource.SYSTEM) {
                    subscribeDialog.setMessage(getString(R.string.delete_contact_requesting));
                }
                return subscribeDialog;
            }
            case 4: {
                ProgressDialog subscribeDialog = new ProgressDialog(this, R.style.WhiteProgressDialog);
                subscribeDialog.setMessage(getString(R.string.update_roster_requesting));
                return subscribeDialog;
            }
            default:
                return super.onCreateDialog(id);

        }
    }
}
