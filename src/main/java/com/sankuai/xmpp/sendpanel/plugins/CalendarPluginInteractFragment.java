/*
 * Lets the send panel open a calendar-event editor and send the event it returns as a chat
 * message. selectIndex stores the request code and selectItem records the target session before
 * starting CalendarActivity. onActivityResult matches that code, reads the event fields from the
 * result extras and passes them to sendCalendarEvent, which wraps a CalendarBody in a ChatMessage
 * inside an ItemByTime and posts it on backgroundBus. The session is written to and read back from
 * the saved instance state, so a result that arrives after the fragment is recreated still has a
 * target. If selectIndex is never called, request code 0 is used.
 */
package com.sankuai.xmpp.sendpanel.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sankuai.xmpp.BaseFragment;
import com.sankuai.xmpp.CalendarActivity;
import com.sankuai.xmpp.MUChatActivity;

import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.CalendarBody;
import unnamed.ChatType;
import unnamed.ItemByTime;
import unnamed.PluginSelectionListener;

public class CalendarPluginInteractFragment extends BaseFragment implements PluginSelectionListener
{
    /**
     * Session the event is sent to; set by selectItem, or restored in onCreate, and read again
     * when the result comes back.
     */
    private ChatSession dxId;

    private int requestCode;

    private final String dxIdKey = "dx_id";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the session only when a previous onSaveInstanceState stored one, which it does
        // only for a non-null session.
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
        startActivityForResult(new Intent(getActivity(), CalendarActivity.class), requestCode);
    }

    @Override
    public void selectIndex(int index)
    {
        requestCode = index;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK
                && resultCode == Activity.RESULT_OK)
        {
            // The extras carry dtstart and dtend as longs and title, location and remind as
            // strings; the title becomes the summary and remind becomes the trigger.
            Bundle bundle = data.getExtras();
            long dtstart = bundle.getLong("dtstart");
            long dtend = bundle.getLong("dtend");
            String summary = bundle.getString("title");
            String location = bundle.getString("location");
            String trigger = bundle.getString("remind");
            // Events whose title is empty are dropped without any message to the user.
            if (summary.length() > 0)
            {
                sendCalendarEvent(dtstart, dtend, summary, location, trigger);
            }
        }
    }

    private void sendCalendarEvent(long dtstart, long dtend, String summary, String location,
                                   String trigger)
    {
        ItemByTime entity = new ItemByTime();
        entity.entry = new ChatMessage();
        entity.entry.setId(dxId);

        CalendarBody calendarBody = new CalendarBody();
        calendarBody.dtstart = dtstart;
        calendarBody.dtend = dtend;
        calendarBody.summary = summary;
        calendarBody.location = location;
        calendarBody.trigger = trigger;

        // Each plugin marks its message with its own direction value; calendar events use 5.
        entity.entry.setDirection(5);
        entity.entry.setBody(calendarBody);

        // The group name is attached only for group-chat sessions whose host activity is an
        // MUChatActivity; other sessions send without it.
        if (null != dxId && ChatType.groupchat == dxId.getChatType()
                && getActivity() instanceof MUChatActivity)
        {
            MUChatActivity activity = (MUChatActivity)getActivity();
            entity.entry.setExtra(activity.getGroupName());
        }

        // Posting the entity is the last step here; nothing in this class waits for or checks the
        // outcome.
        backgroundBus.post(entity);
    }
}
