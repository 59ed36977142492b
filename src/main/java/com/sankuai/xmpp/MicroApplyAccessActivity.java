/*
 * Collects a reason for requesting access to the item whose id arrives in the "id" intent extra,
 * and submits it. The title bar's right button stays disabled until afterTextChanged accepts the
 * text. A click shows a progress dialog and posts the request to backgroundBus. applyMicroResponse
 * then closes the dialog and either confirms success, finishing with RESULT_OK, or shows an error
 * toast.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.NetworkUtils;

import unnamed.ActivityTitleBar;
import unnamed.ApplyAuthorityRequest;
import unnamed.Subscribe;
import unnamed.ResultStatus;
import unnamed.AuthApplyResult;

/**
 * Screen for entering a reason to request access to one item. Submitting posts an ApplyAuthorityRequest to
 * the background bus, and the reply arrives in applyMicroResponse.
 */
public class MicroApplyAccessActivity extends BaseActivity implements TextWatcher {

    EditText reasonEdit;
    /**
     * Item id read from the "id" extra; it is 0 when the extra is absent.
     */
    int itemId;
    private ActivityTitleBar titleBar;
    /**
     * Created on the first submit and reused by later submits; applyMicroResponse only dismisses
     * it.
     */
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.beforeContentView();
        setContentView(R.layout.activity_micro_apply_access);
        titleBar.afterContentView();
        titleBar.setTitle("申请使用权限");
        titleBar.setRightText("提交");
        reasonEdit = findViewById(R.id.et_reason);
        // Starts disabled, because the field starts empty; only afterTextChanged turns submit on.
        titleBar.setRightEnabled(false);
        itemId = getIntent().getIntExtra("id", 0);
        // Registered after the button is disabled, so every edit rechecks the reason and toggles
        // the button.
        reasonEdit.addTextChangedListener(this);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second submit after a failed reply reuses the same dialog instead of stacking
                // a new one.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(MicroApplyAccessActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.app_loading));
                }
                progressDialog.show();
                CharSequence reason = reasonEdit.getText();
                // ApplyAuthorityRequest carries the request here: code is the item id and message is the
                // reason text.
                ApplyAuthorityRequest errorDetail = new ApplyAuthorityRequest();
                errorDetail.code = itemId;
                errorDetail.message = reason.toString();
                backgroundBus.post(errorDetail);
            }

            });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Submitting needs a reason of at least 10 characters that is not blank
        if (s != null && s.toString().length() >= 10 && s.toString().trim().length() >= 1) {
            titleBar.setRightEnabled(true);
        } else {
            titleBar.setRightEnabled(false);
        }
    }
    @Subscribe
    public void applyMicroResponse(AuthApplyResult response){
        // Null when a reply arrives before any submit, so the check avoids a crash.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Failure sources are tried in order: the server's text first, then the network state,
        // then a generic message.
        if(response.status == ResultStatus.SUCCESS){
            new AlertDialog.Builder(this).setTitle("提交成功").setMessage("等待审批!审批结果会通过系统消息通知,请关注")
            .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // RESULT_OK lets the caller mark the item as pending approval, as
                        // MicroItemProfileActivity.onActivityResult does.
                        setResult(RESULT_OK);
                        finish();
                    }
            }).create().show();
        } else if (!IntentUtils.isEmpty(response.text)){
            Toast.makeText(this,response.text,Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.NetErrorMes, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.app_request_add_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
