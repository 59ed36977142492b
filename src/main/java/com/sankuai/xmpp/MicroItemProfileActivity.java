/*
 * Shows the ServiceAccount passed in the "item" extra and drives one button whose label and action
 * follow the item's auth status. For ADD or REJECTED, a click posts an AddMicroAppRequest to
 * backgroundBus. addMicroAppItem handles the reply: success switches the item to OPEN, and a count
 * equal to VersionedRequest.version offers to launch MicroApplyAccessActivity. A RESULT_OK from
 * that screen marks the item AUTHORITYING. For OPEN, a click opens the item as a web page or
 * through an ACTION_VIEW intent.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.NetworkUtils;

import unnamed.ActivityToolbarHelper;
import unnamed.ServiceAuthStatus;
import unnamed.Subscribe;
import unnamed.ResultStatus;
import unnamed.AddMicroAppRequest;
import unnamed.ServiceAccount;
import unnamed.VersionedRequest;

public class MicroItemProfileActivity extends BaseActivity implements View.OnClickListener {

    private ActivityToolbarHelper titleBar;
    /**
     * Its auth status is changed in place by the reply and result handlers, and onClick reads it
     * back to choose the action.
     */
    ServiceAccount item;
    Button applyButton;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityToolbarHelper(this);
        titleBar.beforeContentView();
        setContentView(R.layout.activity_item_profile);
        titleBar.afterContentView();
        titleBar.showBackButton();
        titleBar.setTitle("应用详情");
        item = (ServiceAccount)getIntent().getSerializableExtra("item");
        // Without an item the screen closes before bindItem and before the click listener is set,
        // so the other methods can treat item as non-null.
        if (item == null) {
            finish();
            return;
        }
        bindItem();
        findViewById(R.id.btn_apply_item).setOnClickListener(this);

    }
    /**
     * Fills the views from item. The icon is loaded only when non-empty. The organization text is
     * left unset when empty. The description and its heading are hidden together when there is no
     * description.
     */
    private void bindItem(){
        SimpleDraweeView item_logo = ((SimpleDraweeView)findViewById(R.id.item_logo));
        if(!IntentUtils.isEmpty(item.icon)){
            item_logo.setImageURI(Uri.parse(item.icon));
        }
        ((TextView)findViewById(R.id.tv_item_name)).setText(item.name);
        ((TextView)findViewById(R.id.tv_developer)).setText("开发者账号:"+item.account);
        if(!IntentUtils.isEmpty(item.org)) {
            ((TextView) findViewById(R.id.tv_organization)).setText("所属部门:" + item.org);
        }
        TextView detail_tv = ((TextView)findViewById(R.id.tv_description));
        if (!IntentUtils.isEmpty(item.description)) {
            findViewById(R.id.tv_description_intro).setVisibility(View.VISIBLE);
            detail_tv.setVisibility(View.VISIBLE);
            detail_tv.setText(item.description);
        } else {
            findViewById(R.id.tv_description_intro).setVisibility(View.GONE);
            detail_tv.setVisibility(View.GONE);
        }
        applyButton = ((Button)findViewById(R.id.btn_apply_item));
        // A status without a case here leaves the button's text and enabled state as the layout
        // defines them.
        switch (item.getAuthStatus()) {
            case AUTHORITYING:
                applyButton.setText("申请中");
                applyButton.setEnabled(false);
                break;
            case ADD:
                applyButton.setText("添加应用");
                applyButton.setEnabled(true);
                break;
            case OPEN:
                applyButton.setText("打开应用");
                applyButton.setEnabled(true);
                break;
            case REJECTED:
                applyButton.setText("添加应用");
                applyButton.setEnabled(true);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // AUTHORITYING, and any status without a case, does nothing on click.
        switch (item.getAuthStatus()) {
            case ADD:
            case REJECTED:
                //申请加入
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getResources().getString(R.string.app_loading));
                }
                progressDialog.show();
                // Disabled while the add request is pending to prevent duplicate posts;
                // addMicroAppItem re-enables it.
                applyButton.setEnabled(false);
                AddMicroAppRequest appIdHolder = new AddMicroAppRequest();
                // The id travels in value, and the reply is matched on its code against the same
                // item.id.
                appIdHolder.value = item.id;
                backgroundBus.post(appIdHolder);
                break;
            case OPEN:
                openItem();
                break;
        }
    }

    @Subscribe
    public void addMicroAppItem(VersionedRequest itemRequest){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Re-enabled for every reply, before the id check below.
        applyButton.setEnabled(true);
        // A null reply, or one whose code differs from this item's id, changes nothing beyond the
        // dialog and button above.
        if (itemRequest != null && itemRequest.code == item.id) {
            if(itemRequest.status == ResultStatus.SUCCESS) {
                Toast.makeText(this, R.string.app_add_success, Toast.LENGTH_SHORT).show();
                applyButton.setText("打开应用");
                item.setAuthStatus(ServiceAuthStatus.OPEN);
            } else if(itemRequest.count == VersionedRequest.version) {
                String message = getString(R.string.app_item_need_permission,item.name);
                new AlertDialog.Builder(this).setTitle(item.name).setMessage(message).setPositiveButton("申请权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(MicroItemProfileActivity.this,MicroApplyAccessActivity.class);
                        i.putExtra("id",item.id);
                        // Request code 1 is sent, but onActivityResult checks only the result
                        // code.
                        startActivityForResult(i,1);
                        dialog.dismiss();
                    }
                }).setNegativeButton("以后再说",null).create().show();
            } else if (!NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.app_add_network_error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.app_add_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set only after a successful access request, so the item becomes pending and the button
        // is locked until the screen is rebuilt.
        if (resultCode == RESULT_OK) {
            item.setAuthStatus(ServiceAuthStatus.AUTHORITYING);
            applyButton.setText("申请中");
            applyButton.setEnabled(false);
        }
    }

    /**
     * H5 items open in WebViewActivity with a title and "link_url"; native items go to an
     * ACTION_VIEW intent carrying the user's uid; any other item opens nothing.
     */
    private void openItem(){
        if (item.isH5()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", item.name);
            DxLog.logForObject(this, "onItemClick name : " + item.name + ", uri : " + item.uri);
            // Wiki and task pages are opened through single sign-on
            if (item.uri.startsWith("http://wiki.corp.example") || item.uri.startsWith("http://task.corp.example")) {
                intent.putExtra("link_url", "https://sso.corp.example/auth?return=" + item.uri);
            } else {
                intent.putExtra("link_url", item.uri);
            }
            startActivity(intent);
        }else if(item.isNative()){
            // startActivity throws when no app handles the uri, and the exception is only printed,
            // so the screen stays open.
            try {
                String uri = item.uri;

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uri));
                intent.putExtra("uid", DxContext.getInstance().getUid());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
