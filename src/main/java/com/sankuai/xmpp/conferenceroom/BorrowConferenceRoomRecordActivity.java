/*
 * Lists the user's conference-room borrow records and lets the user cancel one. Both the list
 * query and a cancel need a token taken from the subtitle of the current user's own vcard. If the
 * cached vcard has one, the request is posted to backgroundBus at once. Otherwise a vcard fetch
 * starts, and the waitingForVCard or pendingCancel flag makes vCardUpdated post the request once
 * the vcard is saved. Results come back through the @Subscribe handlers, which switch between the
 * loading, empty, network-error and list views and edit the local records copy.
 */
package com.sankuai.xmpp.conferenceroom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.sankuai.xmpp.BaseEventLogActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.IntentUtils;

import java.util.ArrayList;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.ClickListener;
import unnamed.CancelBorrowRequest;
import unnamed.ResultStatus;
import unnamed.RoomAvailability;
import unnamed.RoomStatusResponse;
import unnamed.CancelBorrowResult;
import unnamed.Subscribe;
import unnamed.TokenHolder;
import unnamed.UserVcard;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardType;

public class BorrowConferenceRoomRecordActivity extends BaseEventLogActivity implements View.OnClickListener, ClickListener {
    private ActivityToolbarHelper titleBarHelper;
    @InjectView(R.id.listview)
    private ListView listView;
    private ConferenceRoomAdapter adapter;
    /**
     * Local copy of the last non-empty query result; a successful cancel removes an entry from it
     * and rebinds the adapter with it.
     */
    private ArrayList<RoomAvailability> records = new ArrayList<RoomAvailability>();
    /**
     * Created on the first confirmed cancel and reused afterwards; dismissed when any
     * CancelBorrowResult arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Status value of the record whose cancel is waiting for the vcard; sent as the cancel code
     * once the token is known.
     */
    int pendingId;
    /**
     * True while a confirmed cancel waits for the vcard; cleared when the cancel request is
     * posted.
     */
    boolean pendingCancel;

    @Inject
    VcardManager vcardController;
    /**
     * True while the history query waits for the vcard to supply the token.
     */
    private boolean waitingForVCard;
    /**
     * Passed in the "from" extra by BorrowConferenceResultActivity; any non-zero source makes
     * navigateBack open MainActivity.
     */
    public static int fromRecord = 1;
    /**
     * Read from the "from" extra, 0 when absent; only used by navigateBack.
     */
    private int sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarHelper = new ActivityToolbarHelper(this);
        titleBarHelper.init();
        setContentView(R.layout.activity_borrow_conference_record);
        titleBarHelper.bind();

        titleBarHelper.setTitleRes(R.string.fgmt_borrow_record);
        titleBarHelper.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        adapter = new ConferenceRoomAdapter(this, this);
        // Starts in the loading state, with only view_loading visible until a RoomStatusResponse
        // arrives.
        findViewById(R.id.view_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.view_no_record).setVisibility(View.GONE);
        findViewById(R.id.view_network_error).setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        sourceType = getIntent().getIntExtra("from", 0);
        // The token is the subtitle of the current user's UTYPE vcard; a missing vcard or an empty
        // subtitle counts as no token.
        UserVcard vcard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
        if (vcard != null && !IntentUtils.isEmpty(vcard.getSubtitle())) {
            waitingForVCard = false;
            TokenHolder holder = new TokenHolder();
            holder.token = vcard.getSubtitle();
            backgroundBus.post(holder);
        } else {
            // Without a cached token the query is deferred; vCardUpdated posts it when the
            // requested vcard is saved.
            waitingForVCard = true;
            vcardController.requestVcard(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
        }
        findViewById(R.id.network_error_retry_btn).setOnClickListener(this);
        listView.setDivider(null);
    }

    @Subscribe
    public void queryHistoryBorrowRecord(RoomStatusResponse response) {
        findViewById(R.id.view_loading).setVisibility(View.GONE);
        // SUCCESS with at least one room shows the list, SUCCESS with null or empty rooms shows
        // the empty view, and any other status shows the network-error view.
        if (response.status == ResultStatus.SUCCESS) {
            if (response.rooms != null && response.rooms.size() != 0) {
                listView.setVisibility(View.VISIBLE);
                records.clear();
                records.addAll(response.rooms);
                adapter.setItems(response.rooms);
                findViewById(R.id.view_no_record).setVisibility(View.GONE);
                findViewById(R.id.view_network_error).setVisibility(View.GONE);
            } else {
                findViewById(R.id.view_no_record).setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                findViewById(R.id.view_network_error).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.view_no_record).setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            findViewById(R.id.view_network_error).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry repeats the onCreate token lookup: post the query now if the vcard has a
            // subtitle, otherwise request the vcard and wait for vCardUpdated.
            case R.id.network_error_retry_btn:
                findViewById(R.id.view_loading).setVisibility(View.VISIBLE);
                findViewById(R.id.view_no_record).setVisibility(View.GONE);
                findViewById(R.id.view_network_error).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                TokenHolder holder = new TokenHolder();
                UserVcard vcard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                if (vcard != null && !IntentUtils.isEmpty(vcard.getSubtitle())) {
                    holder.token = vcard.getSubtitle();
                    backgroundBus.post(holder);
                    waitingForVCard = false;
                } else {
                    waitingForVCard = true;
                    vcardController.requestVcard(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                }
                break;
        }
    }

    @Override
    public void onClick(final RoomAvailability roomAvailability) {
        if (roomAvailability != null) {
            new AlertDialog.Builder(this)
                    .setTitle("确定取消本次借用?")
                    .setMessage("取消后,系统将不再为您借用会议室")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            CancelBorrowRequest cancelRequest = new CancelBorrowRequest();
                            UserVcard vcard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                            if (vcard != null && !IntentUtils.isEmpty(vcard.getSubtitle())) {
                                // The record's status field goes out as the cancel code, and the
                                // token goes in the message field.
                                cancelRequest.code = roomAvailability.status;
                                cancelRequest.message = vcard.getSubtitle();
                                backgroundBus.post(cancelRequest);
                                pendingCancel = false;
                            } else {
                                // Without a token, the record's status is kept in pendingId and
                                // vCardUpdated posts the cancel later. The progress dialog is
                                // shown in both branches and stays up until a CancelBorrowResult
                                // arrives.
                                vcardController.requestVcard(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                                pendingId = roomAvailability.status;
                                pendingCancel = true;
                            }
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(BorrowConferenceRoomRecordActivity.this);
                            }
                            progressDialog.setMessage(getString(R.string.recommend_send_tip));
                            progressDialog.show();
                        }
                    })
                    .setNegativeButton("关闭", null)
                    .show();
        }
    }

    @Subscribe
    public void vCardUpdated(VcardSaved event) {
        VcardBase info = event.info;
        // Only a saved UTYPE vcard whose id equals the current uid is used; updates for other
        // contacts are ignored.
        if (info != null && info.getVcardId().getVcardType() == VcardType.UTYPE && info.getVcardId().getId() == DxContext.getInstance().getUid()) {
            UserVcard vcard = (UserVcard) info;
            // One event can satisfy both deferred requests. If the subtitle is still empty, both
            // flags stay set and the next matching VcardSaved tries again.
            if (waitingForVCard && !IntentUtils.isEmpty(info.getSubtitle())) {
                TokenHolder holder = new TokenHolder();
                holder.token = vcard.getSubtitle();
                backgroundBus.post(holder);
                waitingForVCard = false;
            }
            if (pendingCancel && !IntentUtils.isEmpty(info.getSubtitle())) {
                CancelBorrowRequest cancelRequest = new CancelBorrowRequest();
                cancelRequest.code = pendingId;
                cancelRequest.message = vcard.getSubtitle();
                backgroundBus.post(cancelRequest);
                pendingCancel = false;
            }
        }
    }

    /**
     * response.borrowId is matched against record.status. Only the first match is removed. The
     * break is required, because continuing a for-each loop after remove() throws
     * ConcurrentModificationException.
     */
    @Subscribe
    public void cancelBorrowRecord(CancelBorrowResult response) {
        // The dialog is dismissed on success and failure alike.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (response.status == ResultStatus.SUCCESS) {
            logEvent("app_cbcr");
            for (RoomAvailability record : records) {
                if (record.status == response.borrowId) {
                    records.remove(record);
                    break;
                }
            }
            // Example: with two records and a matching borrowId, one record remains and the
            // adapter is rebound. With one record, the list is hidden and the empty view is shown.
            // If no record matches, the unchanged list is rebound.
            if (records.size() > 0) {
                adapter.setItems(records);
            } else {
                findViewById(R.id.view_no_record).setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                findViewById(R.id.view_network_error).setVisibility(View.GONE);
            }
        } else {
            // When the request fails, a non-empty response.message is shown as the message. Otherwise
            // a generic retry message appears.
            if (!IntentUtils.isEmpty(response.message)) {
                Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请求失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System back follows the same rule as the title bar's back button.
        navigateBack();
    }

    final void navigateBack() {
        Intent intent = new Intent(this, MainActivity.class);
        // With sourceType 0 the activity just finishes. Any other value, such as fromRecord,
        // starts MainActivity with tab_index 2 and does not call finish().
        if (sourceType != 0) {
            intent.putExtra("tab_index", 2);
            startActivity(intent);
        } else {
            finish();
        }
    }
}
