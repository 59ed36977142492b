/*
 * Settings page for the signed-in account. onViewCreated wires every row to onClick and labels the
 * version by API environment. onFirstVisible reloads per-user state: uid, checkboxes, work card,
 * card header and login rows. onClick first reports tracking, then opens screens or flips a
 * navigation flag, which it posts as a ConfigEntry on the background bus. Ringtone choice is
 * stored as a URI string in the "settings" preferences. The password check chains into the phone
 * change through request code 2. Upgrade results arrive as UpgradeEvent and toggle a hint dot.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xmpp.login.PhoneChangeActivity;
import com.sankuai.xmpp.login.PasswordChangeActivity;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PackageInfoUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;
import com.sankuai.xmpp.utils.PrefsUtils;
import com.sankuai.xmpp.utils.RingtonePicker;
import com.sankuai.xmpp.utils.RingtoneSelection;
import com.sankuai.xmpp.views.LinkTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiEnvironment;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.CheckUpgradeRequest;
import unnamed.ConfigController;
import unnamed.ConfigEntry;
import unnamed.Subscribe;
import unnamed.StatisticsTrackerProvider;
import unnamed.ReleaseApiConfig;
import unnamed.StagingApiConfig;
import unnamed.UpgradeChecker;
import unnamed.UpgradeEvent;
import unnamed.UserVcard;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardType;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    @Inject
    ConfigController configController;

    @Inject
    UpgradeChecker updateCheckController;

    @Inject
    LinkTextProcessor markupParser;

    @Inject
    VcardManager vcardController;

    /**
     * 0 until onFirstVisible reads DxContext; a change here marks a different account and triggers
     * a checkbox reload.
     */
    private long uid;

    /**
     * Kept so setUserVisibleHint, which can run before or after the view exists, can reach the
     * scroll root.
     */
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.swiped_settings_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.organization_company_layout).setOnClickListener(this);
        view.findViewById(R.id.company).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.space_clean).setOnClickListener(this);
        view.findViewById(R.id.account_logout).setOnClickListener(this);
        view.findViewById(R.id.app_check_update).setOnClickListener(this);
        view.findViewById(R.id.verify).setOnClickListener(this);
        view.findViewById(R.id.gesture_password).setOnClickListener(this);
        view.findViewById(R.id.change_password).setOnClickListener(this);
        updateWorkCardVisibility();
        view.findViewById(R.id.app_about).setOnClickListener(this);
        view.findViewById(R.id.collector).setOnClickListener(this);
        view.findViewById(R.id.avatar).setOnClickListener(this);

        view.findViewById(R.id.description).setOnClickListener(this);

        view.findViewById(R.id.navigate_msg).setOnClickListener(this);
        view.findViewById(R.id.navigate_wisd).setOnClickListener(this);
        view.findViewById(R.id.navigate_screen_capture).setOnClickListener(this);
        view.findViewById(R.id.message_notification).setOnClickListener(this);

        // The label prefix follows the API config: release gives "vX", staging "st-vX" and any
        // other config "dev-vX". An empty version name leaves the layout's own text.
        String versionName = PackageInfoUtils.getVersionName(getActivity());
        if (!TextUtils.isEmpty(versionName)) {
            if (ApiEnvironment.getConfig() instanceof ReleaseApiConfig) {
                ((TextView) view.findViewById(R.id.app_version)).setText("v" + versionName);
            } else if (ApiEnvironment.getConfig() instanceof StagingApiConfig) {
                ((TextView) view.findViewById(R.id.app_version)).setText("st-v" + versionName);
            } else {
                ((TextView) (view.findViewById(R.id.app_version))).setText("dev-v" + versionName);
            }
        }
    }

    /**
     * Account type 1 shows the work card row and its name and wires the click. Every other type
     * hides both. Does nothing while there is no view.
     */
    private void updateWorkCardVisibility() {
        View view = getView();
        if (view != null) {
            if (DxContext.getInstance().getAccountType() != 1) {
                view.findViewById(R.id.work_card).setVisibility(View.GONE);
                view.findViewById(R.id.work_card_name).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.work_card).setVisibility(View.VISIBLE);
                view.findViewById(R.id.work_card_name).setVisibility(View.VISIBLE);
                view.findViewById(R.id.work_card).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Avatar comes from getEmail parsed as a URI, or falls back to a fixed resource URI. Name text
     * is getAddress run through markupParser with its panel settings, or falls back to the default
     * description string.
     */
    private void showPersonalCard(UserVcard userVcard) {
        SimpleDraweeView imageView = (SimpleDraweeView) getView().findViewById(R.id.avatar);

        LinkTextView textView = (LinkTextView) getView().findViewById(R.id.name);
        if (userVcard != null && !TextUtils.isEmpty(userVcard.getEmail())) {
            imageView.setImageURI(Uri.parse((userVcard.getEmail())));
        } else {
            imageView.setImageURI(Uri.parse("res://com.sankuai.xmpp/2130837870"));
        }
        if (!TextUtils.isEmpty(userVcard.getAddress())) {
            markupParser.setPanelHeight(Color.rgb(0x6b, 0xf3, 0xff));
            markupParser.setPanelVisible(false);
            textView.setText(markupParser.process(userVcard.getAddress()));
        } else {
            textView.setText(R.string.default_description);
        }
    }


    /**
     * Runs before onClick toggles anything, so a checkbox still holds its old state and its
     * negation is the value about to be set. Nothing is reported when tracking is off.
     */
    private void reportSettingsClick(View v) {
        if (isTrackingEnabled()) {
            switch (v.getId()) {
                //设置中，点击进入工作名片
                case R.id.work_card: {
                    StatisticsTrackerProvider.getInstance().trackEvent(this, "my_work_card");
                    break;
                }
                //设置中,点击勾选，【收到新消息的提示】后面的框
                case R.id.navigate_msg: {
                    CheckBox box = (CheckBox) v.findViewById(R.id.navigate_msg_checkbox);
                    boolean tip = !box.isChecked();
                    StatisticsTrackerProvider.getInstance().trackEvent(this, "my_chat_tip", String.valueOf(tip));
                    break;
                }
                //设置中，点击进入【设置】->【收藏】列表
                case R.id.collector: {
                    StatisticsTrackerProvider.getInstance().trackEvent(this, "my_collects");
                    break;
                }
                //设置中，点击进入【空间清理】
                case R.id.space_clean: {
                    StatisticsTrackerProvider.getInstance().trackEvent(this, "my_clean");
                    break;
                }
                //设置中，点击【检查更新】
                case R.id.app_check_update: {
                    StatisticsTrackerProvider.getInstance().trackEvent(this, "my_check_update");
                    break;
                }
                //退出登录
                case R.id.account_logout: {
                    StatisticsTrackerProvider.getInstance().trackEvent(this, "my_exit");
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        reportSettingsClick(v);

        switch (v.getId()) {
            case R.id.avatar:
                Intent pictureEditIntent = new Intent(getActivity(), AvatarEditorActivity.class);
                // The cast assumes a UTYPE lookup yields a UserVcard. The picture URL extra is
                // added only when getPhone is non-null.
                UserVcard vcard = (UserVcard) vcardController.getContact(new VcardId(uid, VcardType.UTYPE));
                if (vcard != null && vcard.getPhone() != null) {
                    pictureEditIntent.putExtra("picture_url", vcard.getPhone());
                }
                startActivity(pictureEditIntent);
                break;
            case R.id.company:
                Intent companyIntent = new Intent(getActivity(), CompanyActivity.class);
                startActivity(companyIntent);
                break;
            case R.id.description:
                Intent descIntent = new Intent(getActivity(), PersonalDescriptionActivity.class);
                UserVcard userVcard = (UserVcard) vcardController.getContact(
                        new VcardId(uid, VcardType.UTYPE)
                );
                if (userVcard != null && !TextUtils.isEmpty(userVcard.getAddress())) {
                    descIntent.putExtra("description", userVcard.getAddress());
                }
                startActivity(descIntent);
                break;

            case R.id.verify:
                startActivity(new Intent(getActivity(), VCardEditorActivity.class));
                break;
            case R.id.work_card:
                startActivity(new Intent(getActivity(), WorkCardActivity.class));
                break;
            // All three toggles follow the same steps: flip the checkbox inside the clicked row,
            // then post a ConfigEntry with its key, "true"/"false" and the uid as a string.
            case R.id.navigate_screen_capture: {
                CheckBox box = (CheckBox) v.findViewById(R.id.navigate_screen_capture_checkbox);
                boolean isFlagTrue = !box.isChecked();
                box.setChecked(isFlagTrue);
                ConfigEntry event = new ConfigEntry();
                event.key = "NavigateScreenCapture";
                event.value = isFlagTrue ? "true" : "false";
                event.uid = String.valueOf(uid);
                backgroundBus.post(event);
                break;
            }
            case R.id.navigate_msg: {
                CheckBox box = (CheckBox) v.findViewById(R.id.navigate_msg_checkbox);
                boolean isFlagTrue = !box.isChecked();
                box.setChecked(isFlagTrue);
                ConfigEntry event = new ConfigEntry();
                event.key = "NavigateMsg";
                event.value = isFlagTrue ? "true" : "false";
                event.uid = String.valueOf(uid);
                backgroundBus.post(event);
                break;
            }
            case R.id.navigate_wisd: {
                CheckBox box = (CheckBox) v.findViewById(R.id.navigate_wisd_checkbox);
                boolean isFlagTrue = !box.isChecked();
                box.setChecked(isFlagTrue);
                ConfigEntry event = new ConfigEntry();
                event.key = "NavigateWifi";
                event.value = isFlagTrue ? "true" : "false";
                event.uid = String.valueOf(uid);
                backgroundBus.post(event);
                break;
            }
            case R.id.collector:
                startActivity(new Intent(getActivity(), CollectMessageActivity.class));
                break;
            case R.id.feedback: {
                Intent feedbackIntent = new Intent(getActivity(), PubChatActivity.class);
                // A feedbackUid of 0 (never stored) makes the click do nothing.
                long feedbackUid = PreferenceHelper.getPreferences(getActivity()).getLong("feedbackUid", 0L);
                DxLog.logMessage("SettingsFragment", "feedback pubId : " + feedbackUid);
                if (feedbackUid != 0L) {
                    // Builds a pubchat session for the feedback account, with menu hidden and
                    // "back" passed as backUrl.
                    ChatSession session = new ChatSession(feedbackUid, 0L, 0L, ChatType.pubchat, (short) 0);
                    session.setChannel(2);
                    feedbackIntent.putExtra("dxId", session);
                    feedbackIntent.putExtra("default_show_menu", false);
                    feedbackIntent.putExtra("backUrl", "back");
                    startActivity(feedbackIntent);
                }
                break;
            }
            case R.id.gesture_password: {
                // Request code 2. A RESULT_OK comes back to refreshLoginItems, and the checked
                // password on to the phone change.
                startActivityForResult(new Intent(getActivity(), CheckPasswordActivity.class), 2);
                break;
            }

            case R.id.change_password: {
                startActivity(new Intent(getActivity(), PasswordChangeActivity.class));
                break;
            }
            case R.id.app_about: {
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            }

            case R.id.space_clean:
                Intent cleanIntent = new Intent(getActivity(), SpaceCleanActivity.class);
                startActivity(cleanIntent);
                break;
            case R.id.message_notification:
                // If the current tone can't be resolved, or the system ringtone list is missing,
                // failing or empty, the in-app RingtonePicker is used. Its selection reads through
                // getRingtoneUri and writes through applyRingtone. Otherwise the system picker
                // opens under request code 1.
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), getRingtoneUri());
                RingtoneManager manager = new RingtoneManager(getActivity());
                Cursor cursor = null;
                try {
                    cursor = manager.getCursor();
                } catch (Exception e) {

                }
                if (ringtone == null || cursor == null || cursor.getCount() <= 0) {
                    RingtoneSelection selection = new RingtoneSelection() {
                        @Override
                        public void setUri(Uri uri) {
                            applyRingtone(uri);
                        }

                        @Override
                        public Uri getUri() {
                            return getRingtoneUri();
                        }
                    };
                    RingtonePicker picker = new RingtonePicker(selection);
                    picker.showPicker(getActivity());
                } else {
                    try {
                        Intent intent1 = createRingtonePickerIntent();
                        startActivityForResult(intent1, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "系统修改导致查找铃音失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.account_logout:
                FragmentManager manager2 = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager2.beginTransaction();
                // Logout runs through a confirmation dialog tagged "loginOut" on the activity's
                // fragment manager.
                LoginOutDialogFragment loginOutDialogFragment = LoginOutDialogFragment.newInstance();
                loginOutDialogFragment.show(transaction, "loginOut");
                break;
            case R.id.app_check_update:
                // The result comes back as an UpgradeEvent, handled by updateCheckResponse.
                backgroundBus.post(new CheckUpgradeRequest(true));
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DxLog.logMessage("SettingsFragment", "setUserVisibleHint isVisibleToUser : " + isVisibleToUser);
        // When the page is hidden, scroll back to the top so it reopens at the top. The root view
        // is cast to ScrollView, so the layout root must be one.
        if (!isVisibleToUser && mRootView != null && ((ScrollView) mRootView).getScrollY() >= 0) {
            ((ScrollView) mRootView).smoothScrollTo(0, 0);
        }
    }

    /**
     * uid is set first because refreshVCard depends on it. Checkboxes and tone name reload only
     * when the account differs from the last one seen, while the card, work card and login rows
     * refresh every time.
     */
    @Override
    protected void onFirstVisible(boolean firstVisible) {
        super.onFirstVisible(firstVisible);
        ((MainActivity) getActivity()).getToolbarHelper().setVisible(false);
        if (uid != DxContext.getInstance().getUid()) {
            uid = DxContext.getInstance().getUid();
            refreshCheckBoxes();
        }
        updateWorkCardVisibility();
        refreshVCard();
        refreshLoginItems();
    }

    private void refreshVCard() {
        // A uid of 0 means no account yet, so there is no card to show. A missing card leaves the
        // header as it is.
        if (uid != 0) {
            VcardBase contact = vcardController.getContact(new VcardId(uid, VcardType.UTYPE));
            if (contact != null) {
                showPersonalCard((UserVcard) contact);
            }
        }
    }

    private void refreshCheckBoxes() {
        //导航-开启”收到新消息”设置页面提醒
        ((CheckBox) getView().findViewById(R.id.navigate_msg_checkbox)).setChecked(configController.isNavigateMsgEnabled());
        //导航-开启”连接WIFI”设置页面提醒
        ((CheckBox) getView().findViewById(R.id.navigate_wisd_checkbox)).setChecked(configController.isNavigateWifiEnabled());
        //导航-开启”截图监听”设置页面提醒
        ((CheckBox) getView().findViewById(R.id.navigate_screen_capture_checkbox)).setChecked(configController.isNavigateScreenCaptureEnabled());
        // Shows the title of the stored or default notification tone when it resolves; otherwise
        // the label keeps its text.
        Uri ringtoneUri = getRingtoneUri();
        if (ringtoneUri != null) {
            Ringtone tone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
            if (tone != null) {
                ((TextView) getView().findViewById(R.id.tone_name)).setText(tone.getTitle(getActivity()));
            }
        }
    }

    /**
     * The gesture password row and its divider show only with a non-empty account alias, which
     * also fills the username label. The change password row is always shown.
     */
    private void refreshLoginItems() {
        String account = DxContext.getInstance().getAccountAlias();
        if (!TextUtils.isEmpty(account)) {
            getView().findViewById(R.id.gesture_password).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.account_divider).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.username)).setText(account);
        } else {
            getView().findViewById(R.id.gesture_password).setVisibility(View.GONE);
            getView().findViewById(R.id.account_divider).setVisibility(View.GONE);
        }
        getView().findViewById(R.id.change_password_divider).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.change_password).setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the system ringtone picker, whose picked URI is applied. Request 2 is
        // answered by both CheckPasswordActivity and PhoneChangeActivity.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                applyRingtone(ringtone);
            } else if (requestCode == 2) {
                refreshLoginItems();
                // A checked password opens the phone change, whose end comes back here too.
                if (data != null && data.hasExtra("password")) {
                    // Reuses request code 2. A reply without a "password" extra, such as the phone
                    // change's own result, only refreshes the rows, which ends the chain.
                    startActivityForResult(new Intent(getActivity(), PhoneChangeActivity.class)
                            .putExtra("password", data.getStringExtra("password")), 2);
                }
            }
        }
    }

    /**
     * A null URI or one that doesn't resolve to a Ringtone leaves both the label and the
     * preference unchanged. Otherwise the label shows the title and the URI string is saved under
     * "settings_notification_sound_uri".
     */
    private void applyRingtone(Uri ringtoneUri) {
        if (ringtoneUri != null) {
            Ringtone ringtone = null;
            try {
                ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
            } catch (Exception e) {

            }
            if (ringtone != null) {
                ((TextView) getView().findViewById(R.id.tone_name)).setText(ringtone.getTitle(getActivity()));
                SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
                PrefsUtils.apply(sp.edit().putString("settings_notification_sound_uri",
                        ringtoneUri.buildUpon().toString()));
            }
        }
    }

    /**
     * A stored URI string wins. Without one, the system default notification URI is used. The
     * result is null when the activity is gone or finishing, or the lookup throws. Non-private so
     * the anonymous RingtoneSelection can call it.
     */
    final Uri getRingtoneUri() {
        Uri ringtoneUri = null;
        if (getActivity() != null && !getActivity().isFinishing()) {
            SharedPreferences sp = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
            String uri = sp.getString("settings_notification_sound_uri", null);

            if (uri == null) {
                try {
                    ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION);
                } catch (Exception e) {

                }
            } else {
                ringtoneUri = Uri.parse(uri);
            }
        }
        return ringtoneUri;
    }

    /**
     * System picker for notification tones with no default or silent entries, preselecting the
     * current tone. The intent is pinned to the first resolving activity from "android" or
     * "com.android.providers.media", in query order. If neither resolves, the intent stays
     * implicit.
     */
    private Intent createRingtonePickerIntent() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_notification_sound));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, getRingtoneUri());
        List<String> joinLists = new ArrayList<String>();
        joinLists.add("android");
        joinLists.add("com.android.providers.media");
        List<ResolveInfo> lists = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        List<String> appLists = new ArrayList<String>();
        for (int i = 0, N = lists.size(); i < N; i++) {
            if (joinLists.contains(lists.get(i).activityInfo.packageName)) {
                appLists.add(lists.get(i).activityInfo.packageName);
            }
        }
        if (appLists.size() > 0) {
            intent.setPackage(appLists.get(0));
        }
        return intent;
    }

    /**
     * The dot shows only while the checker holds a cached newer version.
     */
    @Subscribe
    public void updateCheckResponse(UpgradeEvent event) {
        getView().findViewById(R.id.hint_dot).setVisibility(updateCheckController.hasCachedNewVersion() ? View.VISIBLE : View.GONE);
    }


}
