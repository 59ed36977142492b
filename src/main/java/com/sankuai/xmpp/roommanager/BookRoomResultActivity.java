/*
 * Confirmation screen shown after a meeting room booking. It reads the `BookEntryResult` passed
 * under the intent extra "result" and fills in the headline, the room line, the booker, the time
 * range and the title. Two exits leave this screen: the done button opens `MyBookRoomActivity` and
 * tags itself as the caller, while the title bar's right text and Back both return to
 * `MainActivity`. In every case this screen then finishes.
 */
package com.sankuai.xmpp.roommanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xmpp.BaseActivity;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import roboguice.inject.InjectView;

import unnamed.ActivityTitleBar;
import unnamed.BookEntryResult;

public class BookRoomResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null when the intent carried no "result" extra. In that case `showResult` leaves the labels
     * untouched.
     */
    private BookEntryResult result;
    @InjectView(R.id.headlineText)
    private TextView headlineText;
    @InjectView(R.id.subHeadlineText)
    private TextView subHeadlineText;
    @InjectView(R.id.userInfoText)
    private TextView userInfoText;
    @InjectView(R.id.roomInfoText)
    private TextView roomInfoText;
    @InjectView(R.id.timeText)
    private TextView timeText;
    @InjectView(R.id.titleText)
    private TextView titleText;
    @InjectView(R.id.doneButton)
    private TextView doneButton;

    /**
     * `loadResult` must run before `showResult`, which reads the field it sets.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTitleBar titleBar = new ActivityTitleBar(this);
        titleBar.requestFeature();
        setContentView(R.layout.book_room_result);
        titleBar.install();
        titleBar.setRightText("完成");
        titleBar.showRightText();
        // The title bar's right text ("完成", done) is wired to this activity's `onClick`, which
        // returns to `MainActivity`.
        titleBar.setRightClickListener(this);
        titleBar.setTitle(getString(R.string.book_conference_room));
        this.loadResult();
        this.showResult();
    }


    private void loadResult() {
        result = (BookEntryResult) this.getIntent().getSerializableExtra("result");
    }

    private void showResult() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookRoomResultActivity.this, MyBookRoomActivity.class);
                // The caller tag is the simple class name "BookRoomResultActivity".
                // `MyBookRoomActivity.backToMain` compares against that exact string, so renaming
                // this class changes where its back navigation goes.
                intent.putExtra("comeFrom", BookRoomResultActivity.this.getClass().getSimpleName());
                startActivity(intent);
                finish();
            }
        });
        if (result != null) {
            StringBuilder roomInfo = new StringBuilder();
            roomInfo.append(result.bookResult.areaName + " ");
            roomInfo.append(result.bookResult.roomName + " ");
            // `equip` 1 appends a TV label with the capacity and 2 a projector label; 0 and any
            // other value add nothing. Example: area "A", room "B", equip 2, capacity 10 gives "A
            // B 投影(10)".
            switch (result.bookResult.equip) {
                case 0:
                    break;
                case 1:
                    roomInfo.append("电视(" + result.bookResult.capacity + ")");
                    break;
                case 2:
                    roomInfo.append("投影(" + result.bookResult.capacity + ")");
                    break;
            }
            // For a seized booking, a green "已签入" (checked in) tag is appended as HTML. The whole
            // line, room names included, is then rendered through `Html.fromHtml`; otherwise the
            // line is shown as plain text.
            if (result.isSeize) {
                headlineText.setText(getString(R.string.changjing_book_success));
                subHeadlineText.setText(getString(R.string.book_check_in));
                roomInfo.append("<font color='#6fcb39'>" + "已签入" + "</font>");
                roomInfoText.setText(Html.fromHtml(roomInfo.toString()));
            } else {
                headlineText.setText(getString(R.string.book_success));
                subHeadlineText.setText(getString(R.string.book_success_info));
                roomInfoText.setText(roomInfo.toString());
            }
            // Name and id are joined with no separator, followed by "-" and the first-level
            // department.
            userInfoText.setText(result.bookResult.userName + result.bookResult.userId + "-" + result.bookResult.firstDeptName);
            timeText.setText(formatTimeRange(result.bookResult.startTime, result.bookResult.endTime));
            titleText.setText(result.bookResult.title);
        }
    }

    /**
     * Produces "yyyy-MM-dd HH:mm-HH:mm" in the device time zone, with the date taken from the
     * start time only. A booking that ends on a later day shows only its start date.
     */
    private String formatTimeRange(long startTime, long endTime) {

        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat time_format = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // `format(Object)` accepts the raw millisecond value as a `Number`, so no `Date` wrapper
        // is needed here.
        String timeText = date_format.format(startTime) + " ";
        timeText += time_format.format(new Date(startTime)) + "-";
        timeText += time_format.format(new Date(endTime));
        return timeText;
    }

    @Override
    public void onClick(View view) {
        this.startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Back opens `MainActivity` and finishes, but the key is still passed to `super`.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
