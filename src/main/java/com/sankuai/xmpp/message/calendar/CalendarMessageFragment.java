/*
 * Renders calendar chat messages and lets the user add the schedule to the device calendar through
 * a round trip over two event buses. bindView copies the message's CalendarBody into a
 * CalendarMsgInfo payload on a ChatCalendarMsgView, with this fragment as its listener. Menu item
 * 0 of a long press and a long press on the avatar both call postCalendarEvent, which posts a
 * CalendarQuery on backgroundBus. The answer comes back as an OperationResult on uiBus, which
 * either asks about a duplicate or posts a ScheduleRecord, and a SaveCalendarResult then reports
 * the outcome. The @Subscribe handlers are registered only between onStart and onStop.
 */
package com.sankuai.xmpp.message.calendar;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sankuai.xm.chatkit.msg.view.BaseConfig;
import com.sankuai.xm.chatkit.msg.view.ChatCalendarMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatMsgAvatarClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgAvatarLongClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLongClickListener;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.microapp.ScheduleDetailActivity;
import com.sankuai.xmpp.utils.DialogUtils;

import unnamed.CalendarBody;
import unnamed.CalendarMsgInfo;
import unnamed.CalendarQuery;
import unnamed.CallDirection;
import unnamed.ChatMessage;
import unnamed.ChatMsgInfo;
import unnamed.Subscribe;
import unnamed.SaveCalendarResult;
import unnamed.MainThreadEventBus;
import unnamed.MessageState;
import unnamed.OperationResult;
import unnamed.ResultCode;
import unnamed.ScheduleRecord;
import unnamed.ViewFactory;

public class CalendarMessageFragment  extends MessageFragment implements ViewFactory, ChatMsgAvatarClickListener, ChatMsgLongClickListener, ChatMsgAvatarLongClickListener{

    @Inject
	private MainThreadEventBus uiBus;

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so these subscriptions follow the fragment's
		// started state and are not added twice.
		uiBus.register(this);
	}

	@Override
	public void onStop() {
		uiBus.unregister(this);
		super.onStop();
	}

	@Override
	public Integer getViewType() {
		return 5;
	}

	@Override
	protected void handleMessageLongPress(final ChatMessage msg) {
        if (msg != null) {
            // A failed send picks a different menu array, and only in that case do items 2 and 3
            // do anything.
            final boolean failed = msg.getState() == MessageState.STATE_FAIL;
            int itemResId = failed ? R.array.chat_custom_long_click_send_fail : R.array.chat_custom_long_click;
            String[] items = getActivity().getResources().getStringArray(itemResId);
            String title = getDisplayName(msg.getId());
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title).setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// `which` is the index into the chosen string array: 0 queries the
							// calendar, 1 forwards the message, 2 and 3 post session or topic
							// events for failed messages only.
							switch (which) {
							case 0:
								postCalendarEvent(msg);
								break;
							case 1:
								Intent intent = new Intent(getActivity(), SelectPeersActivity.class);
								intent.setAction("com.sankuai.xmpp.FORWARD");
								Bundle bundle = new Bundle();
								// The "extend" extra is left out when the message has no session
								// id.
								if (msg.getSessionId() != null) {
									bundle.putString("extend", msg.getSessionId());
								}
								// The body goes over as a Serializable, with the message direction
								// stored under "msg_type".
								bundle.putSerializable("content", msg.getBody());
								bundle.putInt("msg_type", msg.getDirection());
								intent.putExtras(bundle);
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.slide_up_in, android.R.anim.fade_out);
								break;
							case 2:
								if (failed) {
									postSessionEvent(msg.getUuid(), msg.getId().getChatType());
								}
								break;
							case 3:
								if (failed) {
									postTopicEvent(msg.getUuid(), msg.getId().getChatType());
								}
								break;
							default:
								break;
							}
						}
					}).create();
            dialog.setCanceledOnTouchOutside(true);
            DialogUtils.setNotFocusable(dialog);
            dialog.show();
        }
	}

	@Override
	public View createView(ChatMessage msg, CallDirection callDirection) {
		// A new view is made on each call, and bindView later casts it back to
		// ChatCalendarMsgView, so the two methods must keep using the same view class.
		ChatCalendarMsgView msgView = new ChatCalendarMsgView(getActivity(), getDirectionOffset(callDirection));
		msgView.setCustomizingConfig(configureChatView(new BaseConfig()));
		return msgView;
	}

	@Override
	public void bindView(View view, ChatMessage message, CallDirection callDirection) {
        bindAvatar(view, message, callDirection);
		// The click callbacks below read the message back from this tag, so it must be set before
		// any listener can fire.
		view.setTag(message);
		ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
        chatMsgInfo.updateTime = message.getSequence();
        chatMsgInfo.status = getStateCode(message.getState());
        chatMsgInfo.extra = message.getSessionId();

        CalendarMsgInfo payload = new CalendarMsgInfo();
        chatMsgInfo.payload = payload;

        ChatCalendarMsgView msgView = (ChatCalendarMsgView) view;

		// This assumes the body is a CalendarBody; any other body type throws a ClassCastException
		// here.
		CalendarBody body = (CalendarBody) message.getBody();
		payload.calendarId = body.calendarId;
		// The field names differ between the two types: dtend becomes endTime, summary becomes
		// title, participant becomes members and trigger becomes remind.
		payload.endTime = body.dtend;
		payload.beginTime = body.dtstart;
		payload.location = body.location;
		payload.members = body.participant;
		payload.remark = body.remark;
		payload.title = body.summary;
		payload.remind = body.trigger;

        // All three listeners are this fragment, so taps on the view reach the callback methods of
        // this class.
        msgView.setOnMsgLongClickListener(this);
        msgView.setOnMsgClickListener(this);
        msgView.setOnCalendarAddBtnClickListener(this);
		// This is called last, so the view receives a payload that is already complete and has its
		// listeners already set.
		msgView.setMessage(chatMsgInfo);
	}

	@Subscribe
    public void onCalendarQueryResult(final OperationResult result) {
        // SUCCESS: the schedule is in the phone's calendar already, so the user is asked before it
        // is saved again. FAIL: it is not, and it is saved at once.
        if (result.result == ResultCode.SUCCESS) {
            // The dialog's retry button reuses this same result, so no new query is needed.
            showDuplicateDialog(result);
        } else if (result.result == ResultCode.FAIL) {
            saveToCalendar(result);
        }
    }

    @Subscribe
    public void onCalendarSaveResult(SaveCalendarResult flag) {
        // A true flag: the schedule was written; false: the API message.
        if (flag.flag) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.save_calendar_success_notice).setNeutralButton(R.string.ok_confirm, null).create().show();
        } else {
            Toast.makeText(getActivity(), R.string.save_calendar_error_api, Toast.LENGTH_SHORT).show();
        }
    }

    private void showDuplicateDialog(final OperationResult result) {
        // Only the positive button saves; the negative button has no listener and just closes the
        // dialog.
        new AlertDialog.Builder(getActivity()).setMessage(R.string.calendar_duplicated).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveToCalendar(result);
            }
        }).setNegativeButton(R.string.cancel_dialog, null).create().show();
    }

    /**
     * Copies the result into a record marked canceled (so that the outcome is reported back as a
     * SaveCalendarResult) and posts it to the background bus.
     */
    private void saveToCalendar(OperationResult result) {
        ScheduleRecord record = new ScheduleRecord();
        record.calendarId = result.name;
        record.name = result.location;
        record.startDate = result.startDate;
        record.endDate = result.endDate;
        record.status = result.status;
        record.creatorId = result.creatorId;
        record.description = result.trigger;
        record.trigger = result.description;
        record.attendees = result.attendees;
        record.canceled = true;
        backgroundBus.post(record);
    }

	/**
	 * Builds a CalendarQuery from the message's CalendarBody and posts it; the answer returns to
	 * onCalendarQueryResult. A null message does nothing.
	 */
	final void postCalendarEvent(ChatMessage msg){
		if(msg!=null){
			CalendarBody body = (CalendarBody)msg.getBody();
			String summary = body.summary;
			String location = body.location;
			long dxStart = body.dtstart;
			long dxEnd = body.dtend;
			String trigger = body.trigger;
			String uuid = msg.getUuid();
			// The two arrays are read as parallel, so label i maps to value i. For example, if
			// trigger equals strings[2], alert becomes reminder[2]. TextUtils.equals accepts a
			// null trigger, and an unmatched trigger leaves alert at -1.
			String[] strings = getActivity().getResources().getStringArray(R.array.calendar_reminder_options);
			int[] reminder =  getActivity().getResources().getIntArray(R.array.calendar_reminder_values);
			// Map the trigger label to its reminder value, -1 if none matches
			int alert = -1;
			for(int i=0;i<strings.length;i++){
				if(TextUtils.equals(trigger,strings[i])){
					alert = reminder[i];
					break;
				}
			}
            CalendarQuery query = new CalendarQuery();
            query.name = summary;
            query.location = location;
            query.startDate = dxStart;
            query.endDate = dxEnd;
            query.remind = alert;
            query.participant = body.participant;
            query.calendarId = body.calendarId;
            query.description = body.remark;
            query.msgId = uuid;
			backgroundBus.post(query);
		}
	}

	@Override
	public void onAvatarClick(View view) {
        // The tag was set in bindView.
        ChatMessage message = (ChatMessage) view.getTag();
        if (message != null) {
            CalendarBody body = (CalendarBody) message.getBody();
            if(body != null){
                Intent intent = new Intent(getActivity(),ScheduleDetailActivity.class);
                // A calendarId of 0 opens nothing; otherwise both extras are passed as boxed
                // Longs.
                if(body.calendarId != 0){
                    intent.putExtra("calendarId",Long.valueOf(body.calendarId));
                    intent.putExtra("uid",Long.valueOf(message.getId().getUid()));
                    getActivity().startActivity(intent);
                }
            }
        }
	}

	@Override
	public void onMsgLongClick(View msgView) {
		handleMessageLongPress((ChatMessage)msgView.getTag());
	}

	@Override
	public void onAvatarLongClick(View view) {
        // A long press on the avatar skips the menu and goes straight to the calendar query.
        postCalendarEvent((ChatMessage) view.getTag());
	}
}
