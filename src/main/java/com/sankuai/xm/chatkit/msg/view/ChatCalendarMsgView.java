/*
 * Renders a calendar-event bubble from a CalendarMsgInfo payload. setMessage stores the message,
 * and bindMessage fills in the title, the location, the begin and end times with a weekday, a
 * space-joined member list and a remind line. The members row and the remind row are hidden when
 * their text is empty. Style 0 gets the left background plus a visible extra view and bottom
 * separator, whose click goes to the listener from setOnCalendarAddBtnClickListener; any other
 * style gets the right background with both hidden. setStyle rebuilds the views but does not
 * rebind, so setMessage must run again afterwards.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.CalendarMsgInfo;
import unnamed.ChatDrawableIds;
import unnamed.ChatLayoutIds;
import unnamed.ChatMsgInfo;
import unnamed.ChatViewIds;
import unnamed.XmuiArrayIds;

public class ChatCalendarMsgView extends BaseChatMsgView<BaseConfig> {
    public TextView titleView = null;
    public TextView locationView = null;
    public TextView beginView = null;
    public TextView endView = null;
    public TextView remindView = null;
    public TextView membersView = null;
    public TextView extraView = null;
    public LinearLayout membersLayout = null;
    public LinearLayout remarkLayout = null;
    public View bottomSeparator = null;

    /**
     * Receives this view when the extra view is clicked. It is only wired up in style 0, and while
     * it is null those clicks do nothing.
     */
    ChatMsgAvatarLongClickListener calendarAddListener;


    public ChatCalendarMsgView(Context context) {
        this(context, null);
    }

    /**
     * Style is assigned before initView so the background switch there sees it.
     */
    public ChatCalendarMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatCalendarMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatCalendarMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The base time, data and status steps always run. The calendar fields are only written for a
     * CalendarMsgInfo payload, so any other payload leaves the previously shown text in place.
     */
    private void bindMessage() {
        bindTime();
        bindData();
        updateSendStatus();

        if (message != null && message.payload instanceof CalendarMsgInfo) {
            final CalendarMsgInfo calendarMsgInfo = (CalendarMsgInfo)message.payload;

            if (style == 0) {
                // The tag carries the payload on the extra view itself, for code that holds only
                // that view.
                extraView.setTag(calendarMsgInfo);
                // Each bind installs a fresh listener. It reads calendarAddListener at click time,
                // so a listener set after binding still receives the click.
                extraView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (calendarAddListener != null) {
                            calendarAddListener.onAvatarLongClick(ChatCalendarMsgView.this);
                        }
                    }
                });

                extraView.setVisibility(VISIBLE);
                bottomSeparator.setVisibility(VISIBLE);
            } else {
                extraView.setVisibility(GONE);
                bottomSeparator.setVisibility(GONE);
            }

            titleView.setText(calendarMsgInfo.title);
            locationView.setText(calendarMsgInfo.location);
            beginView.setText(formatTime(calendarMsgInfo.beginTime));
            endView.setText(formatTime(calendarMsgInfo.endTime));

            // A null or empty members string hides the whole members row instead of showing a
            // blank one.
            if (!TextUtils.isEmpty(calendarMsgInfo.members)) {
                membersView.setText(joinMembers(calendarMsgInfo.members));
                membersLayout.setVisibility(VISIBLE);
            } else {
                membersLayout.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(calendarMsgInfo.remind)) {
                remindView.setText(calendarMsgInfo.remind);
                remarkLayout.setVisibility(VISIBLE);
            } else {
                remarkLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Produces "yyyy/MM/dd HH:mm" plus a space and the weekday name. Both parts use the default
     * time zone, so they agree. DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday): a Wednesday
     * gives 4 and reads weekDays[3]. If the resource array is shorter than that index, the weekday
     * is empty and the result ends in a bare space.
     */
    private String formatTime(long milliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = new Date(milliseconds);
        String dateStr = format.format(date);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        String[] weekDays = getResources().getStringArray(XmuiArrayIds.xmui_calendar_msg_weeks);
        String weekStr = "";
        if (weekDays != null && dayOfWeek <= weekDays.length && dayOfWeek > 0) {
            weekStr = weekDays[dayOfWeek - 1];
        }

        dateStr = dateStr + " " + weekStr;

        return dateStr;
    }

    /**
     * Parses members as a JSON array whose elements are cast to String, and joins them with single
     * spaces: ["Ann","Bo"] becomes "Ann Bo". Malformed JSON is logged and yields the empty string.
     * An empty array also yields the empty string.
     */
    private String joinMembers(String members) {
        String ret = "";
        if (TextUtils.isEmpty(members)) return ret;

        try {
            StringBuilder sb = new StringBuilder("");
            JSONArray array = new JSONArray(members);

            for (int i = 0; i < array.length(); i++) {
                sb.append((String)array.get(i));
                // The separator goes only between elements, so the result has no trailing space.
                if (i != array.length() - 1) {
                    sb.append(" ");
                }
            }

            ret = sb.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 视图初始化
     */
    private void initView() {
        // Base setup runs first; everything below works on contentLayout.
        super.initViews();

        LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_calendar_content, contentLayout);

        // Only style 0 gets the left bubble; every other value, 4 included, falls to the right
        // one.
        switch (style) {
            case 0:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_calendar_msg_bg_left);
                break;

            default:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_calendar_msg_bg_right);
                break;
        }

        setContentPaddings(false);

        titleView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_calendar_title);
        locationView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_calendar_location);
        beginView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_calendar_begin);
        endView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_calendar_end);
        remindView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_calendar_remind);
        membersView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_calendar_members);
        extraView = (TextView)contentLayout.findViewById(ChatViewIds.xmui_tv_chat_calendar_extra);

        membersLayout = (LinearLayout)contentLayout.findViewById(ChatViewIds.xmui_ll_calendar_detail_members);
        remarkLayout = (LinearLayout)contentLayout.findViewById(ChatViewIds.xmui_ll_calendar_detail_remark);

        bottomSeparator = contentLayout.findViewById(ChatViewIds.xmui_view_chat_calendar_bottom_seperator);

        // A tap anywhere on the bubble is reported through onAvatarClick with this view.
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    msgClickListener.onAvatarClick(ChatCalendarMsgView.this);
                }
            }
        });

        contentLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null) {
                    msgLongClickListener.onMsgLongClick(ChatCalendarMsgView.this);
                }
                // Returning true consumes the long press, so the click listener does not fire
                // when the finger lifts.
                return true;
            }
        });
    }

    /**
     * 设置Style
     */
    public void setStyle(int style) {
        // Only 0 and 4 are accepted; any other value leaves the style and the current views
        // untouched. Old children are removed before initView rebuilds them and reassigns every
        // view field, so the new views show nothing until setMessage binds again.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initView();
        }
    }

    /**
     * 设置消息元素
     */
    public void setMessage(ChatMsgInfo msgInfo) {
        // A null message is ignored, and the previous message and its displayed content stay.
        if (msgInfo != null) {
            message = msgInfo;

            bindMessage();
        }
    }

    public void setOnCalendarAddBtnClickListener(ChatMsgAvatarLongClickListener listener) {
        calendarAddListener = listener;
    }
}
