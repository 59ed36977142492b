/*
 * Lets the user pick a contact card in SelectVCardActivity and sends it as a personal-card
 * message. selectIndex stores the request code and selectItem records the target session before
 * launching the picker. onActivityResult reacts only to an OK result that carries a VcardInfo
 * under "personal_card_info". sendPersonalCard copies uid, name, account, type and subtype into a
 * MemberInfo body, wraps it in a ChatMessage inside an ItemByTime and posts that on backgroundBus.
 * The session is kept in instance state across recreation.
 */
package com.sankuai.xmpp.sendpanel.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sankuai.xmpp.BaseFragment;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.SelectVCardActivity;
import com.sankuai.xmpp.message.vcard.VcardInfo;

import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ItemByTime;
import unnamed.PluginSelectionListener;
import unnamed.MemberInfo;

public class PersonalCardPluginInteractFragment extends BaseFragment implements
        PluginSelectionListener
{
    /**
     * Recipient session of the card; restored in onCreate when the fragment comes back from saved
     * state.
     */
    private ChatSession dxId;

    private int requestCode;

    private final String dxIdKey = "dx_id";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(dxIdKey))
        {
            dxId = (ChatSession)savedInstanceState.getSerializable(dxIdKey);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (null != dxId)
        {
            outState.putSerializable(dxIdKey, dxId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean isTrackingEnabled()
    {
        return false;
    }

    @Override
    public void selectItem(ChatSession dxId)
    {
        this.dxId = dxId;
        startActivityForResult(new Intent(getActivity(), SelectVCardActivity.class), requestCode);
    }

    @Override
    public void selectIndex(int index)
    {
        requestCode = index;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            // Nothing is sent when the picker returns without the personal_card_info extra.
            if (bundle.containsKey("personal_card_info"))
            {
                VcardInfo vcardInfo = (VcardInfo)bundle
                        .getSerializable("personal_card_info");
                sendPersonalCard(vcardInfo);
            }
        }
    }

    private void sendPersonalCard(VcardInfo vcardInfo)
    {
        ItemByTime entity = new ItemByTime();
        entity.entry = new ChatMessage();
        entity.entry.setId(dxId);
        // The body is a MemberInfo built from the picked card; only these five fields are copied.
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.uid = vcardInfo.getUid();
        memberInfo.name = vcardInfo.getName();
        memberInfo.account = vcardInfo.getAccount();
        memberInfo.type = vcardInfo.getType();
        memberInfo.subtype = vcardInfo.getSubtype();
        // Card messages are marked with direction 10.
        entity.entry.setDirection(10);
        entity.entry.setBody(memberInfo);

        // Group chats hosted in an MUChatActivity carry the group name as the message extra.
        if (null != dxId && ChatType.groupchat == dxId.getChatType()
                && getActivity() instanceof MUChatActivity)
        {
            MUChatActivity activity = (MUChatActivity)getActivity();
            entity.entry.setExtra(activity.getGroupName());
        }

        backgroundBus.post(entity);
    }
}
