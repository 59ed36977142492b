/*
 * Shows one user's profile screen, with actions to add or remove them as a contact, star them, set
 * an alias, place calls, send messages or open a chat. The user's uid comes from an intent extra
 * or the intent data. loadProfile reads the cached vcards for that user and for the signed-in user
 * and requests a fresh copy, then renders it through showProfile or a placeholder. VcardSaved
 * events that reach vcardListener while the activity is started render the profile again. Roster
 * changes are posted to backgroundBus behind a progress dialog, and the result handlers remove
 * that dialog, show a toast and refresh the view.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.utils.ClipboardUtils;
import com.sankuai.xmpp.utils.ForegroundTracker;
import com.sankuai.xmpp.utils.MiscUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;
import com.sankuai.xmpp.utils.ToastUtils;
import com.sankuai.xmpp.views.ActionSheetDialog;
import com.sankuai.xmpp.views.NameTextView;
import com.sankuai.xmpp.views.OnItemSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AddRosterItemRequest;
import unnamed.AppApiUrls;
import unnamed.AppConfigController;
import unnamed.ActivityToolbarHelper;
import unnamed.ChatType;
import unnamed.ChatSession;
import unnamed.ContactItem;
import unnamed.DeleteRosterItemRequest;
import unnamed.DeleteRosterItemResultEvent;
import unnamed.EmptyRosterEvent;
import unnamed.StatisticsTrackerProvider;
import unnamed.PhoneCallRequest;
import unnamed.ResultStatus;
import unnamed.RosterController;
import unnamed.RosterItemResultEvent;
import unnamed.RosterResultEvent;
import unnamed.Subscribe;
import unnamed.UpdateRosterFlagRequest;
import unnamed.UserVcard;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardKey;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardStatus;
import unnamed.VcardType;

public class ProfileActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Supplies isFreeCallOpen, one of the gates updateCallButton checks before it shows the call
     * button.
     */
    @Inject
    private AppConfigController mAppConfigController;
    /**
     * Id of the profile being shown; 0 means none was found and the activity finishes.
     */
    long userId;
    /**
     * Created on first use by showMoreOptions and kept, so later taps show the same sheet again.
     */
    ActionSheetDialog actionDialog;

    /**
     * The vcard last rendered by showProfile; click handlers and the call and SMS paths read it,
     * and it stays null while only the placeholder is shown.
     */
    UserVcard profileVCard;

    /**
     * The signed-in user's vcard, set by loadProfile; updateCallButton and startPhoneCall read its
     * job title as the caller's number.
     */
    UserVcard myVCard;

    @Inject
    ForegroundTracker dxAppStateManager;

    @Inject
    private RosterController contactsController;

    @Inject
    private VcardManager vcardController;

    /**
     * Registered only between onStart and onStop. It renders a saved vcard only when the id equals
     * userId and the type is UTYPE, so updates for other users or other vcard types are ignored.
     */
    private Object vcardListener = new Object() {
        @Subscribe
        public void onVcardUpdated(VcardSaved event) {
            VcardBase vCardBase = event.info;
            if (vCardBase != null && vCardBase.getVcardId().getId() == userId && vCardBase.getVcardId().getVcardType() == VcardType.UTYPE) {
                showProfile((UserVcard) vCardBase);
            }
        }
    };

    /**
     * Read by updateCallButton for the "phone_call_verify" flag, which defaults to false when
     * unset.
     */
    private PreferenceHelper prefs;
    private ActivityToolbarHelper titleBar;

    /**
     * The uid comes from the "uid" long extra. If that is 0, it falls back to the "uid" query
     * parameter of the intent data, and a value that does not parse leaves it at 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The toolbar helper is called before super.onCreate and again after setContentView; keep
        // that order when moving setup code.
        titleBar = new ActivityToolbarHelper(this);
        titleBar.beforeSetContentView();
        super.onCreate(savedInstanceState);
        userId = getIntent().getLongExtra("uid", 0);
        // Example: the extra is missing and the data carries uid=42, so userId becomes 42. With
        // uid=abc the parse throws, the exception is swallowed and userId stays 0.
        if (userId == 0) {
            // try to parse uid from the intent data
            Uri intentData = getIntent().getData();
            if (intentData != null) {
                String uri = intentData.getQueryParameter("uid");
                if (uri != null) {
                    try {
                        userId = Long.valueOf(uri);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
        if (userId == 0) {
            finish();
        }

        setContentView(R.layout.profile_activity);
        titleBar.afterSetContentView();
        titleBar.setupBackButton();
        titleBar.setTitle(R.string.profile);
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // prefs must be set before loadProfile, because loadProfile can reach updateCallButton,
        // which reads it.
        prefs = PreferenceHelper.getInstance(this);
        loadProfile();

    }

    /**
     * Registering here and unregistering in onStop means background vcard updates do not touch the
     * views while the activity is stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        uiBus.register(this.vcardListener);
    }

    @Override
    protected void onStop() {
        uiBus.unregister(this.vcardListener);
        super.onStop();
    }


    /**
     * With a backUrl that is neither empty nor "back", the URL is parsed as an intent URI and
     * started before this activity finishes. Component and selector are cleared, so the target is
     * resolved from the intent's action and data. The URI grant flags are stripped. A parse or
     * start failure falls through to a plain finish. All three paths use the same slide-out
     * animation.
     */
    void goBack() {
        // handle back url
        String backUrl = getIntent().getStringExtra("backUrl");
        try {
            if (!TextUtils.isEmpty(backUrl) && !TextUtils.equals(backUrl, "back")) {
                Intent backIntent = Intent.parseUri(backUrl, 0);
                backIntent.setComponent(null);
                backIntent.setSelector(null);
                backIntent.setFlags(backIntent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                startActivity(backIntent);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } else {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Any EmptyRosterEvent reloads the whole profile, so the contact button and star reflect the
     * emptied roster.
     */
    @Subscribe
    public void updateRoster(EmptyRosterEvent event) {
        loadProfile();
    }

    /**
     * Reloads first so the button shows the new roster state, then removes the progress dialog
     * opened by the delete click. A null event or any status other than SUCCESS or TIMEOUT counts
     * as a failure.
     */
    @Subscribe
    public void deleteRoster(DeleteRosterItemResultEvent event) {
        loadProfile();
        removeDialog(DIALOG_DEL_ROSTER);
        if (event != null && ResultStatus.SUCCESS.equals(event.status)) {
            ToastUtils.showToast(this, R.string.delete_success);
        } else if (null != event && ResultStatus.TIMEOUT.equals(event.status)) {
            ToastUtils.showToast(this, R.string.delete_time_out);
        } else {
            ToastUtils.showToast(this, R.string.delete_failed);
        }
    }

    /**
     * Only posts the request; the outcome arrives later as a DeleteRosterItemResultEvent handled
     * by deleteRoster.
     */
    void deleteContact(final long uid) {
        DeleteRosterItemRequest request = new DeleteRosterItemRequest();
        request.uid = uid;
        backgroundBus.post(request);
    }

    /**
     * Both vcards are read from the cache first. Without the signed-in user's own vcard, the
     * screen cannot decide whether to show the call button, so it requests that vcard and closes
     * instead of rendering.
     */
    private void loadProfile() {
        UserVcard chatUserInfo = (UserVcard) vcardController.getContact(new VcardId(userId, VcardType.UTYPE));
        myVCard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
        if (myVCard == null) {
            vcardController.requestVcard(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
            finish();
            return;
        }

        // A fresh copy is requested even when a cached one exists (third argument true). The reply
        // comes back as VcardSaved through vcardListener and re-runs showProfile.
        vcardController.requestVcard(new VcardId(userId, VcardType.UTYPE, true));
        if (chatUserInfo != null) {
            showProfile(chatUserInfo);
        } else {
            showPlaceholderProfile();
        }
    }

    /**
     * Used while no cached vcard exists: hides the detail panel and the contact button, shows the
     * default avatar and the numeric uid as the name.
     */
    private void showPlaceholderProfile() {
        findViewById(R.id.profile_panel_item_2).setVisibility(View.GONE);
        ((SimpleDraweeView) findViewById(R.id.icon)).setImageURI(Uri.parse("res://com.sankuai.xmpp/" + R.drawable.duoxie_dx_img_normal_avatar));
        ((TextView) findViewById(R.id.name)).setText(String.valueOf(userId));
        findViewById(R.id.button).setVisibility(View.GONE);
    }


    /**
     * Called both from loadProfile and from vcardListener, so each call must reset every view it
     * touches. Any view left untouched on an early return keeps whatever an earlier call set.
     */
    protected void showProfile(UserVcard chatUserInfo) {
        // vcard.status == 3 时，直接关闭当前页面
        if (chatUserInfo.getStatus() == 3) {
            finish();
            return;
        }
        // Stored before rendering, so click handlers see the same vcard the screen shows.
        profileVCard = chatUserInfo;
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(chatUserInfo.getName());

        SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.icon);
        Uri uriPath;
        // A non-empty getEmail value is used directly as the avatar image URI. Otherwise a bundled
        // drawable is chosen from status 0 versus other values and type 2 versus other values,
        // giving four possible defaults.
        if (!TextUtils.isEmpty(chatUserInfo.getEmail())) {
            if (chatUserInfo.getType() == 2) {
                // 女
            }
            uriPath = Uri.parse(chatUserInfo.getEmail());
        } else {
            if (chatUserInfo.getStatus() == 0) {
                // 未激活
                if (chatUserInfo.getType() == 2) {
                    // 女
                    uriPath = Uri.parse("res://com.sankuai.xmpp/" + R.drawable.duoxie_dx_img_normal_avatar_un_woman);
                } else {
                    uriPath = Uri.parse("res://com.sankuai.xmpp/" + R.drawable.duoxie_dx_img_normal_avatar_un);
                }
            } else {
                if (chatUserInfo.getType() == 2) {
                    // 女
                    uriPath = Uri.parse("res://com.sankuai.xmpp/" + R.drawable.duoxie_dx_img_normal_avatar_woman);
                } else {
                    uriPath = Uri.parse("res://com.sankuai.xmpp/" + R.drawable.duoxie_dx_img_normal_avatar);
                }
            }
        }
        imageView.setImageURI(uriPath);

        // The detail panels are shown only when getAccountType is non-zero and equals this vcard's
        // flags. Otherwise the method stops after name and avatar, and the panels keep their
        // previous visibility, which the placeholder leaves as GONE.
        long ssoLoginUid = DxContext.getInstance().getAccountType();
        if (ssoLoginUid == 0 || ssoLoginUid != chatUserInfo.getFlags()) {
            return;
        }
        findViewById(R.id.profile_panel_item_2).setVisibility(View.VISIBLE);

        // info in profile
        String subtitle = chatUserInfo.getSubtitle();
        if (subtitle != null) {
            TextView companyText = (TextView) findViewById(R.id.company);
            // With an "@", only the text before the first "@" goes into the subtitle format
            // string. Example: "abc@xyz" is shown through R.string.subtitle with "abc".
            if (subtitle.contains("@")) {
                companyText.setText(getString(R.string.subtitle, subtitle.split("@")[0]));
            } else {
                companyText.setText(subtitle);
            }

        }
        // hide job title
        TextView mobileNumber = (TextView) findViewById(R.id.mobile);
        View title_panel = findViewById(R.id.title_panel);
        title_panel.setVisibility(View.GONE);
        View title_divider = findViewById(R.id.title_divider);
        title_divider.setVisibility(View.GONE);
        // Compares the viewed uid with the signed-in uid; it decides the "你" pronoun below.
        boolean isSelf = (userId == DxContext.getInstance().getUid());
        mobileNumber.setVisibility(View.VISIBLE);
        // The job title field holds the phone number on this screen. A whitespace-only value
        // counts as unset.
        if (!TextUtils.isEmpty(chatUserInfo.getJobTitle()) && !TextUtils.isEmpty(chatUserInfo.getJobTitle().trim())) {
            StringBuilder builder = new StringBuilder();
            String phone = chatUserInfo.getJobTitle().trim();
            // Values of at least six characters are masked to their first three characters.
            // Example: "13812345678" becomes "138 **** ****", while "12345" is shown in full. The
            // panel becomes clickable so the number can be fetched.
            if (phone.length() < 6) {
                builder.append(phone);
            } else {
                builder.append(phone.substring(0, 3)).append(" **** ****");
            }
            mobileNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.duoxie_dx_personal_more), null);
            mobileNumber.setText(builder.toString());
            findViewById(R.id.mobile_panel).setClickable(true);
        } else {
            // With no number, a pronoun is prefixed to the not-set text: "你" on your own profile;
            // otherwise "她" for type 2, "他" for type 1 and "TA" for any other type. The panel is
            // made unclickable.
            StringBuilder builder = new StringBuilder();
            if (isSelf) {
                builder.append("你");
            } else {
                if (2 == chatUserInfo.getType()) {
                    builder.append("她");
                } else if (1 == chatUserInfo.getType()) {
                    builder.append("他");
                } else {
                    builder.append("TA");
                }
            }
            builder.append(getResources().getString(R.string.not_set));
            mobileNumber.setText(builder.toString());
            findViewById(R.id.mobile_panel).setClickable(false);
            mobileNumber.setCompoundDrawables(null, null, null, null);
        }

        TextView companyname = (TextView) findViewById(R.id.company_name);
        if (!TextUtils.isEmpty(chatUserInfo.getDepartment())) {
            companyname.setText(chatUserInfo.getDepartment());
            findViewById(R.id.company_name_panel).setVisibility(View.VISIBLE);
            findViewById(R.id.company_name_divider).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.company_name_panel).setVisibility(View.GONE);
            findViewById(R.id.company_name_divider).setVisibility(View.GONE);
        }

        TextView addressText = (TextView) findViewById(R.id.profile_address);
        addressText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(chatUserInfo.getAddress())) {
            // The address goes through the injected LinkTextProcessor, so its returned text, not
            // the raw string, is what the view shows.
            markupParser.setPanelVisible(true);
            markupParser.setPanelHeight(Color.WHITE);
            addressText.setText(markupParser.process(chatUserInfo.getAddress()));
        } else {
            addressText.setText(R.string.empty_hint);
        }

        TextView org_idProfile = (TextView) findViewById(R.id.org_id);
        // org_id and extension are only written when non-empty, so an earlier value stays visible
        // if a later vcard has these fields empty.
        if (!TextUtils.isEmpty(chatUserInfo.getOrgId())) {
            org_idProfile.setText(chatUserInfo.getOrgId());
        }

        TextView extensionProfile = (TextView) findViewById(R.id.extension);
        if (!TextUtils.isEmpty(chatUserInfo.getExtension())) {
            extensionProfile.setText(chatUserInfo.getExtension());
        }

        //创建人
        View createProfile = findViewById(R.id.create);
        NameTextView nameTextView = (NameTextView) findViewById(R.id.name_create);

        // getCreateTime is used as a user id here: it is passed to the name view, compared with
        // the signed-in uid, and opened as a chat by the create row. -1 and 0 hide the row.
        long createTime = chatUserInfo.getCreateTime();
        if (createTime == -1 || createTime == 0) {
            createProfile.setVisibility(View.GONE);
            createProfile.setClickable(false);
            nameTextView.setCompoundDrawables(null, null, null, null);
        } else {
            createProfile.setVisibility(View.VISIBLE);
            nameTextView.setTarget(chatUserInfo.getCreateTime(), VcardType.UTYPE);
            // The creator row is tappable, with an arrow, only when the creator is someone other
            // than the signed-in user.
            if (profileVCard.getCreateTime() != DxContext.getInstance().getUid()) {
                nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.duoxie_dx_more), null);
                createProfile.setClickable(true);
            } else {
                createProfile.setClickable(false);
                nameTextView.setCompoundDrawables(null, null, null, null);

            }
        }
        // The chat button panel is hidden on your own profile.
        if (userId == DxContext.getInstance().getUid()) {
            findViewById(R.id.button_panel).setVisibility(View.GONE);
        } else {
            findViewById(R.id.button_panel).setVisibility(View.VISIBLE);
        }
        // updateCallButton reads myVCard, which loadProfile sets before it reaches showProfile.
        updateCallButton(chatUserInfo);

        findViewById(R.id.gray_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.mobile_panel).setVisibility(View.VISIBLE);
        findViewById(R.id.mobile_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.company_panel).setVisibility(View.VISIBLE);
        findViewById(R.id.company_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.address_panel).setVisibility(View.VISIBLE);
        // The inner divider follows the create row, so it is hidden exactly when that row is.
        findViewById(R.id.inner_divider).setVisibility(createProfile.getVisibility());
        // 按性别显示标识
        if (chatUserInfo.getType() == 1) {
            setRightDrawable(name, R.drawable.duoxie_dx_label_friend);
        } else if (chatUserInfo.getType() == 2) {
            setRightDrawable(name, R.drawable.duoxie_dx_mobilephone);
        } else {
            name.setCompoundDrawables(null, null, null, null);
        }
        // The roster item may be null for a user who is not a contact; updateContactState handles
        // that by hiding the alias and star.
        ContactItem item = contactsController.findRosterItem(userId);
        updateContactState(item);
    }

    // 同步Vcard 使用
    private void requestVCardRefresh() {
        // Posts a VcardKey for this uid on backgroundBus. The mobile_panel click uses it when no
        // number has been received yet.
        VcardKey request = new VcardKey();
        request.uid = userId;
        backgroundBus.post(request);
    }

    /**
     * The checks run in order, and only the last branch shows the button. The viewed user must not
     * be yourself, free calling must be enabled, both you and the viewed user must have a
     * non-blank job title, and the "phone_call_verify" preference must be true.
     */
    private void updateCallButton(UserVcard vcard) {
        // 自己的资料页不显示免费电话按钮
        if (userId == DxContext.getInstance().getUid()) {
            hideCallButton();
        } else if (!mAppConfigController.isFreeCallOpen()) {
            hideCallButton();
        } else if (TextUtils.isEmpty(vcard.getJobTitle()) || TextUtils.isEmpty(vcard.getJobTitle().trim()) || TextUtils.isEmpty(myVCard.getJobTitle()) || TextUtils
                .isEmpty(myVCard.getJobTitle().trim())) {
            hideCallButton();
        } else if (prefs.getBoolean("phone_call_verify", false)) {
            showCallButton();
        } else {
            hideCallButton();
        }
    }

    /**
     * Visibility and clickability change together, and only when the state actually differs.
     * showCallButton and hideCallButton therefore stay idempotent across repeated showProfile
     * calls.
     */
    private void showCallButton() {
        Button button = (Button) findViewById(R.id.call);
        if (button.getVisibility() != View.VISIBLE) {
            button.setVisibility(View.VISIBLE);
            button.setClickable(true);
        }
    }

    private void hideCallButton() {
        Button button = (Button) findViewById(R.id.call);
        if (button.getVisibility() != View.GONE) {
            button.setVisibility(View.GONE);
            button.setClickable(false);
        }
    }

    // 撮出号码
    private String extractPhoneNumber(UserVcard contact) {
        // Returns null for a null contact or an empty job title, and also when no part of the
        // trimmed text matches.
        if (contact == null || TextUtils.isEmpty(contact.getJobTitle())) {
            return null;
        }
        String phoneNumber = null;
        String text = contact.getJobTitle().trim();
        // The first branch matches 11 digits starting with 1 whose second character is from the
        // bracket class. The second matches an optional 3 or 4 digit prefix with an optional dash,
        // followed by 7 or 8 digits. Example: "tel 13812345678" yields "13812345678".
        String regEx = "(1[3|5|4|7|8|][0-9]{9})|(\\d{4}-?|\\d{3}-?)?(\\d{8}|\\d{7})";
        Matcher matcher = Pattern.compile(regEx).matcher(text);
        List<String> result = new ArrayList<String>();
        // Every match is collected, but only the first one is returned.
        while (matcher.find()) {
            result.add(text.substring(matcher.start(), matcher.end()));
        }
        if (result.size() > 0) {
            phoneNumber = result.get(0);
        }
        return phoneNumber;
    }

    // 开始打电话
    private void startPhoneCall() {
        // Both numbers come from job titles through extractPhoneNumber. If either is missing,
        // nothing is posted and only a toast is shown.
        PhoneCallRequest request = new PhoneCallRequest();
        request.callPhone = extractPhoneNumber(myVCard);
        request.calledPhone = extractPhoneNumber(profileVCard);
        boolean validate = (!TextUtils.isEmpty(request.callPhone) && !TextUtils.isEmpty(request.calledPhone));
        if (!validate) {
            ToastUtils.showToast(this, R.string.phone_number_emty);
        } else {
            // The request carries both vcard ids and is posted before the call screen opens; that
            // screen gets the called uid and "ProfileActivity" as its "from" extra.
            request.unusedId = myVCard.getVcardId().getId();
            request.calledUid = profileVCard.getVcardId().getId();
            backgroundBus.post(request);
            Intent intent = new Intent(this, PhoneCallActicity.class);
            intent.putExtra("from", "ProfileActivity");
            intent.putExtra("uid", profileVCard.getVcardId().getId());
            startActivity(intent);
        }
    }

    /**
     * Called with the roster item from showProfile, or with the item from a successful star
     * update. Button, alias and star are all recomputed, so the method can be called repeatedly.
     */
    private void updateContactState(ContactItem item) {
        Button button = (Button) findViewById(R.id.button);
        if (userId == DxContext.getInstance().getUid()) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            // Membership is read from the roster controller rather than from item, so the button
            // text can change even when item is null.
            if (contactsController.containsRosterItem(userId)) {
                button.setText(R.string.profile_del_contact);
                button.setTextColor(Color.rgb(0xf8, 0x73, 0x59));
                button.setBackgroundResource(R.drawable.duoxie_dx_btn_red_shape_selector);
            } else {
                button.setText(R.string.profile_add_contact);
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(R.drawable.duoxie_dx_btn_green_shape_selector);
            }
        }
        TextView alias = (TextView) findViewById(R.id.alias);
        if (userId == DxContext.getInstance().getUid()) {
            alias.setVisibility(View.GONE);
        } else {
            if (item != null) {
                alias.setVisibility(View.VISIBLE);
                // The alias label is always shown for a roster item; the alias text is appended
                // only when non-empty.
                if (!TextUtils.isEmpty(item.alias)) {
                    alias.setText(this.getString(R.string.alias) + item.alias);
                } else {
                    alias.setText(this.getString(R.string.alias));
                }
            } else {
                alias.setVisibility(View.GONE);
            }
        }

        ImageView star = (ImageView) findViewById(R.id.star);
        // The star is shown only for roster items, red when flagged and gray otherwise.
        if (item != null) {
            star.setVisibility(View.VISIBLE);
            star.setImageResource(item.flagged ? R.drawable.duoxie_dx_lable_red : R.drawable.duoxie_dx_lable_gray);
        } else {
            star.setVisibility(View.GONE);
        }
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the bounds are set first, from
     * the minimum width and height. Without them the icon would not appear.
     */
    private void setRightDrawable(TextView target, int resId) {
        Drawable right = getResources().getDrawable(resId);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        target.setCompoundDrawables(null, null, right, null);
    }

    /**
     * Replies for other uids are ignored. The status is stored as the vcard's level, which the
     * mobile_panel click later passes to handleCallResult. A non-empty url replaces both
     * mobileNumber and the job title. An empty url leaves the previous mobileNumber, possibly
     * null, to be used.
     */
    @Subscribe
    public void onMobileNumberResponse(VcardStatus res) {
        if (res.uid == userId) {
            profileVCard.setLevel(res.status);
            if (!TextUtils.isEmpty(res.url)) {
                mobileNumber = res.url;
                profileVCard.setJobTitle(res.url);
            }
            handleCallResult(res.status, mobileNumber);
        }
    }

    /**
     * Item positions 0, 1 and 2 map to call, copy and add-to-contacts, so the order of
     * R.array.phone_call_dialog must match the switch.
     */
    private void showCallOptions(final String phoneNumber) {
        final ActionSheetDialog dialog = new ActionSheetDialog(ProfileActivity.this);
        dialog.setTitle(phoneNumber);
        dialog.setItems(getResources().getStringArray(R.array.phone_call_dialog));
        dialog.setOnItemSelectListener(new OnItemSelectListener() {

            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        // 拨打电话
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        // Starts a direct call. If the app is still in the foreground 500 ms
                        // later, the dialer is opened with the same number instead.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // The application context is captured for the delayed foreground check so
                        // the runnable does not depend on the dialog.
                        final Context context = ProfileActivity.this.getApplicationContext();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 延时0.5s 如果还在前台，说明call取消了，改为打开拨号界面
                                if (MiscUtils.isAppOnForeground(context)) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }
                        }, 500);
                        break;
                    case 1:
                        // 复制号码
                        ClipboardUtils.copyToClipboard(ProfileActivity.this, phoneNumber);
                        ToastUtils.showToast(ProfileActivity.this, R.string.copy_success);
                        break;
                    case 2:
                        // Opens the system contact insert screen prefilled with the number and the
                        // profile name. Any exception from building or starting it is swallowed.
                        try {
                            Intent addIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                            addIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                            addIntent.putExtra(ContactsContract.Intents.Insert.NAME, profileVCard.getName());
                            startActivity(addIntent);
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
                // Every item, including unknown positions, dismisses the sheet afterwards.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Status comes from VcardStatus or the stored vcard level. 0 only shows a toast, and -1 opens
     * an alert whose positive button loads the appeal URL in WebViewActivity. Any other value
     * shows the call options, or a toast when no number is known.
     */
    private void handleCallResult(int status, String number) {
        switch (status) {
            case 0:
                // 普通用户
                ToastUtils.showToast(this, R.string.not_suport_free_call);
                break;
            case -1:
                // 认证未通过
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert)
                        .setMessage(R.string.vcard_un_passed)
                        .setPositiveButton(R.string.appeal, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(ProfileActivity.this, WebViewActivity.class);
                                String url = AppApiUrls.getAppealUrl();
                                intent.putExtra("link_url", url);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.recall, null);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            default:
                // 认证通过
                if (!TextUtils.isEmpty(number)) {
                    showCallOptions(number);
                } else {
                    ToastUtils.showToast(this, R.string.has_not_job_title);
                }
                break;
        }

    }

    /**
     * Set only by onMobileNumberResponse. While it is empty, tapping the mobile panel requests a
     * vcard refresh instead of showing options.
     */
    private String mobileNumber;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // getPhone is used as the full avatar picture URL. Without one, a toast appears only
            // on your own profile.
            case R.id.icon:
                if (profileVCard != null && !TextUtils.isEmpty(profileVCard.getPhone())) {
                    Intent intent = new Intent(this, AvatarShowActivity.class);
                    intent.putExtra("picture_url", profileVCard.getPhone());
                    startActivity(intent);
                } else {
                    if (DxContext.getInstance().getUid() != 0 && DxContext.getInstance().getUid() == userId) {
                        ToastUtils.showToast("sdk暂时不支持修改vCard");
                    }
                }
                break;
            case R.id.star:
                // The progress dialog is removed by onSetRosterResult. addIfMissing is the inverse
                // of the current flag, so each tap toggles the star. The statistics event is
                // logged only when setting it.
                ContactItem item = contactsController.findRosterItem(userId);
                if (item != null) {
                    showDialog(DIALOG_SET_STAR);
                    if (!item.flagged) {
                        StatisticsTrackerProvider.getInstance().logEvent(this, "profile_set_star");
                    }
                    UpdateRosterFlagRequest request = new UpdateRosterFlagRequest();
                    request.uid = userId;
                    request.addIfMissing = !item.flagged;
                    backgroundBus.post(request);
                }
                break;
            case R.id.button:
                // Delete and add each open their own progress dialog. deleteRoster and onResult
                // remove them when the result events arrive.
                if (contactsController.containsRosterItem(userId)) {
                    showDialog(DIALOG_DEL_ROSTER);
                    deleteContact(userId);
                } else {
                    showDialog(DIALOG_ADD_ROSTER);
                    StatisticsTrackerProvider.getInstance().logEvent(this, "profile_save_contact");
                    AddRosterItemRequest addRosterItemRequest = new AddRosterItemRequest();
                    addRosterItemRequest.uid = userId;
                    backgroundBus.post(addRosterItemRequest);
                }
                break;
            case R.id.call:
                StatisticsTrackerProvider.getInstance().logEvent(this, "profile_free_call");
                startPhoneCall();
                break;
            case R.id.alias: {
                ContactItem rosterItem = contactsController.findRosterItem(userId);
                // The rename dialog is prefilled with the current alias, or null when the user is
                // not in the roster.
                RenameDialogBuilder builder = new RenameDialogBuilder(this, backgroundBus, userId, rosterItem == null ? null : rosterItem.alias);
                builder.show();
            }
            break;
            case R.id.mobile_panel:
                // 免费电话和发短信
                if (TextUtils.isEmpty(mobileNumber)) {
                    requestVCardRefresh();
                } else {
                    handleCallResult(profileVCard.getLevel(), mobileNumber);
                }
                break;
            case R.id.create:
                // Opens a chat with the creator, using the creator-id value described in
                // showProfile.
                long uid = profileVCard.getCreateTime();
                openChat(uid);
                break;
            case R.id.button_panel:
                // Both the chat panel and the more-options menu depend on isFriend. A friend can
                // open a chat; a non-friend gets the notify options instead.
                if (profileVCard != null && isFriend()) {
                    openChat(userId);
                }
                break;
            case R.id.more_options:
                if (!isFriend()) {
                    showMoreOptions();
                }
                break;
            default:
                break;
        }
    }

    /**
     * True only when a vcard is loaded and its status is 1.
     */
    private boolean isFriend() {
        boolean isfriends = false;
        if (profileVCard != null && profileVCard.getStatus() == 1) {
            isfriends = true;
        }
        return isfriends;
    }

    /**
     * CLEAR_TOP reuses an existing ChatActivity above in the task. The chatBackUrl extra is
     * forwarded as that screen's backUrl, and this activity finishes.
     */
    private void openChat(long uid) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("dxId", new ChatSession(uid, 0, 0, ChatType.chat, (short) 1));
        intent.putExtra("backUrl", getIntent().getStringExtra("chatBackUrl"));
        startActivity(intent);
        finish();
    }

    /**
     * Positions 0, 1 and 2 of R.array.notify_type map to SMS, email and WeChat, so the array order
     * must match the switch.
     */
    private void showMoreOptions() {
        if (actionDialog == null) {
            actionDialog = new ActionSheetDialog(ProfileActivity.this);
            actionDialog.setItems(getResources().getStringArray(R.array.notify_type));
            actionDialog.setOnItemSelectListener(new OnItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    switch (position) {
                        case 0:
                            // 短信通知
                            sendSms();
                            break;
                        case 1:
                            // 邮件通知
                            sendEmail();
                            break;
                        case 2:
                            // 微信通知
                            openWeChat();
                            break;
                        default:
                            break;
                    }
                    actionDialog.dismiss();
                }
            });
        }
        actionDialog.show();
    }

    final void sendSms() {
        if (profileVCard == null) {
            return;
        }
        // The job title, trimmed, is the SMS recipient. Without one, "smsto:" opens with no
        // recipient.
        String phone = !TextUtils.isEmpty(profileVCard.getJobTitle()) ? profileVCard.getJobTitle().trim() : null;
        Uri smsUri = !TextUtils.isEmpty(phone) ? Uri.parse("smsto:" + phone) : Uri.parse("smsto:");
        // 获取系统默认发送信息的方式
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
        intent.setDataAndType(smsUri, "vnd.android-dir/mms-sms");
        // The chooser is shown only if at least one activity resolves the SMS intent; otherwise
        // the tap does nothing.
        List<ResolveInfo> sendSMSlist = pm.queryIntentActivities(intent, 0);
        if (sendSMSlist.size() > 0) {
            intent.putExtra("sms_body", getString(R.string.send_sms_body));
            startActivity(Intent.createChooser(intent, "Send SMS"));
        }
    }

    final void sendEmail() {
        if (userId == 0) {
            return;
        }
        // The mailto address is built from the numeric userId, with subject and body taken from
        // string resources.
        Uri uri = Uri.parse("mailto:" + String.valueOf(userId));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_email_title));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.send_sms_body));
        startActivity(Intent.createChooser(intent, "Send email"));
    }

    final void openWeChat() {
        // Launches the package "com.tencent.mm" through its launch intent. Any exception thrown
        // while starting it shows the failure toast.
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.link_wx_failed);
        }
    }

    /**
     * Ids shared by showDialog, onCreateDialog and removeDialog; each value must be unique and
     * must match a case in onCreateDialog.
     */
    private final static int DIALOG_ADD_ROSTER = 2;
    private final static int DIALOG_DEL_ROSTER = 3;
    private final static int DIALOG_SET_STAR = 4;

    /**
     * Each id gets a ProgressDialog with its own message. The Activity caches the dialog per id
     * until removeDialog is called, which is why the result handlers remove the dialog rather than
     * dismiss it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog;
        switch (id) {
            case DIALOG_ADD_ROSTER:
                dialog = new ProgressDialog(this, R.style.dialog);
                dialog.setMessage(getString(R.string.profile_in_adding_contact));
                return dialog;
            case DIALOG_DEL_ROSTER:
                dialog = new ProgressDialog(this, R.style.dialog);
                dialog.setMessage(getString(R.string.profile_in_del_contact));
                return dialog;
            case DIALOG_SET_STAR:
                dialog = new ProgressDialog(this, R.style.dialog);
                dialog.setMessage(getString(R.string.update_starred));
                return dialog;
            default:
                return super.onCreateDialog(id);
        }

    }

    /**
     * The add-contact dialog is removed for every result, even for another uid, so it never stays
     * up. Only a result for this uid reloads the profile or shows a toast.
     */
    @Subscribe
    public void onResult(RosterResultEvent result) {
        removeDialog(DIALOG_ADD_ROSTER);
        if (userId != 0 && result.uid == userId) {
            switch (result.status) {
                case SUCCESS:
                    loadProfile();
                    ToastUtils.showToast(this, R.string.profile_add_contact_succ);
                    break;
                case ERROR:
                    ToastUtils.showToast(this, R.string.profile_add_contact_failed);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * The star dialog is removed for every result. A successful result for this uid re-renders the
     * contact state from the returned item.
     */
    @Subscribe
    public void onSetRosterResult(RosterItemResultEvent result) {
        removeDialog(DIALOG_SET_STAR);
        if (result.item != null && result.item.id == this.userId) {
            switch (result.status) {
                case SUCCESS:
                    updateContactState(result.item);
                    break;
                case ERROR:
                    ToastUtils.showToast(this, R.string.star_failed);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Used by showProfile to turn the address into the displayed text, after its panel options are
     * set.
     */
    @Inject
    LinkTextProcessor markupParser;
}
