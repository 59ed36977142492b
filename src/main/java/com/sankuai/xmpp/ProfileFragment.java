/*
 * Shows the profile of the user given by the uid argument, as cached in a PuVcard keyed by the
 * pubId and uid arguments, and lets the viewer follow or unfollow, flag, rename, call, chat with
 * or invite that user. onCreateView binds the views once inline, and refreshProfile later rebinds
 * the same views through bindProfile and bindContact when roster events arrive on the @Subscribe
 * handlers. Clicks post request objects to backgroundBus and open activity dialogs 2, 3 and 4,
 * which the matching result handlers remove. The vcard and verifyContact fields carry state from
 * binding to the click handlers. The refresh and bind methods read views through getView(), so
 * they only work after onCreateView has returned a view.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.utils.PreferenceHelper;
import com.sankuai.xmpp.views.ActionSheetDialog;
import com.sankuai.xmpp.views.OnItemSelectListener;

import unnamed.AddRosterItemRequest;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ContactItem;
import unnamed.DeleteRosterItemRequest;
import unnamed.DeleteRosterItemResultEvent;
import unnamed.EmptyRosterEvent;
import unnamed.PhoneCallRequest;
import unnamed.Subscribe;
import unnamed.PuVcard;
import unnamed.ResultStatus;
import unnamed.RosterController;
import unnamed.RosterItemResultEvent;
import unnamed.RosterResultEvent;
import unnamed.UpdateRosterFlagRequest;
import unnamed.UserVcard;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardProfile;
import unnamed.VcardType;

/**
 * One View.OnClickListener serves every clickable view; onClick tells them apart by view id, so
 * any new clickable view needs both a setOnClickListener call and a case there.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * The current user's own UserVcard. It is assigned only while deciding whether to show
     * btn_phone_call, and startCall reads its job title and id.
     */
    UserVcard verifyContact;

    /**
     * The PuVcard last bound to the screen. isFriend, onClick, sendSms, startCall and
     * updateCallButton all read it, so it must be assigned before any of them run.
     */
    private PuVcard vcard;

    /**
     * Id of the profiled user, read from the "uid" argument with a default of 0. Comparing it with
     * DxContext's uid decides whether the screen shows the current user's own profile.
     */
    private long uid;

    @Inject
    private RosterController contactsController;

    @Inject
    private VcardManager vcardController;

    /**
     * Created on first use by showMoreMenu and reused afterwards, so the listener set there is
     * attached only once.
     */
    ActionSheetDialog menuDialog;

    /**
     * Read from the "pubId" argument with a default of 0. It is used together with uid as the key
     * of the PUTYPE vcard lookups, and startCall passes it on.
     */
    private long pubId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated with a null parent, so layout parameters on the root element of
        // the layout are not resolved against the container.
        View vc = inflater.inflate(R.layout.activity_profile, null);
        // getArguments() must not be null: the fragment has to be created with a Bundle. Missing
        // keys fall back to 0.
        uid = getArguments().getLong("uid", 0);
        pubId = getArguments().getLong("pubId", 0);

        // Cache lookup only. Whether this returns null decides between the empty screen and the
        // full binding below.
        PuVcard personalVcard = (PuVcard) vcardController.getContact(new VcardId(pubId,uid,VcardType.PUTYPE));

        // With no cached vcard the main panel is hidden and the view is returned as is. No click
        // listeners are attached in this branch, so none of the buttons respond until a later
        // refreshProfile or bindProfile call.
        if (personalVcard == null)
        {

            vc.findViewById(R.id.main_profile).setVisibility(View.GONE);

        }
        else
        {
            VcardProfile extensionsObj = (VcardProfile) personalVcard.getExtensions();
            if(extensionsObj == null || TextUtils.isEmpty(extensionsObj.getTitle()))
            {
                //本地无该PubId的Vcard数据，直接退场，不做任何数据展示
                getActivity().finish();
                // Returning null after finishing the host activity means the fragment has no view.
                // Any later call to refreshProfile or bindProfile would then get a null getView().
                return null;
            }
            String personalName = personalVcard.getName();
            if(TextUtils.isEmpty(personalName))
            {
                // An empty name falls back to the numeric uid. For example, uid 1001 with no name
                // shows "1001".
                personalName = String.valueOf(uid);
            }

            ((TextView) vc.findViewById(R.id.profile_name)).setText(personalName);
            // Asks for the UTYPE vcard of the same uid. Nothing here waits for a reply; the screen
            // is built only from what is already cached.
            vcardController.requestVcard(new VcardId(uid, VcardType.UTYPE, true));


            // 获取商户帐号名,用于显示,形式为: (商户名称)
            String mid = extensionsObj == null ? "" : extensionsObj.getTitle();
            if (mid != null)
            {
                // Only the part before the first "@" is shown. A title "shop@host" becomes "shop"
                // in the business_account format string.
                String number = mid.split("@")[0];
                ((TextView) vc.findViewById(R.id.point_account)).setText(getString(R.string.business_account, number));
            }
            else
                ((TextView) vc.findViewById(R.id.point_account)).setText("");

            vc.findViewById(R.id.main_profile).setVisibility(View.VISIBLE);


            TextView name = (TextView) vc.findViewById(R.id.profile_name);
            name.setText(personalName);


            TextView mobileNo = (TextView) vc.findViewById(R.id.mobile_no);
            TextView emailNo = (TextView) vc.findViewById(R.id.email_no);
            TextView contactName = (TextView) vc.findViewById(R.id.contact_name);
            TextView weburl = (TextView) vc.findViewById(R.id.web_url);
            TextView address = (TextView) vc.findViewById(R.id.address);

            // The avatar is chosen in this order: the avatar path if it is non-empty, then
            // default_profile_woman when getAge() is 2, then default_profile. loadAvatar applies
            // the same order on refresh.
            SimpleDraweeView avatar = (SimpleDraweeView) vc.findViewById(R.id.avatar);

            vcard = personalVcard;

            if(!TextUtils.isEmpty(personalVcard.getAvatarPath()))
            {
                // The stored avatar path is parsed as a URI and handed to the drawee view.
                avatar.setImageURI(Uri.parse(personalVcard.getAvatarPath()));
            }
            else  if (2 == extensionsObj.getAge())
            {
                avatar.setImageResource(R.drawable.default_profile_woman);
            }
            else
            {
                avatar.setImageResource(R.drawable.default_profile);
            }

            vc.findViewById(R.id.account_beizhu).setVisibility(View.GONE);
            vc.findViewById(R.id.account_cellphone).setVisibility(View.GONE);

            // Computed once here. Later blocks call DxContext again for the same comparison, and
            // both must agree.
            boolean isMe = uid == DxContext.getInstance().getUid();
            mobileNo.setVisibility(View.VISIBLE);
            // A phone number is only shown when it is non-empty, made of digits only and at least
            // 7 characters long. For example, "+8612345678" fails because of the "+", and "123456"
            // fails on length. Both take the hidden branch, and the length rule makes the
            // substring(0, 3) below safe.
            if (TextUtils.isEmpty(extensionsObj.getPhone()) || !TextUtils.isDigitsOnly(extensionsObj.getPhone()) ||
                    extensionsObj.getPhone().length() < 7
                )
            {
                // The same steps as hideCallButton, written inline because that helper needs
                // getView(), which is not set yet while onCreateView runs.
                Button phoneCall = (Button) vc.findViewById(R.id.btn_phone_call);
                if(phoneCall.getVisibility() != View.GONE)
                {
                    phoneCall.setVisibility(View.GONE);
                    phoneCall.setClickable(false);
                }
                // The prefix of the check_hide text depends on the viewer. The current user gets
                // "你"; otherwise getAge() 2 gives "她", 1 gives "他", and any other value gives
                // "TA".
                StringBuilder hide = new StringBuilder();
                if (isMe)
                {
                    hide.append("你");
                }
                else
                {
                    if (2 == extensionsObj.getAge())
                    {
                        hide.append("她");
                    }
                    else if (1 == extensionsObj.getAge())
                    {
                        hide.append("他");
                    }
                    else
                    {
                        hide.append("TA");
                    }
                }

                hide.append(getResources().getString(R.string.check_hide));
                mobileNo.setText(hide.toString());
                vc.findViewById(R.id.linearlayout_mobileno).setClickable(false);
                mobileNo.setCompoundDrawables(null, null, null, null);
            }
            else
            {
                // A valid number with getLevel() equal to 2 is still withheld. The row shows
                // contact_no_number, cannot be clicked and has no call icon.
                if (extensionsObj.getLevel() == 2)
                {
                    Button phoneCall = (Button) vc.findViewById(R.id.btn_phone_call);
                    if(phoneCall.getVisibility() != View.GONE)
                    {
                        phoneCall.setVisibility(View.GONE);
                        phoneCall.setClickable(false);
                    }
                    mobileNo.setText(R.string.contact_no_number);
                    vc.findViewById(R.id.linearlayout_mobileno).setClickable(false);
                    mobileNo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                }
                else
                {
                    Button phoneCall = (Button) vc.findViewById(R.id.btn_phone_call);
                    // This only ever turns the button on. A button that is already visible is left
                    // as it is, and nothing in this branch hides it. It is shown only for another
                    // user, when the "phone_call_verify" preference is true, and when the current
                    // user's cached UserVcard has a non-empty job title.
                    if(phoneCall.getVisibility() != View.VISIBLE)
                    {
                        if(uid != DxContext.getInstance().getUid() && PreferenceHelper.getPreferences(getActivity()).getBoolean("phone_call_verify",false))//非本人且权限为true
                        {
                            verifyContact = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                            if(verifyContact != null && !TextUtils.isEmpty(verifyContact.getJobTitle()) && !TextUtils.isEmpty(extensionsObj.getPhone()))
                            {
                                phoneCall.setVisibility(View.VISIBLE);
                                phoneCall.setClickable(true);
                            }
                        }
                    }

                    StringBuilder sb = new StringBuilder();
                    // The first 3 digits are kept, and every other digit becomes '*', with a space
                    // before each group of 4. For example, "12345678901" keeps "123", leaving 8
                    // digits to mask, which gives "123 **** ****". The minimum of 7 digits
                    // guarantees "123 ****" at least.
                    sb.append(extensionsObj.getPhone().substring(0, 3));

                    int len = extensionsObj.getPhone().length() - 3;
                    for (int i = 0; i < len; i++)
                    {
                        if (i % 4 == 0)
                            sb.append(" ");
                        sb.append('*');
                    }
                    // The call icon is shown only in this branch. The other branches clear the
                    // compound drawables, so the icon marks whether the row can be tapped.
                    mobileNo.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.app_brand_call_img), null);

                    mobileNo.setText(sb.toString());
                    vc.findViewById(R.id.linearlayout_mobileno).setClickable(true);
                }

            }
            if (TextUtils.isEmpty(extensionsObj.getEmail()))
            {
                vc.findViewById(R.id.linearlayout_email).setVisibility(View.GONE);
                vc.findViewById(R.id.linearlayout_email_divider).setVisibility(View.GONE);
            }
            else
            {
                emailNo.setText(extensionsObj.getEmail());
                vc.findViewById(R.id.linearlayout_email).setVisibility(View.VISIBLE);
                vc.findViewById(R.id.linearlayout_email_divider).setVisibility(View.VISIBLE);
            }
            contactName.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(extensionsObj.getUrl()))
            {
                weburl.setText(extensionsObj.getUrl());
            }
            if (!TextUtils.isEmpty(extensionsObj.getAddress()))
            {
                address.setText(extensionsObj.getAddress());
            }


            // Here the text under the name comes from the company field, parsed so links are
            // clickable and drawn in white. bindProfile does the same.
            if (!TextUtils.isEmpty(extensionsObj.getCompany()))
            {
                markupParser.setPanelVisible(true);
                markupParser.setPanelHeight(Color.WHITE);
                contactName.setText(markupParser.process(extensionsObj.getCompany()));
            }
            else
            {
                contactName.setText(R.string.signature_hint);
            }

            // edit_pubprofile is set again by the friend check below and once more in the roster
            // block. The roster block runs last, so its setting is the one that takes effect:
            // hidden for the current user, shown for everyone else.
            if (uid == DxContext.getInstance().getUid())
            {
                vc.findViewById(R.id.edit_pubprofile).setVisibility(View.GONE);
            }
            else
            {
                vc.findViewById(R.id.edit_pubprofile).setVisibility(View.VISIBLE);
            }
            // isFriend reads the vcard field assigned above, so that assignment has to stay before
            // this check.
            if (isFriend())
            {
                vc.findViewById(R.id.add_contact).setVisibility(View.GONE);

                if (uid != DxContext.getInstance().getUid())
                {
                    vc.findViewById(R.id.edit_pubprofile).setVisibility(View.VISIBLE);
                }
            }
            else
            {
                vc.findViewById(R.id.add_contact).setVisibility(View.VISIBLE);
                vc.findViewById(R.id.edit_pubprofile).setVisibility(View.GONE);
            }

            // 显示分隔线
            vc.findViewById(R.id.divider_name).setVisibility(View.VISIBLE);
            vc.findViewById(R.id.linearlayout_mobileno).setVisibility(View.VISIBLE);
            vc.findViewById(R.id.divider_cellphone).setVisibility(View.VISIBLE);
            vc.findViewById(R.id.divider_email).setVisibility(View.VISIBLE);
            vc.findViewById(R.id.divider_weburl).setVisibility(View.VISIBLE);
            vc.findViewById(R.id.divider_address).setVisibility(View.VISIBLE);

            // The gender icon goes to the right of the name through setRightDrawable, which sets
            // the drawable's bounds first. Any other getAge() value removes the icon.
            if (extensionsObj.getAge() == 1)
            {
                setRightDrawable(name, R.drawable.app_brand_male_img);
            }
            else if (extensionsObj.getAge() == 2)
            {
                setRightDrawable(name, R.drawable.app_brand_mama_img);
            }
            else
            {
                name.setCompoundDrawables(null, null, null, null);
            }

            // >>>>>>>加载联系人信息 start<<<<<<<<<<<<<
            ContactItem item = contactsController.findRosterItem(uid);
            final TextView aliasName = (TextView) vc.findViewById(R.id.alias_name);
            final Button settingBtn = (Button) vc.findViewById(R.id.setting_button);
            if (uid == DxContext.getInstance().getUid())
            {
                settingBtn.setVisibility(View.GONE);
                vc.findViewById(R.id.edit_pubprofile).setVisibility(View.GONE);
            }
            else
            {
                vc.findViewById(R.id.edit_pubprofile).setVisibility(View.VISIBLE);
                settingBtn.setVisibility(View.VISIBLE);

                // The follow button's label and style come from roster membership. Cancel_follow
                // uses stroke styling with the orange-red colour rgb(0xf8, 0x73, 0x59);
                // item_add_friend uses white text on the blue background.
                if (contactsController.containsRosterItem(uid))
                {
                    settingBtn.setText(R.string.cancel_follow);
                    settingBtn.setTextColor(Color.rgb(0xf8, 0x73, 0x59));
                    settingBtn.setBackgroundResource(R.drawable.btn_stroke_bg);

                    String aliasNameString = item == null ? "" : item.alias;
                    if (!TextUtils.isEmpty(aliasNameString))
                    {
                        aliasName.setText(getString(R.string.contacts_beizhu) + aliasNameString);
                    }
                    else
                    {
                        // Appending an empty string leaves whatever text the alias view already
                        // had, whether from the layout or an earlier bind.
                        aliasName.append("");
                    }
                    aliasName.setVisibility(View.VISIBLE);

                }
                else
                {
                    settingBtn.setText(R.string.item_add_friend);
                    settingBtn.setTextColor(Color.WHITE);
                    settingBtn.setBackgroundResource(R.drawable.btn_background_blue);
                    aliasName.setVisibility(View.GONE);
                }
            }

            // This repeats the alias visibility decided just above, with the same result for each
            // case.
            if (uid == DxContext.getInstance().getUid())
            {
                vc.findViewById(R.id.alias_name).setVisibility(View.GONE);
            }
            else
            {
                if (contactsController.containsRosterItem(uid))
                {
                    vc.findViewById(R.id.alias_name).setVisibility(View.VISIBLE);
                }
                else
                {
                    vc.findViewById(R.id.alias_name).setVisibility(View.GONE);
                }
            }

            // The overlay shows the follow or unfollow icon from item.flagged, and only when a
            // roster item exists.
            if (item != null)
            {
                vc.findViewById(R.id.sticker_overlay).setVisibility(View.VISIBLE);
                int resId = item.flagged ? R.drawable.ic_app_brand_follow_image : R.drawable.ic_app_brand_unfollow_image;
                final ImageView starView = (ImageView) vc.findViewById(R.id.sticker_overlay);
                starView.setImageResource(resId);
            }
            else
            {
                vc.findViewById(R.id.sticker_overlay).setVisibility(View.GONE);
            }

            // Listeners are attached only when a cached vcard exists.
            vc.findViewById(R.id.avatar).setOnClickListener(this);
            vc.findViewById(R.id.sticker_overlay).setOnClickListener(this);
            vc.findViewById(R.id.alias_name).setOnClickListener(this);
            vc.findViewById(R.id.linearlayout_mobileno).setOnClickListener(this);
            vc.findViewById(R.id.edit_pubprofile).setOnClickListener(this);
            vc.findViewById(R.id.btn_phone_call).setOnClickListener(this);
            vc.findViewById(R.id.add_contact).setOnClickListener(this);
            vc.findViewById(R.id.setting_button).setOnClickListener(this);
            // <<<<<<<<<<<<<加载联系人信息 end >>>>>>>>>>>
        }
        return vc;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * An EmptyRosterEvent only triggers a full rebind from the cache.
     */
    @Subscribe
    public void updateRoster(EmptyRosterEvent et)
    {
        refreshProfile();
    }

    /**
     * Removes dialog 3, which the setting_button click shows before posting a delete. A null
     * event, or any status other than SUCCESS or TIMEOUT, shows unfollow_failed.
     */
    @Subscribe
    public void deleteRoster(DeleteRosterItemResultEvent ed)
    {
        refreshProfile();
        // removeDialog is called on the activity, so the dialog ids used here must match the ones
        // the host activity creates.
        getActivity().removeDialog(3);
        if (ed != null && ResultStatus.SUCCESS.equals(ed.status))
            showToast(R.string.unfollow_succ);
        else if (ed != null && ResultStatus.TIMEOUT.equals(ed.status))
            showToast(R.string.timeout);
        else
            showToast(R.string.unfollow_failed);
    }

    /**
     * Posts a roster delete for the given uid on backgroundBus without waiting. The caller shows
     * dialog 3 first, and deleteRoster removes it.
     */
    void postUidRequest(long uid)
    {
        DeleteRosterItemRequest request = new DeleteRosterItemRequest();
        request.uid = uid;
        backgroundBus.post(request);
    }

    /**
     * Rebinds the screen from the cache. It needs getView() to be non-null. If the cached vcard
     * has no extensions, or is a PUTYPE vcard with an empty title, it finishes the activity and
     * stops.
     */
    private void refreshProfile()
    {
        TextView personalName = (TextView) getView().findViewById(R.id.profile_name);
        TextView pointAccount = (TextView) getView().findViewById(R.id.point_account);
        PuVcard curPersonalVcard = (PuVcard) vcardController.getContact(new VcardId(pubId,uid,VcardType.PUTYPE));
        VcardProfile extensionsObj = null;
        if(curPersonalVcard != null)
        {
            extensionsObj = (VcardProfile) curPersonalVcard.getExtensions();
            // 本地已有记录但商户帐号为空时直接退场
            if(extensionsObj == null || curPersonalVcard.getVcardId().getVcardType() == VcardType.PUTYPE &&TextUtils.isEmpty(extensionsObj.getTitle()))
            {
                getActivity().finish();
                return;
            }
        }

        String personalNameOfShow = null;
        if (curPersonalVcard !=null )
        {
            personalNameOfShow = curPersonalVcard.getName();
        }
        if (TextUtils.isEmpty(personalNameOfShow))
        {
            personalNameOfShow = String.valueOf(uid);
        }
        personalName.setText(personalNameOfShow);
        // bindProfile is only reached with a non-null vcard whose extensions were checked above,
        // and it relies on both.
        if (curPersonalVcard != null )
        {
            bindProfile(curPersonalVcard);
        }
        else
        {
            getView().findViewById(R.id.main_profile).setVisibility(View.GONE);
        }

        // 获取商户帐号名,用于显示,形式为: (商户名称)
        String mid = extensionsObj == null ? "" : extensionsObj.getTitle();
        if (mid != null)
            pointAccount.setText(getString(R.string.business_account, mid.split("@")[0]));
        else
            pointAccount.setText("");
    }

    /**
     * A user counts as a friend when the bound vcard's flag equals 1. With no bound vcard the
     * result is false.
     */
    private boolean isFriend()
    {
        return vcard == null ? false : vcard.getFlag() == 1;
    }

    /**
     * Uses the same avatar order as onCreateView. A vcard with no avatar path must have
     * VcardProfile extensions, because getAge() is read from them.
     */
    private void loadAvatar(PuVcard vcard)
    {
        SimpleDraweeView avatar = (SimpleDraweeView) getView().findViewById(R.id.avatar);
        if(!TextUtils.isEmpty(vcard.getAvatarPath()))
        {
            avatar.setImageURI(Uri.parse(vcard.getAvatarPath()));
        }
        else  if (2 == ((VcardProfile) vcard.getExtensions()).getAge())
        {
            avatar.setImageResource(R.drawable.default_profile_woman);
        }
        else
        {
            avatar.setImageResource(R.drawable.default_profile);
        }
    }

    /**
     * Fills every profile field from the given vcard, in the same order as onCreateView, and then
     * binds the roster widgets through bindContact. It dereferences the vcard and its extensions,
     * so callers pass a non-null vcard with extensions, as refreshProfile does.
     */
    public void bindProfile(PuVcard vcard)
    {

        getView().findViewById(R.id.main_profile).setVisibility(View.VISIBLE);

        String personalNameOfShow = null;
        if (vcard == null)
        {
            personalNameOfShow = String.valueOf(uid);
        }
        else
        {
            personalNameOfShow = vcard.getName();
        }

        TextView name = (TextView) getView().findViewById(R.id.profile_name);
        name.setText(personalNameOfShow);

        TextView mobileNo = (TextView) getView().findViewById(R.id.mobile_no);
        TextView emailNo = (TextView) getView().findViewById(R.id.email_no);
        TextView contactName = (TextView) getView().findViewById(R.id.contact_name);
        TextView weburl = (TextView) getView().findViewById(R.id.web_url);
        TextView address = (TextView) getView().findViewById(R.id.address);

        // This assignment must come before updateCallButton and isFriend below, because both read
        // the field.
        this.vcard = vcard;

        loadAvatar(vcard);

        // The phone, email, url, address and company fields all come from this object. It is cast
        // to VcardProfile without a check.
        VcardProfile extensionsObj = (VcardProfile) vcard.getExtensions();
        getView().findViewById(R.id.account_beizhu).setVisibility(View.GONE);
        getView().findViewById(R.id.account_cellphone).setVisibility(View.GONE);
        boolean isMe = uid == DxContext.getInstance().getUid();
        mobileNo.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(extensionsObj.getPhone()) || !TextUtils.isDigitsOnly(extensionsObj.getPhone()) ||
                extensionsObj.getPhone().length() < 7
            )
        {
            hideCallButton();

            StringBuilder hide = new StringBuilder();
            if (isMe)
            {
                hide.append("你");
            }
            else
            {
                if (2 == extensionsObj.getAge())
                {
                    hide.append("她");
                }
                else if (1 == extensionsObj.getAge())
                {
                    hide.append("他");
                }
                else
                {
                    hide.append("TA");
                }
            }
            hide.append(getResources().getString(R.string.check_hide));
            mobileNo.setText(hide.toString());
            getView().findViewById(R.id.linearlayout_mobileno).setClickable(false);
            mobileNo.setCompoundDrawables(null, null, null, null);
        }
        else
        {
            if (extensionsObj.getLevel() == 2)
            {
                hideCallButton();
                mobileNo.setText(R.string.contact_no_number);
                getView().findViewById(R.id.linearlayout_mobileno).setClickable(false);
                mobileNo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            }
            else
            {
                // The visible, valid-number case. updateCallButton may reveal the call button but
                // never hides it.
                updateCallButton();

                StringBuilder sb = new StringBuilder();
                // Uses the same masking as onCreateView. For example, a 7-digit "1234567" becomes
                // "123 ****".
                sb.append(extensionsObj.getPhone().substring(0, 3));

                int len = extensionsObj.getPhone().length() - 3;
                for (int i = 0; i < len; i++)
                {
                    if (i % 4 == 0)
                        sb.append(" ");
                    sb.append('*');
                }
                mobileNo.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.app_brand_call_img), null);
                mobileNo.setText(sb.toString());
                getView().findViewById(R.id.linearlayout_mobileno).setClickable(true);
            }

        }
        if (TextUtils.isEmpty(extensionsObj.getEmail()))
        {
            getView().findViewById(R.id.linearlayout_email).setVisibility(View.GONE);
            getView().findViewById(R.id.linearlayout_email_divider).setVisibility(View.GONE);
        }
        else
        {
            emailNo.setText(extensionsObj.getEmail());
            getView().findViewById(R.id.linearlayout_email).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.linearlayout_email_divider).setVisibility(View.VISIBLE);
        }
        contactName.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(extensionsObj.getUrl()))
        {
            weburl.setText(extensionsObj.getUrl());
        }
        if (!TextUtils.isEmpty(extensionsObj.getAddress()))
        {
            address.setText(extensionsObj.getAddress());
        }

        if (!TextUtils.isEmpty(extensionsObj.getCompany()))
        {
            markupParser.setPanelVisible(true);
            markupParser.setPanelHeight(Color.WHITE);
            contactName.setText(markupParser.process(extensionsObj.getCompany()));
        }
        else
        {
            contactName.setText(R.string.signature_hint);
        }

        if (uid == DxContext.getInstance().getUid())
        {
            getView().findViewById(R.id.edit_pubprofile).setVisibility(View.GONE);
        }
        else
        {
            getView().findViewById(R.id.edit_pubprofile).setVisibility(View.VISIBLE);
        }
        if (isFriend())
        {
            getView().findViewById(R.id.add_contact).setVisibility(View.GONE);

            if (uid != DxContext.getInstance().getUid())
            {
                getView().findViewById(R.id.edit_pubprofile).setVisibility(View.VISIBLE);
            }
        }
        else
        {
            getView().findViewById(R.id.add_contact).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.edit_pubprofile).setVisibility(View.GONE);
        }

        // 显示分隔线
        getView().findViewById(R.id.divider_name).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.linearlayout_mobileno).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.divider_cellphone).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.divider_email).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.divider_weburl).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.divider_address).setVisibility(View.VISIBLE);

        if (extensionsObj.getAge() == 1)
        {
            setRightDrawable(name, R.drawable.app_brand_male_img);
        }
        else if (extensionsObj.getAge() == 2)
        {
            setRightDrawable(name, R.drawable.app_brand_mama_img);
        }
        else
        {
            name.setCompoundDrawables(null, null, null, null);
        }

        // The roster item is looked up again on every bind, so follow and flag state reflect the
        // controller's current data.
        bindContact(contactsController.findRosterItem(uid));
    }

    /**
     * Shows btn_phone_call only if it is not already visible, the profile is not the current
     * user's, the "phone_call_verify" preference is true, the current user's cached UserVcard has
     * a non-empty job title, and the profile phone is non-empty. Along the way it stores that
     * UserVcard in verifyContact for startCall.
     */
    private void updateCallButton()
    {
        Button phoneCall = (Button) getView().findViewById(R.id.btn_phone_call);
        if(phoneCall.getVisibility() != View.VISIBLE)
        {
            if(uid != DxContext.getInstance().getUid() && PreferenceHelper.getPreferences(getActivity()).getBoolean("phone_call_verify",false))//非本人且权限为true
            {
                verifyContact = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                VcardProfile extensionsObj = (VcardProfile) vcard.getExtensions();
                if(verifyContact != null && !TextUtils.isEmpty(verifyContact.getJobTitle()) && !TextUtils.isEmpty(extensionsObj.getPhone()))
                {
                    phoneCall.setVisibility(View.VISIBLE);
                    phoneCall.setClickable(true);
                }
            }
        }
    }

    /**
     * Hides the call button and disables clicks. It only acts when the button is not already GONE,
     * so repeated calls have no effect.
     */
    private void hideCallButton()
    {
        Button phoneCall = (Button) getView().findViewById(R.id.btn_phone_call);
        if(phoneCall.getVisibility() != View.GONE)
        {
            phoneCall.setVisibility(View.GONE);
            phoneCall.setClickable(false);
        }
    }

    /**
     * Posts a PhoneCallRequest whose caller number is verifyContact's job title and whose callee
     * is the bound vcard's phone, then opens PhoneCallActicity with uid as bizId and pubId. It
     * needs verifyContact to be non-null, which holds when the button was revealed by
     * updateCallButton or the matching onCreateView branch.
     */
    private void startCall()
    {
        PhoneCallRequest request = new PhoneCallRequest();
        request.callPhone = verifyContact.getJobTitle();
        request.calledPhone = ((VcardProfile)vcard.getExtensions()).getPhone();
        request.unusedId = verifyContact.getVcardId().getId();
        request.calledUid = vcard.getVcardId().getId();
        backgroundBus.post(request);

        Intent intent = new Intent(getActivity(),PhoneCallActicity.class);
        intent.putExtra("from", "BusinessProfileActivity");
        intent.putExtra("bizId", uid);
        intent.putExtra("pubId", pubId);
        startActivity(intent);
    }

    /**
     * Binds the follow button, alias text and flag overlay for the given roster item. Follow state
     * comes from containsRosterItem(uid), while the alias and flag come from the item itself,
     * which may be null.
     */
    private void bindContact(ContactItem item)
    {
        TextView aliasName = (TextView) getView().findViewById(R.id.alias_name);
        Button settingBtn = (Button) getView().findViewById(R.id.setting_button);
        if (uid == DxContext.getInstance().getUid())
        {
            settingBtn.setVisibility(View.GONE);
            getView().findViewById(R.id.edit_pubprofile).setVisibility(View.GONE);
        }
        else
        {
            getView().findViewById(R.id.edit_pubprofile).setVisibility(View.VISIBLE);
            settingBtn.setVisibility(View.VISIBLE);

            if (contactsController.containsRosterItem(uid))
            {
                settingBtn.setText(R.string.cancel_follow);
                settingBtn.setTextColor(Color.rgb(0xf8, 0x73, 0x59));
                settingBtn.setBackgroundResource(R.drawable.btn_stroke_bg);
                String aliasNameString = item == null ? "" : item.alias;
                if (!TextUtils.isEmpty(aliasNameString))
                {
                    aliasName.setText(getString(R.string.contacts_beizhu) + aliasNameString);
                }
                else
                {
                    // An empty alias leaves the previous alias text in place instead of clearing
                    // it.
                    aliasName.append("");
                }
                aliasName.setVisibility(View.VISIBLE);

            }
            else
            {
                settingBtn.setText(R.string.item_add_friend);
                settingBtn.setTextColor(Color.WHITE);
                settingBtn.setBackgroundResource(R.drawable.btn_background_blue);
                aliasName.setVisibility(View.GONE);
            }
        }

        if (uid == DxContext.getInstance().getUid())
        {
            getView().findViewById(R.id.alias_name).setVisibility(View.GONE);
        }
        else
        {
            if (contactsController.containsRosterItem(uid))
            {
                getView().findViewById(R.id.alias_name).setVisibility(View.VISIBLE);
            }
            else
            {
                getView().findViewById(R.id.alias_name).setVisibility(View.GONE);
            }
        }

        // A null item hides the overlay. onSetRosterResult passes the item from its event, so the
        // icon follows that item's flagged value.
        if (item != null)
        {
            getView().findViewById(R.id.sticker_overlay).setVisibility(View.VISIBLE);
            int resId = item.flagged ? R.drawable.ic_app_brand_follow_image : R.drawable.ic_app_brand_unfollow_image;
            ImageView starView = (ImageView) getView().findViewById(R.id.sticker_overlay);
            starView.setImageResource(resId);
        }
        else
        {
            getView().findViewById(R.id.sticker_overlay).setVisibility(View.GONE);
        }
    }

    /**
     * setCompoundDrawables uses the drawable's current bounds, so the bounds are set from its
     * minimum size first. Without that step the icon would be drawn with zero size.
     */
    private void setRightDrawable(TextView name, int id)
    {
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        name.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Dispatches by view id. Listeners are attached only in onCreateView, so this is reached only
     * when a vcard was cached when the view was created.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.avatar:
                // Opens AvatarShowActivity with the vcard's getEmail() value as "picture_url" when
                // it is non-empty. Otherwise the current user, with a non-zero uid, only gets a
                // toast.
                if(vcard != null && !TextUtils.isEmpty(vcard.getEmail()))
                {
                    Intent intent = new Intent(getActivity(),AvatarShowActivity.class);
                    intent.putExtra("picture_url",vcard.getEmail());
                    startActivity(intent);
                }
                else if(DxContext.getInstance().getUid() != 0 && DxContext.getInstance().getUid() == uid)
                {
                    Toast.makeText(getActivity(), "sdk暂时不支持修改vCard", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sticker_overlay:
                // Dialog 4 is shown before the null check, and onSetRosterResult is what removes
                // it.
                getActivity().showDialog(4);
                ContactItem item = contactsController.findRosterItem(uid);
                if (item != null)
                {

                    UpdateRosterFlagRequest request = new UpdateRosterFlagRequest();
                    request.uid = uid;
                    // Requests the opposite of the current flag. A flagged item posts addIfMissing
                    // false, and an unflagged one posts true.
                    request.addIfMissing = !item.flagged;
                    backgroundBus.post(request);
                }
                break;
            case R.id.setting_button:
                // A member of the roster is unfollowed, with dialog 3 closed by deleteRoster.
                // Anyone else is added, with dialog 2 closed by onResult. The break inside the if
                // keeps the add path from running after an unfollow.
                if (contactsController.containsRosterItem(uid))
                {
                    getActivity().showDialog(3);
                    postUidRequest(uid);
                    break;
                }
                getActivity().showDialog(2);
                AddRosterItemRequest addRequest = new AddRosterItemRequest();
                addRequest.uid = uid;
                backgroundBus.post(addRequest);
                break;
            case R.id.alias_name:
                ContactItem contactItem = contactsController.findRosterItem(uid);
                // The rename dialog gets the current alias, or null when there is no roster item.
                RenameDialogBuilder dialog = new RenameDialogBuilder(getActivity(), backgroundBus, uid, contactItem == null ? null : contactItem.alias);
                dialog.show();
                break;
            case R.id.linearlayout_mobileno:
                if (vcard != null)
                {
                    VcardProfile extensionsObj = (VcardProfile) vcard.getExtensions();
                    if (!TextUtils.isEmpty(extensionsObj.getPhone()))
                    {
                        // Opens a tel: URI with the full, unmasked phone number.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + extensionsObj.getPhone())));
                    }
                }
                break;
            // Reached only when btn_phone_call is visible, which requires verifyContact to have
            // been set.
            case R.id.btn_phone_call:
                startCall();
                break;
            case R.id.edit_pubprofile:
                // Opens a chat only for friends. Without a bound vcard, or for a non-friend, the
                // click does nothing.
                if (vcard == null)
                    break;

                if (isFriend())
                {
                    openChat();
                }
                break;
            case R.id.add_contact:
                // The invite menu opens only for non-friends.
                if (!isFriend())
                {
                    showMoreMenu();
                }
                break;
        }
    }

    /**
     * Opens ChatActivity with FLAG_ACTIVITY_CLEAR_TOP and a ChatSession for uid. It then finishes
     * the host activity, so the profile does not stay underneath the chat.
     */
    private void openChat()
    {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("dxId", new ChatSession(uid, 0, 0, ChatType.chat, (short) 1));
        // Passes on the "chatBackUrl" argument, which may be null when the fragment was created
        // without it.
        intent.putExtra("backUrl", getArguments().getString("chatBackUrl"));
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The menu items come from R.array.share_options. Positions 0, 1 and 2 map to sendSms,
     * sendEmail and openWeChat, so the array order must match this switch.
     */
    private void showMoreMenu()
    {
        if (menuDialog == null)
        {
            menuDialog = new ActionSheetDialog(getActivity());
            menuDialog.setItems(getResources().getStringArray(R.array.share_options));
            menuDialog.setOnItemSelectListener(new OnItemSelectListener()
            {
                @Override
                public void onItemSelected(int position)
                {

                    switch (position)
                    {
                        case 0:
                            sendSms();
                            break;
                        case 1:
                            sendEmail();
                            break;
                        case 2:
                            openWeChat();
                            break;
                    }
                    // The dialog is dismissed after any selection, including positions the switch
                    // does not handle.
                    menuDialog.dismiss();
                }
            });
        }
        menuDialog.show();
    }

    /**
     * Builds an SMS intent to the trimmed profile phone, or with no recipient when the phone is
     * empty, carrying recommend_content as the body. It returns early without a bound vcard or
     * extensions.
     */
    final void sendSms()
    {
        if (vcard == null || vcard.getExtensions() == null)
            return;
        VcardProfile extensionsObj = (VcardProfile) vcard.getExtensions();
        String number = null;

        if (!TextUtils.isEmpty(extensionsObj.getPhone()))
        {
            number = extensionsObj.getPhone().trim();
        }
        // An empty or all-whitespace phone leaves number empty or null, so the bare "smsto:" URI
        // is used.
        Uri uri = (!TextUtils.isEmpty(number)) ? Uri.parse("smsto:" + number) : Uri.parse("smsto:");

        PackageManager packageManager = getActivity().getPackageManager();

        Intent it = new Intent(Intent.ACTION_VIEW, uri);

        it.setType("vnd.android-dir/mms-sms");
        // The chooser is started only if at least one activity resolves the intent. Otherwise the
        // tap does nothing, with no message.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(it, 0);
        if (activities.size() > 0)
        {
            it.putExtra("sms_body", getString(R.string.recommend_content));// 短信内容
            startActivity(Intent.createChooser(it, "Send SMS"));

        }
    }

    /**
     * Opens a mail chooser addressed to "mailto:" followed by the numeric uid, with
     * recommend_subject and recommend_content. Nothing happens when uid is 0.
     */
    final void sendEmail()
    {
        if (uid != 0)
        {
            Uri uri = Uri.parse("mailto:" + String.valueOf(uid));
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recommend_subject));
            it.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_content));
            startActivity(Intent.createChooser(it, "Send email"));

        }

    }

    /**
     * Starts the launch intent of the package "com.tencent.mm". Any exception from getting or
     * starting that intent is caught and shown as the no_wechat toast.
     */
    final void openWeChat()
    {
        try
        {
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            startActivity(intent);

        }
        catch (Exception e)
        {
            Toast.makeText(getActivity(), R.string.no_wechat, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always removes dialog 2, even for events about other users. It only reacts when uid is
     * non-zero and matches e.uid. SUCCESS rebinds the screen and shows follow_succ, ERROR shows
     * follow_failed, and any other status shows nothing.
     */
    @Subscribe
    public void onResult(RosterResultEvent e)
    {
        // Removing the dialog before the uid check means a result for any uid closes the follow
        // progress dialog.
        getActivity().removeDialog(2);
        if (uid != 0 && e.uid == uid)
        {
            switch (e.status)
            {
                case SUCCESS:
                    refreshProfile();
                    showToast(R.string.follow_succ);
                    break;
                case ERROR:
                    showToast(R.string.follow_failed);
                    break;
            }
        }
    }

    /**
     * Always removes dialog 4, which is shown by the sticker_overlay click. On SUCCESS for this
     * uid, it rebinds only the roster widgets from the event's item, without a full
     * refreshProfile.
     */
    @Subscribe
    public void onSetRosterResult(RosterItemResultEvent e)
    {
        getActivity().removeDialog(4);
        if (e.item != null && e.item.id == uid)
        {
            switch (e.status)
            {
                case SUCCESS:
                    bindContact(e.item);
                    break;

                case ERROR:
                    showToast(R.string.operate_failed);
                    break;
            }
        }
    }

    /**
     * Takes a string resource id, not text, and uses the host activity as the context.
     */
    private void showToast(int msg)
    {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Injected processor used to turn the company text into the contact_name line. Both bind paths
     * configure it the same way right before calling process.
     */
    @Inject
    LinkTextProcessor markupParser;
}
