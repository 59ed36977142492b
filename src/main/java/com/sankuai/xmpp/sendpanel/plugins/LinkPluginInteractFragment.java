/*
 * Opens LinkActivity so the user can build a link card, then sends the result as a link message.
 * selectIndex sets the request code and selectItem stores the target session before starting the
 * activity. onActivityResult sends only when the result carries a RichCardInfo under
 * LinkActivity.richCardExtra. sendLink copies the card's content, image URL, link and title into a
 * LinkBody, wraps it in a ChatMessage inside an ItemByTime and posts that on backgroundBus. The
 * session survives recreation through the saved instance state.
 */
package com.sankuai.xmpp.sendpanel.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sankuai.xmpp.BaseFragment;
import com.sankuai.xmpp.LinkActivity;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.RichCardInfo;

import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ItemByTime;
import unnamed.PluginSelectionListener;
import unnamed.LinkBody;

public class LinkPluginInteractFragment extends BaseFragment implements PluginSelectionListener
{
    /**
     * Target session, read in sendLink when the result comes back, which may be after the fragment
     * has been restored.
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
        startActivityForResult(new Intent(getActivity(), LinkActivity.class), requestCode);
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
            // A result without the rich-card extra sends nothing.
            if (bundle.containsKey(LinkActivity.richCardExtra))
            {
                RichCardInfo linkInfo = (RichCardInfo)bundle
                        .getSerializable(LinkActivity.richCardExtra);
                sendLink(linkInfo);
            }
        }
    }

    private void sendLink(RichCardInfo info)
    {
        ItemByTime entity = new ItemByTime();
        entity.entry = new ChatMessage();
        entity.entry.setId(dxId);

        // Only these four card fields are carried into the message body.
        LinkBody linkBody = new LinkBody();
        linkBody.content = info.getContent();
        linkBody.image = info.getImageUrl();
        linkBody.link = info.getLink();
        linkBody.title = info.getTitle();
        entity.entry.setBody(linkBody);
        // Link messages are marked with direction 6.
        entity.entry.setDirection(6);

        // Group chats hosted in an MUChatActivity also carry the group name as the message extra.
        if (null != dxId && ChatType.groupchat == dxId.getChatType()
                && getActivity() instanceof MUChatActivity)
        {
            MUChatActivity activity = (MUChatActivity)getActivity();
            entity.entry.setExtra(activity.getGroupName());
        }

        backgroundBus.post(entity);
    }

}
