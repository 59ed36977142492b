/*
 * Opens LocationMapActivity for the user to choose a place, then sends it as a location message.
 * selectIndex stores the request code and selectItem stores the session before starting the map
 * screen. onActivityResult accepts only an OK result carrying a PositionInfo under
 * "position_info". sendLocation copies longitude, latitude and name into a LocationBody, wraps it
 * in a ChatMessage inside an ItemByTime and posts it on backgroundBus. The session is saved and
 * restored across recreation so the result still has a recipient.
 */
package com.sankuai.xmpp.sendpanel.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sankuai.xmpp.BaseFragment;
import com.sankuai.xmpp.LocationMapActivity;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.message.location.PositionInfo;

import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ItemByTime;
import unnamed.PluginSelectionListener;
import unnamed.LocationBody;

public class LocationPluginInteractFragment extends BaseFragment implements PluginSelectionListener
{
    /**
     * Session the location goes to; set by selectItem or restored in onCreate.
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
        startActivityForResult(new Intent(getActivity(), LocationMapActivity.class), requestCode);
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
            // Results without the position_info extra are ignored.
            if (bundle.containsKey("position_info"))
            {
                PositionInfo positionInfo = (PositionInfo)bundle
                        .getSerializable("position_info");
                sendLocation(positionInfo);
            }
        }
    }

    private void sendLocation(PositionInfo positionInfo)
    {
        ItemByTime entity = new ItemByTime();
        entity.entry = new ChatMessage();
        entity.entry.setId(dxId);

        // Only the coordinates and the place name are copied; other PositionInfo data is not sent.
        LocationBody locationBody = new LocationBody();
        locationBody.longitude = positionInfo.getLongitude();
        locationBody.latitude = positionInfo.getLatitude();
        locationBody.name = positionInfo.getName();
        // Location messages are marked with direction 9.
        entity.entry.setDirection(9);
        entity.entry.setBody(locationBody);

        // The group name is attached only when the session is a group chat and the host is an
        // MUChatActivity.
        if (null != dxId && ChatType.groupchat == dxId.getChatType()
                && getActivity() instanceof MUChatActivity)
        {
            MUChatActivity activity = (MUChatActivity)getActivity();
            entity.entry.setExtra(activity.getGroupName());
        }

        // Posting the entity ends this method; failures after that are not reported back here.
        backgroundBus.post(entity);
    }

}
