package com.sankuai.xmpp.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xmpp.MessageListAdapter;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ChatMessage;
import unnamed.ChatSession;

/**
 * Buttons at the top right of a chat's message list: one tells how many unread messages lie above
 * what is shown and scrolls to the first of them; the other tells that the user was mentioned (@)
 * and scrolls to the earliest such message. Each hides once its messages have been seen.
 */
public class UnReadIndicator extends LinearLayout {

    private final TextView unreadButton;
    private final TextView atMeButton;
    private final List<ChatMessage> atMeMessages = new ArrayList<ChatMessage>();
    private PullToRefreshListView listView;
    private ChatSession session;
    private int unreadCount;
    private boolean enableSearch;

    public UnReadIndicator(Context context) {
        super(context);
        setOrientation(VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = (int) (16 * getResources().getDisplayMetrics().density);
        setLayoutParams(params);

        unreadButton = createButton(context);
        unreadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFirstUnread();
            }
        });
        atMeButton = createButton(context);
        atMeButton.setText(R.string.unread_indicator_at_me);
        atMeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToFirstAtMe();
            }
        });
        addView(unreadButton);
        addView(atMeButton);
    }

    private TextView createButton(Context context) {
        TextView button = new TextView(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(pad * 2, pad, pad * 2, pad);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(0xEEFFFFFF);
        button.setTextColor(0xFF1E88E5);
        button.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        lp.bottomMargin = pad;
        button.setLayoutParams(lp);
        return button;
    }

    public void bindListView(ChatSession session, PullToRefreshListView listView) {
        this.session = session;
        this.listView = listView;
    }

    /**
     * Shows the unread button when the unread rows do not all fit on the first screen.
     */
    public void initUnreadTop(int count) {
        unreadCount = count;
        if (listView != null && count > 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    int shown = listView.getRefreshableView().getChildCount();
                    if (unreadCount > shown) {
                        unreadButton.setText(getResources().getString(R.string.unread_indicator_new_messages, unreadCount));
                        unreadButton.setVisibility(VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Called from the list's scroll listener: hides the unread button once the first unread row is
     * visible and, when searching is on, drops the mentions now on screen.
     */
    public void onListViewScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (unreadButton.getVisibility() == VISIBLE && firstVisibleItem <= totalItemCount - unreadCount) {
            unreadButton.setVisibility(GONE);
            unreadCount = 0;
        }
        if (enableSearch && !atMeMessages.isEmpty()) {
            ListView list = listView == null ? null : listView.getRefreshableView();
            if (list == null) {
                return;
            }
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof ChatMessage) {
                    removeAtMeMessage(((ChatMessage) item).getUuid(), false);
                }
            }
            refreshAtMeButton();
        }
    }

    public void setEnableSearch(boolean enableSearch) {
        this.enableSearch = enableSearch;
    }

    public void showAtMeButton(List<ChatMessage> messages) {
        atMeMessages.clear();
        if (messages != null) {
            atMeMessages.addAll(messages);
        }
        refreshAtMeButton();
    }

    /**
     * Drops the mention with this message uuid; with refresh set, the button is updated at once.
     */
    public void removeAtMeMessage(String uuid, boolean refresh) {
        if (uuid == null) {
            return;
        }
        for (Iterator<ChatMessage> it = atMeMessages.iterator(); it.hasNext(); ) {
            if (uuid.equals(it.next().getUuid())) {
                it.remove();
            }
        }
        if (refresh) {
            refreshAtMeButton();
        }
    }

    public void removeAtMeMessageById(String uuid) {
        removeAtMeMessage(uuid, true);
    }

    private void refreshAtMeButton() {
        atMeButton.setVisibility(atMeMessages.isEmpty() ? GONE : VISIBLE);
    }

    private void scrollToFirstUnread() {
        unreadButton.setVisibility(GONE);
        MessageListAdapter adapter = messageAdapter();
        if (adapter != null) {
            listView.getRefreshableView().setSelection(Math.max(0, adapter.getCount() - unreadCount) + listView.getRefreshableView().getHeaderViewsCount());
        }
        unreadCount = 0;
    }

    private void scrollToFirstAtMe() {
        MessageListAdapter adapter = messageAdapter();
        if (adapter == null || atMeMessages.isEmpty()) {
            return;
        }
        ChatMessage first = atMeMessages.get(0);
        int position = adapter.positionOfUuid(first.getUuid());
        if (position >= 0) {
            listView.getRefreshableView().setSelection(position + listView.getRefreshableView().getHeaderViewsCount());
        }
        removeAtMeMessage(first.getUuid(), true);
    }

    private MessageListAdapter messageAdapter() {
        if (listView == null || session == null) {
            return null;
        }
        Adapter adapter = listView.getRefreshableView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof MessageListAdapter ? (MessageListAdapter) adapter : null;
    }
}
