/*
 * Lists the current user's meeting room bookings and lets each be cancelled or changed. Loading
 * and cancelling are asynchronous: requests are posted to `backgroundBus`, and the replies arrive
 * in the two `@Subscribe` methods, which hide the progress bar and update `BookRoomAdapter`.
 * Failures, missing network and an empty list all appear through the list's empty view, whose text
 * and retry button `showState` sets. Back goes to `backToMain`, which returns to the main tabs
 * only when the screen was opened from a booking result screen.
 */
package com.sankuai.xmpp.roommanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.BaseEventLogActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.BookEntryResponse;
import unnamed.BookEvent;
import unnamed.BookEventType;
import unnamed.BookResponse;
import unnamed.Subscribe;
import unnamed.QueryMyBookRoomRequest;
import unnamed.RoomBookingView;

public class MyBookRoomActivity extends BaseEventLogActivity implements View.OnClickListener {
    @InjectView(R.id.list)
    private ListView listView;
    @InjectView(R.id.emptyView)
    private LinearLayout emptyView;
    @InjectView(R.id.emptyText)
    private TextView emptyText;
    @InjectView(R.id.retryButton)
    private Button retryButton;
    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * Holds the bookings. It is filled by `getBookRoom` and edited in place by
     * `cancelMyBookRoomResponse`.
     */
    private BookRoomAdapter adapter;

    private ActivityToolbarHelper titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityToolbarHelper(this);
        titleBar.requestFeature();
        setContentView(R.layout.book_roomes);
        titleBar.install();
        // Both the toolbar back arrow and the Back key go through `backToMain`.
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain();
            }
        });
        retryButton.setOnClickListener(this);
        initTitle();
        initList();
        this.loadBookings();
    }

    private void initTitle() {
        titleBar.showTitleView();
        titleBar.setTitle(getString(R.string.book_my_book));
    }

    private void initList() {
        adapter = new BookRoomAdapter(this);
        listView.setAdapter(adapter);
        // The empty view starts hidden so that nothing shows while the first load is in flight.
        listView.setEmptyView(emptyView);
        listView.getEmptyView().setVisibility(View.GONE);
    }

    /**
     * Without an active network, only state 1 is shown and nothing is sent. Otherwise a query
     * keyed by the login name is posted, and its reply arrives in `getBookRoom`.
     */
    private void loadBookings() {
        if (NetworkUtils.getActiveNetworkInfo(this) == null) {
            this.showState(1);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            String id = DxContext.getInstance().getLoginName();
            QueryMyBookRoomRequest key = new QueryMyBookRoomRequest(id);
            backgroundBus.post(key);
        }
    }

    /**
     * `rescode` 0 means success. A null or empty list is replaced by an empty list and shown as
     * state 2; any other code shows state 3 and toasts the server message or a default text.
     */
    @Subscribe
    public void getBookRoom(BookEntryResponse bookEntryResponse) {
        progressBar.setVisibility(View.GONE);
        if (bookEntryResponse.rescode == 0) {
            if(null == bookEntryResponse.bookEntryViews || 0 == bookEntryResponse.bookEntryViews.size()) {
                bookEntryResponse.bookEntryViews = new ArrayList<>();
                this.showState(2);
            }
            adapter.setItems(bookEntryResponse.bookEntryViews);
        } else {
            this.showState(3);
            Toast.makeText(this, (TextUtils.isEmpty(bookEntryResponse.message) ? getString(R.string.book_error_state) : bookEntryResponse.message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * State 1 is no network with retry, 2 is an empty list without retry, and 3 is a load error
     * with retry; any other value only hides retry. The text is visible only when the list is
     * empty, because `notifyDataSetChanged` makes the ListView re-check that.
     */
    private void showState(int state) {
        switch (state) {
            case 1:
                retryButton.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.decode_failed));
                break;
            case 2:
                retryButton.setVisibility(View.GONE);
                emptyText.setText(getString(R.string.book_my_book_empty));
                break;
            case 3:
                retryButton.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.book_load_error));
                break;
            default:
                retryButton.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.retryButton:
                this.loadBookings();
                break;
        }
    }

    /**
     * Formats a booking as "MM-dd(EEE) HH:mm-HH:mm" using the default locale and time zone.
     */
    String formatTimeRange(long startTime, long endTime) {
        SimpleDateFormat date_format = new SimpleDateFormat("MM-dd(EEE)");
        String timeText = date_format.format(new Date(startTime)) + " ";
        date_format = new SimpleDateFormat("HH:mm");
        timeText += date_format.format(startTime) + "-";
        timeText += date_format.format(endTime);
        return timeText;
    }

    /**
     * Posts a `BookEvent` of the given type for one entry, but only when a network is active.
     * Otherwise a toast appears and nothing is sent. The reply arrives in
     * `cancelMyBookRoomResponse`.
     */
    void cancelBookEntry(long entryId, BookEventType type) {
        if (checkNetwork()) {
            progressBar.setVisibility(View.VISIBLE);
            BookEvent bookEvent = new BookEvent(DxContext.getInstance().getLoginName(), entryId, type);
            backgroundBus.post(bookEvent);
        }
    }

    /**
     * On success, a cancellation removes the entry, and the state 2 text shows only if the list is
     * now empty. Any other event type marks the matching entry's `checkInStatus` as 2 and redraws.
     * On failure, an error toast is shown.
     */
    @Subscribe
    public void cancelMyBookRoomResponse(BookResponse response){
        progressBar.setVisibility(View.GONE);
        if(0 == response.rescode){
            Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show();
            if(BookEventType.CANCELBOOKENTRY == response.event) {
                adapter.removeEntry(response.entryId);
                this.showState(2);
            } else {
                RoomBookingView entry = adapter.findEntry(response.entryId);
                if(entry != null) {
                    entry.checkInStatus = 2;
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            this.showError(response.message);
        }
    }

    private boolean checkNetwork() {
        if (NetworkUtils.getActiveNetworkInfo(this) == null) {
            Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void showError(String info){
        Toast.makeText(this, TextUtils.isEmpty(info) ? getString(R.string.book_cancel_error) : info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back is consumed here and returns true; all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMain();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * `MainActivity` is opened on tab 2 only when `comeFrom` names one of the two booking result
     * screens. The activity always finishes.
     */
    final void backToMain() {
        String comeFrom = this.getIntent().getStringExtra("comeFrom");
        if(!TextUtils.isEmpty(comeFrom)) {
            if("BookRoomResultActivity".equals(comeFrom) || "OrderConferenceRoomResultActivity".equals(comeFrom)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("tab_index", 2);
                this.startActivity(intent);
            }
        }
        this.finish();
    }
}
