/*
 * Handles a join-group link taken from a scanned QR code by reading its query parameters and
 * showing a matching dialog that cannot be cancelled. Types 1, 4 and 5 show a failure title, type
 * 2 parses groupUid, and type 3 also reads cts and the group name and offers confirm and cancel.
 * The dialog buttons use JoinGroupDialogListener; a join request built from groupUid and cts is
 * posted on the background bus. The response either opens the group chat or shows an error toast
 * and closes the screen.
 */
package com.sankuai.xmpp.qrcode;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sankuai.xmpp.BaseActivity;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.R;

import unnamed.ActivityToolbarHelper;
import unnamed.AddParticipantResult;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ParticipantAddRequest;
import unnamed.Subscribe;
import unnamed.ResultStatus;
import unnamed.VcardManager;

/**
 * 二维码加群的Activity
 */
public class QRCodeJoinGroupActivity extends BaseActivity {

    private ActivityToolbarHelper titleBar;
    private AlertDialog dialog;
    private @Inject
    VcardManager vcardController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar = new ActivityToolbarHelper(this);
        titleBar.init();
        LinearLayout decorView = new LinearLayout(this);
        setContentView(decorView);
        titleBar.attach();
        titleBar.setTitleText("扫码加群");

        // 获得加群链接
        joinGroupUrl = getIntent().getStringExtra("joinGroupUrl");
        // With no URL there is nothing to parse, so the screen shows the connection error and
        // closes.
        if (TextUtils.isEmpty(joinGroupUrl)) {
            finishWithError();
        } else {
            showJoinDialog();
        }
    }

    private String joinGroupUrl;
    long groupUid;
    private String cts;

    final void sendJoinRequest() {
        // 入群请求
        ParticipantAddRequest pr = new ParticipantAddRequest();
        // Uses the groupUid and cts that showJoinDialog parsed; cts is set only for type 3 and is
        // null otherwise.
        pr.useRemote = true;
        pr.groupId = groupUid;
        pr.clientTimestamp = cts;
        backgroundBus.post(pr);
    }

    @Subscribe
    public void onAddParticipantResponse(AddParticipantResult addParticipantResult) {
        // 收到服务端返回的入群请求结果
        if (addParticipantResult.status == ResultStatus.SUCCESS) {
            openGroupChat(addParticipantResult.groupId);
        } else
            finishWithError();
    }

    private void finishWithError() {
        Toast.makeText(this, R.string.qr_code_join_group_connection_error, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showJoinDialog() {
        Uri myUri = Uri.parse(joinGroupUrl);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                this);
        dialogBuilder.setCancelable(false);
        int type;
        try {
            // A missing "type" also throws NumberFormatException, since parsing a null string
            // fails that way, so it lands in the default branch.
            type = Integer.valueOf(myUri.getQueryParameter("type"));
            // Parsing groupUid inside the try sends a bad or missing groupUid for types 2 and 3 to
            // the default branch too, instead of failing in the switch below.
            if (type == 2 || type == 3) groupUid = Long.valueOf(myUri.getQueryParameter("groupUid"));
        } catch (NumberFormatException e) {
            // 缺少或无法解析 type 时按参数错误处理
            type = -1;
        }
        // Example: "...?type=3&groupUid=42&cts=abc&groupName=Dev" sets groupUid to 42 and cts to
        // "abc" and titles the dialog with "Dev"; "...?type=x" becomes -1 and shows the
        // parameter-error message.
        switch (type) {
            case 1:
                dialogBuilder.setTitle(getString(R.string.qr_code_join_group_fail_1));
                dialogBuilder.setPositiveButton(R.string.sdk_ok, new JoinGroupDialogListener(this, 0));
                break;
            case 2:
                // 只输入groupUid
                groupUid = Long.valueOf(myUri.getQueryParameter("groupUid"));
                dialogBuilder.setTitle(getString(R.string.qr_code_other_user_join_group));
                dialogBuilder.setPositiveButton(R.string.sdk_ok, new JoinGroupDialogListener(this, 1));
                break;
            case 3:
                // 带有groupUid、cts
                groupUid = Long.valueOf(myUri.getQueryParameter("groupUid"));
                cts = myUri.getQueryParameter("cts");
                dialogBuilder.setTitle(getString(R.string.qr_code_admin_join_group, myUri.getQueryParameter("groupName")));
                dialogBuilder.setPositiveButton(R.string.sdk_ok, new JoinGroupDialogListener(this, 2));
                // Type 3 is the only case with both a confirm and a cancel button.
                dialogBuilder.setNegativeButton(R.string.sdk_cancel, new JoinGroupDialogListener(this, 0));
                break;
            case 4:
                dialogBuilder.setTitle(getString(R.string.qr_code_join_group_fail_2));
                dialogBuilder.setPositiveButton(R.string.sdk_ok, new JoinGroupDialogListener(this, 0));
                break;
            case 5:
                dialogBuilder.setTitle(getString(R.string.qr_code_join_group_fail_3));
                dialogBuilder.setPositiveButton(R.string.sdk_ok, new JoinGroupDialogListener(this, 0));
                break;
            default:
                dialogBuilder.setTitle(getString(R.string.scan_qr_code_exception));
                dialogBuilder.setMessage("参数错误，请稍后重试");
                dialogBuilder.setNegativeButton(R.string.sdk_cancel, new JoinGroupDialogListener(this, 0));
                break;
        }
        dialog = dialogBuilder.show();
    }

    final void openGroupChat(long gid) {
        Intent intent = new Intent(this, MUChatActivity.class);// 跳转到对话页面
        // CLEAR_TOP brings an existing chat screen to the front instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The session is a group chat keyed by the group id, with the two other numeric ids set to
        // 0 and a short flag of 1.
        intent.putExtra("dxId", new ChatSession(gid, 0l, 0l,ChatType.groupchat, (short) 1));
        intent.putExtra("backUrl", "");
        startActivity(intent);
        finish();
    }
}
